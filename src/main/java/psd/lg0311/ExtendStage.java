/*
 * Builds a PsdStage whose viewport is an ExtendViewport, keeping the world at least the minimum
 * size and extending it toward the maximum to fit the screen's aspect. The four bounds are static
 * and are read only when a stage is constructed.
 */
package psd.lg0311;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import psd.reflect.PsdGroup;
import psd.reflect.PsdStage;

public class ExtendStage extends PsdStage {
	private static float minWorldWidth = 1024f;
	private static float minWorldHeight = 768f;
	private static float maxWorldWidth = 1536f;
	private static float maxWorldHeight = 768f;

	public ExtendStage(final Object reflectObject) {
		super(reflectObject, PsdGroup.reflect(reflectObject), new ExtendViewport(minWorldWidth, minWorldHeight, maxWorldWidth, maxWorldHeight, new OrthographicCamera()));
	}

	/**
	 * Changes the bounds for stages built afterwards; stages that already exist keep the viewport
	 * they were given.
	 */
	public static void setExtendViewport(final float minWorldWidth, final float minWorldHeight, final float maxWorldWidth, final float maxWorldHeight) {
		ExtendStage.minWorldWidth = minWorldWidth;
		ExtendStage.minWorldHeight = minWorldHeight;
		ExtendStage.maxWorldWidth = maxWorldWidth;
		ExtendStage.maxWorldHeight = maxWorldHeight;
	}
}
