/*
 * Font parameters whose getPath prefers an explicit path, otherwise builds one from na (na "title"
 * gives "fonts/title.fnt"), and otherwise returns null.
 */
package psd.lg0311.params;

import com.elrotix.util.json.Json;

public class Fnt {
	public String na;
	public String path;
	public int align;
	public float size;
	
	public final String getPath() {
		if (path != null) {
			return path;
		} else if (na != null) {
			return "fonts/" + na + ".fnt";
		}
		return null;
	}
	
	@Override
	public String toString() {
		return new Json(this).toString();
	}
}
