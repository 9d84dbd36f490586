/*
 * Texture loader for an asset manager that reads image bytes through a decrypting handle whenever
 * a decrypt code is set, and gives each loaded texture linear min and mag filtering.
 */
package psd.loaders;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;

import psd.lg0311.utils.DecryptFileHandle;

public class LinearTextureLoader extends TextureLoader {

	public LinearTextureLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	// 设置了解密码时，通过解密句柄读取图片
	@Override
	public void loadAsync(AssetManager manager, String fileName, FileHandle file, TextureParameter parameter) {
		String decryptCode=DecryptFileHandle.getDecryptCode();
		// The code is checked on every load, so textures loaded while no code is set are read as
		// plain files.
		if (decryptCode!=null) {
			file=new DecryptFileHandle(file);
		}
		super.loadAsync(manager, fileName, file, parameter);
	}
	// 加载后的图片做线性过滤
	@Override
	public Texture loadSync(AssetManager manager, String fileName, FileHandle file, TextureParameter parameter) {
		Texture texture=super.loadSync(manager, fileName, file, parameter);
		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		return texture;
	}

}
