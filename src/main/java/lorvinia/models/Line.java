/*
 * Reusable segment holder whose endpoint vectors are final. set() overwrites both points in place,
 * and this class never writes intersection.
 */
package lorvinia.models;

import com.badlogic.gdx.math.Vector2;

public class Line {

	public final Vector2 from = new Vector2();
	public final Vector2 to = new Vector2();
	public final Vector2 intersection = new Vector2();
	
	public final void set(float sx, float sy, float ex, float ey){
		from.set(sx, sy);
		to.set(ex, ey);
	}
	
}
