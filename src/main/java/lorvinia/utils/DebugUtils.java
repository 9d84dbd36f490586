/*
 * Debug helpers that draw shape outlines, thick lines and translucent fills on top of whatever a
 * Batch is rendering, and print caller-tagged messages, elapsed nanoseconds and named counters to
 * standard output. Each drawing method ends the batch if it is drawing, copies the batch's
 * projection and transform matrices into one shared ShapeRenderer, draws, and then begins the
 * batch again, so callers can use these methods in the middle of a frame. Timing and counters keep
 * static state: timing sets the start mark that printTiming measures from.
 */
package lorvinia.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Polyline;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.ShortArray;

import java.util.HashMap;

public class DebugUtils {
	private static long startTime;
	public static boolean onlyDebugBox2d = false;
	public static boolean debugBox2d = false;
	public static boolean debug = false;
	private static final ShapeRenderer shapeRenderer = new ShapeRenderer();
	private final static Color COLOR = Color.RED;
	/**
	 * Counter values by key, read and written by resetCounter, counter and getCounter.
	 */
	private static HashMap<String, Integer> intMap = new HashMap<>();

	public final static void draw(Batch batch, Object shape) {
		draw(batch, shape, COLOR);
	}

	/**
	 * Outlines the shape in the given color. Null draws nothing; a type other than Polygon,
	 * Rectangle, Actor or Polyline also draws nothing, but the batch is still ended and restarted.
	 */
	public final static void draw(Batch batch, Object shape, Color color) {
		if (shape != null) {
			// The batch is restarted only if it was running. Ending it first flushes its sprites,
			// so the outline is drawn above them.
			boolean isDrawing = batch.isDrawing();
			if (isDrawing)
				batch.end();
			// Copying both matrices makes shapes land in the same coordinates the batch uses.
			shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
			shapeRenderer.setTransformMatrix(batch.getTransformMatrix());
			shapeRenderer.setColor(color);
			shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
			if (shape instanceof Polygon) {
				shapeRenderer.polygon(((Polygon) shape).getTransformedVertices());
			} else if (shape instanceof Rectangle) {
				Rectangle rect = (Rectangle) shape;
				// Width and height are reduced by one, so a 10 by 10 rectangle at (0,0) is
				// outlined from 0 to 9 on each axis.
				shapeRenderer.rect(rect.x, rect.y, rect.width - 1, rect.height - 1);
			} else if (shape instanceof Actor) {
				Actor actor = (Actor) shape;
				shapeRenderer.rect(actor.getX(), actor.getY(), actor.getWidth() - 1, actor.getHeight() - 1);
			} else if (shape instanceof Polyline) {
				shapeRenderer.polyline(((Polyline) shape).getTransformedVertices());
			}
			shapeRenderer.end();
			if (isDrawing)
				batch.begin();
		}
	}
	/**
	 * Draws a filled segment of thickness weight from start to end. Nothing happens if either
	 * point is null.
	 */
	public final static void draw(Batch batch,Vector2 start,Vector2 end,Color color,float weight) {
		if (start != null && end != null) {
			boolean isDrawing = batch.isDrawing();
			if (isDrawing)
				batch.end();
			shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
			shapeRenderer.setTransformMatrix(batch.getTransformMatrix());
			shapeRenderer.setColor(color);
			shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
			shapeRenderer.rectLine(start, end, weight);
			shapeRenderer.end();
			if (isDrawing)
				batch.begin();
		}
	}
	/** 填充 shape 为color
	 * @param batch batch
	 * @param shape 形状
	 * @param color color
	 */
	public final static void fill(Batch batch, Object shape, Color color) {
		if (shape != null) {
			boolean isDrawing = batch.isDrawing();
			if (isDrawing)
				batch.end();

			// Blending is enabled so that a color with alpha below one lets what lies underneath
			// show through.
			Gdx.gl20.glEnable(GL20.GL_BLEND);
			Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
			shapeRenderer.setTransformMatrix(batch.getTransformMatrix());
			shapeRenderer.setColor(color);
			shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
			if (shape instanceof Polygon) {
				// ShapeRenderer.polygon draws outlines only, so the polygon is filled as triangles.
				float[] vs = ((Polygon) shape).getTransformedVertices();
				// Triangle indices come in threes. Index i points at the vertex pair vs[2i],
				// vs[2i+1], so index 3 reads vs[6] and vs[7].
				ShortArray ts = new EarClippingTriangulator().computeTriangles(vs);
				for (int i = 0; i < ts.size; i += 3) {
					shapeRenderer.triangle(vs[ts.get(i) * 2], vs[ts.get(i) * 2 + 1], vs[ts.get(i + 1) * 2],
							vs[ts.get(i + 1) * 2 + 1], vs[ts.get(i + 2) * 2], vs[ts.get(i + 2) * 2 + 1]);
				}
			} else if (shape instanceof Rectangle) {
				Rectangle rect = (Rectangle) shape;
				// Unlike the outline case, the full width and height are filled.
				shapeRenderer.rect(rect.x, rect.y, rect.width, rect.height);
			} else if (shape instanceof Actor) {
				Actor actor = (Actor) shape;
				shapeRenderer.rect(actor.getX(), actor.getY(), actor.getWidth(), actor.getHeight());
			}
			shapeRenderer.end();
			if (isDrawing)
				batch.begin();
		}
	}
	public final static void print() {
		// Prints only the caller tag.
		System.out.println(getMethodName());
	}
	public final static void print(Object...objects) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < objects.length; i++) {
			// Every argument must be non-null, since toString is called on each one. Arguments are
			// joined with four spaces.
			buffer.append(objects[i].toString());
			if (i !=objects.length - 1) {
				buffer.append("    ");
			}
		}
		System.out.println(getMethodName() + buffer.toString());
	}
	private final static String getMethodName() {
		final StackTraceElement[] stacktrace = Thread.currentThread().getStackTrace();
		// Index 0 is getStackTrace, 1 is this method and 2 is the print overload, so 3 is the code
		// that called print. The tag reads [line Class.method].
		return "[" + stacktrace[3].getLineNumber() + " " + stacktrace[3].getClassName() + "." + stacktrace[3].getMethodName() + "]";
	}
	public final static void timing() {
		startTime = System.nanoTime();
	}
	/**
	 * Prints methodString and the nanoseconds since the last timing() call, then restarts the
	 * clock so the next call measures only the following interval.
	 */
	public final static void printTiming(String methodString) {
		print(methodString, "    time " + (System.nanoTime() - startTime));
		timing();
		
	}

	public final static void resetCounter(String key) {
		intMap.put(key, 0);
	}
	public final static void counter(String key) {
		// A key seen for the first time is stored as 0 and each later call adds one, so three
		// calls on a fresh key leave 2.
		Integer value = intMap.get(key);
		if (value == null) {
			intMap.put(key, 0);
		} else {
			value = value + 1;
			intMap.put(key, value);
		}
	}
	public final static Integer getCounter(String key) {
		// Returns null for a key that was never counted or reset.
		return intMap.get(key);
	}
}
