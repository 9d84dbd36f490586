package psd.loaders;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;

import psd.PsdFile;
import psd.framework.PsdReflectUtil;

/**
 * The one AssetManager of the layouts and their images, over internal files.
 */
public class FileManage {
	private static AssetManager assetManager;

	public static AssetManager getAssetManager() {
		if (assetManager == null) {
			FileHandleResolver resolver = new InternalFileHandleResolver();
			assetManager = new AssetManager(resolver);
			assetManager.setLoader(Texture.class, new LinearTextureLoader(resolver));
			assetManager.setLoader(PsdFile.class, new PsdFileLoader(resolver));
		}
		return assetManager;
	}

	/**
	 * Loads the asset now if it is not loaded yet; null when the file does not exist.
	 */
	public static <T> T get(String path, Class<T> type) {
		if (!getAssetManager().isLoaded(path, type) && !file(path).exists()) {
			return null;
		}
		return PsdReflectUtil.load(getAssetManager(), path, type);
	}

	public static FileHandle file(String path) {
		return Gdx.files.internal(path);
	}
}
