package psd.loaders;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

import psd.Element;
import psd.Folder;
import psd.Param;
import psd.Pic;
import psd.PsdFile;
import psd.reflect.PsdGroup;

/**
 * Reads a layout. The form: {"psdName", "maxWidth", "maxHeight", "atlas"?, "childs": [layer...]};
 * a layer is {"layerName", "x", "y", "width", "height", "params"?: [{"id", "value": {...}}]} and
 * either "childs" (a folder, top-most layer first) or "textureName" (a picture). A layer with an
 * "fnt" param ({"na" or "path", "align", "size", "text"}) is a text label. Its images (the atlas,
 * or each picture's texture) and fonts load with it.
 */
public class PsdFileLoader extends AsynchronousAssetLoader<PsdFile, PsdFileLoader.Parameters> {
	private PsdFile psdFile;

	public PsdFileLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameters parameter) {
		psdFile = PsdFile.read(fileName, file.readString("UTF-8"));
		Array<AssetDescriptor> dependencies = new Array<AssetDescriptor>();
		if (psdFile.atlas != null) {
			dependencies.add(new AssetDescriptor<TextureAtlas>(psdFile.getAtlasPath(), TextureAtlas.class));
		}
		addDependencies(psdFile, dependencies);
		return dependencies;
	}

	private void addDependencies(Folder folder, Array<AssetDescriptor> dependencies) {
		for (Element element : folder.childs) {
			if (element instanceof Folder) {
				addDependencies((Folder) element, dependencies);
			} else if (psdFile.atlas == null && ((Pic) element).textureName != null) {
				dependencies.add(new AssetDescriptor<Texture>(((Pic) element).textureName, Texture.class));
			}
			if (element.params != null) {
				for (Param param : element.params) {
					if (param.getId().equals("fnt")) {
						dependencies.add(new AssetDescriptor<BitmapFont>(PsdGroup.fnt(param).getPath(), BitmapFont.class));
					}
				}
			}
		}
	}

	@Override
	public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameters parameter) {
	}

	@Override
	public PsdFile loadSync(AssetManager manager, String fileName, FileHandle file, Parameters parameter) {
		PsdFile loaded = psdFile;
		psdFile = null;
		return loaded;
	}

	public static class Parameters extends AssetLoaderParameters<PsdFile> {
	}
}
