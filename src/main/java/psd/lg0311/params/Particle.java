/*
 * Particle parameters whose getPath returns path if set, else "particles/" plus na (na "fire"
 * gives "particles/fire"), else null.
 */
package psd.lg0311.params;

import com.elrotix.util.json.Json;

public class Particle {
	public String na;
	public String path;
	
	public final String getPath() {
		if (path != null) {
			return path;
		} else if (na != null) {
			return "particles/" + na;
		}
		return null;
	}
	
	@Override
	public String toString() {
		return new Json(this).toString();
	}
}
