/*
 * Colour parameter holding an rgba string and a fill-screen flag, printed as JSON.
 */
package psd.lg0311.params;

import com.elrotix.util.json.Json;

public class Color {
	public String rgba;
	public boolean fillScreen;
	
	@Override
	public String toString() {
		return new Json(this).toString();
	}
}
