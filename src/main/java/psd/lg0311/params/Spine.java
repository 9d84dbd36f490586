/*
 * Spine parameters with size and play settings, whose getPath returns path if set, else "spines/"
 * plus na (na "hero" gives "spines/hero"), else null.
 */
package psd.lg0311.params;

import com.elrotix.util.json.Json;

public class Spine {
	public String na;
	public String path;
	public float size;
	public String play;
	
	public final String getPath() {
		if (path != null) {
			return path;
		} else if (na != null) {
			return "spines/" + na;
		}
		return null;
	}
	
	@Override
	public String toString() {
		return new Json(this).toString();
	}
}
