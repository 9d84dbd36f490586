/*
 * Binds plain objects to layouts by reflection. getPsdJsonPath takes the first value of the
 * nearest @PsdAn on the class chain. reflect loads that layout through FileManage and wraps it in
 * a PsdGroup. It then walks the object's classes up to Object, wiring annotated methods as click
 * handlers and annotated fields to found actors. load is the load-now helper that FileManage.get
 * also uses.
 */
package psd.framework;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import psd.PsdFile;
import psd.loaders.FileManage;
import psd.reflect.PsdAn;
import psd.reflect.PsdGroup;

public class PsdReflectUtil {
	/** Loads the asset through the manager now if it is not loaded yet. */
	public static <T> T load(AssetManager assetManager, String path, Class<T> type) {
		if (!assetManager.isLoaded(path, type)) {
			assetManager.load(path, type);
			// finishLoadingAsset blocks until this asset and its dependencies are loaded, so the
			// get below finds it loaded.
			assetManager.finishLoadingAsset(path);
		}
		return assetManager.get(path, type);
	}

	public static String getPsdJsonPath(Class<?> clazz) {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			PsdAn psdAn = c.getAnnotation(PsdAn.class);
			if (psdAn != null) {
				return psdAn.value()[0];
			}
		}
		return null;
	}

	/**
	 * Builds the object's layout, binds its @PsdAn methods as clicks and its @PsdAn fields to
	 * actors (paths that are not in the layout are skipped), then, for an adapter, runs onCreate.
	 */
	public static PsdGroup reflect(final Object reflectObject) {
		PsdReflectAdapter adapter = reflectObject instanceof PsdReflectAdapter ? (PsdReflectAdapter) reflectObject : null;
		String path = adapter != null ? adapter.getPsdJsonPath() : getPsdJsonPath(reflectObject.getClass());
		PsdGroup group = new PsdGroup(FileManage.get(path, PsdFile.class));
		if (adapter != null) {
			// source is set before binding, so onCreate and any findActor call through the adapter
			// already see the group.
			adapter.source = group;
		}
		for (Class<?> c = reflectObject.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (final Method method : c.getDeclaredMethods()) {
				PsdAn psdAn = method.getAnnotation(PsdAn.class);
				if (psdAn == null) {
					continue;
				}
				method.setAccessible(true);
				for (String actorPath : psdAn.value()) {
					final Actor actor = group.findActor(actorPath);
					if (actor != null) {
						actor.addListener(new ClickListener() {
							@Override
							public void clicked(InputEvent event, float x, float y) {
								try {
									// A handler may take the clicked actor as its one parameter,
									// or take no parameters.
									if (method.getParameterTypes().length == 1) {
										method.invoke(reflectObject, actor);
									} else {
										method.invoke(reflectObject);
									}
								} catch (Exception e) {
									throw new IllegalStateException(method.toString(), e);
								}
							}
						});
					}
				}
			}
			for (Field field : c.getDeclaredFields()) {
				PsdAn psdAn = field.getAnnotation(PsdAn.class);
				if (psdAn != null) {
					try {
						field.setAccessible(true);
						// A field takes the actor at its first path only; any later paths are
						// ignored.
						field.set(reflectObject, group.findActor(psdAn.value()[0]));
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(field.toString(), e);
					}
				}
			}
		}
		if (adapter != null) {
			adapter.onCreate(group);
		}
		return group;
	}
}
