package lorvinia.utils.box2d;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.World;

/**
 * Box2D debug drawing of a metre-based world in pixels, under a transform.
 */
public class Box2DDebugRenderer1 {
	/** Created on first draw: this class is built in a static initialiser, before GL may exist. */
	private Box2DDebugRenderer renderer;
	private final Matrix4 matrix = new Matrix4();
	private float scale = 1;

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void render(World world, Matrix4 projection, Matrix4 transform) {
		if (renderer == null) {
			renderer = new Box2DDebugRenderer();
		}
		matrix.set(projection).mul(transform).scale(scale, scale, 1);
		renderer.render(world, matrix);
	}
}
