/*
 * Debug helpers for drawing outlines, filled shapes and thick lines over a sprite batch, plus
 * console logging tagged with the caller. Each drawing method ends a running batch and copies the
 * batch's projection and transform into one shared ShapeRenderer. It then draws and begins the
 * batch again only if it had been drawing, so callers may use these helpers inside or outside
 * begin and end.
 */
package psd.lg0311.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Polyline;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class Utils {
	/**
	 * Created when Utils is first loaded, which needs an active GL context.
	 */
	private final static ShapeRenderer shapeRenderer = new ShapeRenderer();	
	private final static Color COLOR = Color.RED;
	public final static void drawLine(final Batch batch, final Vector2 v1, final Vector2 v2, final Color color, final float width) {
		if (v1 != null && v2 != null) {
			// A batch and the shape renderer cannot both be drawing at once, so the batch is
			// paused around the shape and restored to its earlier state.
			final boolean isDrawing = batch.isDrawing();
			if (isDrawing) {
				batch.end();
			}			
			// Copying both matrices places the shapes in the same coordinates as the batch's
			// sprites.
			shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
			shapeRenderer.setTransformMatrix(batch.getTransformMatrix());
			shapeRenderer.setColor(color);
			shapeRenderer.begin(ShapeType.Filled);
			shapeRenderer.rectLine(v1, v2, width);
			shapeRenderer.end();
			if (isDrawing) {
				batch.begin();
			}
		}
	}	
	
	public final static void draw(final Batch batch, final Object object) {
		draw(batch, object, COLOR);
	}
	
	/**
	 * Outlines Polygon, Rectangle, Actor or Polyline objects; any other non-null type only begins
	 * and ends the renderer without drawing.
	 */
	public final static void draw(final Batch batch, final Object object, final Color color) {
		if (object != null) {
			final boolean isDrawing = batch.isDrawing();
			if (isDrawing) {
				batch.end();
			}
			shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
			shapeRenderer.setTransformMatrix(batch.getTransformMatrix());
			shapeRenderer.setColor(color);
			shapeRenderer.begin(ShapeType.Line);
			if (object instanceof Polygon) {
				shapeRenderer.polygon(((Polygon)object).getTransformedVertices());
			} else if (object instanceof Rectangle) {
				final Rectangle r = (Rectangle)object;
				// Width and height are reduced by one, so a 10-wide rectangle at x 0 is outlined
				// from 0 to 9.
				shapeRenderer.rect(r.x, r.y, r.width - 1, r.height - 1);
			} else if (object instanceof Actor) {
				final Actor actor = (Actor)object;
				// -- 실제 보이는 라인과 일치되도록 
				shapeRenderer.rect(actor.getX(), actor.getY(), actor.getWidth() - 1, actor.getHeight() - 1);
			} else if (object instanceof Polyline) {
				shapeRenderer.polyline(((Polyline)object).getTransformedVertices());
			}
			shapeRenderer.end();
			if (isDrawing) {
				batch.begin();
			}
		}
	}
	/**
	 * Draws the same filled thick line as drawLine.
	 */
	public final static void draw(final Batch batch, final Vector2 v1, final Vector2 v2, final Color color, final float width) {
		if (v1 != null && v2 != null) {
			final boolean isDrawing = batch.isDrawing();
			if (isDrawing) {
				batch.end();
			}			
			shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
			shapeRenderer.setTransformMatrix(batch.getTransformMatrix());
			shapeRenderer.setColor(color);
			shapeRenderer.begin(ShapeType.Filled);
			shapeRenderer.rectLine(v1, v2, width);
			shapeRenderer.end();
			if (isDrawing) {
				batch.begin();
			}
		}
	}
	
	/**
	 * Fills a Rectangle or an Actor's bounds; other types other than Polygon draw nothing.
	 */
	public final static void fill(final Batch batch, final Object object, final Color color) {
		if (object != null) {
			final boolean isDrawing = batch.isDrawing();
			if (isDrawing) {
				batch.end();
			}
			
			// Blending is switched on, and left on, so colours with alpha below one show what lies
			// beneath.
			Gdx.gl20.glEnable(GL20.GL_BLEND); 
			Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			
			final boolean isPolygon = object instanceof Polygon;
			shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
			shapeRenderer.setTransformMatrix(batch.getTransformMatrix());
			shapeRenderer.setColor(color);
			shapeRenderer.begin(ShapeType.Filled);
			// Polygons are not supported for filling and throw IllegalArgumentException, once the
			// renderer is ended and the batch begun again as they were.
			if (object instanceof Polygon) {
				shapeRenderer.end();
				if (isDrawing) {
					batch.begin();
				}
				throw new IllegalArgumentException();
			} else if (object instanceof Rectangle) {
				final Rectangle r = (Rectangle)object;
				shapeRenderer.rect(r.x, r.y, r.width, r.height);
			} else if (object instanceof Actor) {
				final Actor actor = (Actor)object;
				shapeRenderer.rect(actor.getX(), actor.getY(), actor.getWidth(), actor.getHeight());
			} 
			shapeRenderer.end();
			if (isDrawing) {
				batch.begin();
			}			
		}
	}	
	
	public static final void print() {
		System.out.println(getMethodName());
	}

	/**
	 * Arguments are joined with four spaces, and each one's toString is called, so a null argument
	 * raises NullPointerException.
	 */
	public static final void print(final Object... msg) {
		final StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < msg.length; i++) {
			buffer.append(msg[i].toString());
			if (i != msg.length - 1) {
				buffer.append("    ");
			}
		}		
		System.out.println(getMethodName() + buffer.toString());
	}
	
	// describes the caller of print(), two frames above this method
	private static final String getMethodName() {
		final StackTraceElement[] stacktrace = Thread.currentThread().getStackTrace();
		// Produces text such as "[42 psd.lg0311.Main.run]": the caller's line number, then its
		// class and method.
		return "[" + stacktrace[3].getLineNumber() + " " + stacktrace[3].getClassName() + "." + stacktrace[3].getMethodName() + "]";
	}
	
}
