/*
 * Public-field parameter record with path, loop and timing settings, whose toString renders it
 * through Json.
 */
package psd.lg0311.params;

import com.elrotix.util.json.Json;

public class FS {
	public String path;
	public int loop;
	public boolean reverse;
	public float t;
	public float delay;
	public boolean play;
	public int click;
	public int i;
	
	@Override
	public String toString() {
		return new Json(this).toString();
	}
}
