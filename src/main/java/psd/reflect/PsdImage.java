/*
 * Image for one psd layer picture: its region is taken from the psd file's atlas when it has one,
 * else from a standalone texture named by the picture, loaded through the given or the shared
 * PsdGroup asset manager. Parameters configured on the layer are kept as a list and looked up by
 * id.
 */
package psd.reflect;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.List;

import psd.Param;
import psd.ParamProvider;
import psd.Pic;
import psd.PsdFile;
import psd.framework.PsdReflectUtil;

 /** 图片控件.
 */
public class PsdImage extends Image implements ParamProvider{
	
	/**对应psd图层图片属性，在psd编辑器中配置的属性 */
	protected final Pic psdPic;
	
	/** psd图层中配置的参数. */
	private List<Param>params;
 
	
	public PsdImage(Pic pic){
		this(pic, null);
	}
	
	public PsdImage(Pic pic,AssetManager assetManager){
		super(getTexture(pic.getPsdFile(), pic,assetManager));
		psdPic=pic;
		
	}
	
	/**
	 * 
	 * @return psd图层图片的配置属性
	 */
	public Pic getPsdPic() {
		return psdPic;
	}

	@Override
	public void setParams(List<Param> params) {
		this.params=params;
		
	}

	@Override
	public List<Param> getParams() {
		return params;
	}

	@Override
	public Param getParam(String id) {
		// Linear scan returning the first param whose id matches; id must not be null, and a null
		// list gives null.
		if(params!=null){
			for (Param param : params) {
				if(id.equals(param.getId())){
					return param;
				}
			}
		}
				
		return null;
	}
	
	
	protected final static TextureRegion getTexture(PsdFile psdFile,Pic pic,AssetManager assetManager){
		if(assetManager==null){
			assetManager=PsdGroup.getAssetManager();
		}
		TextureRegion textureRegion = null;
		if (psdFile!=null&&psdFile.atlas!=null) {
			TextureAtlas atlas=PsdReflectUtil.load(assetManager, psdFile.getAtlasPath(), TextureAtlas.class);
			TextureRegion region=atlas.findRegion(pic.textureName);
			if(region!=null){
				// Linear filtering is set on the whole atlas page texture, so it affects every
				// region on that page; the copy keeps the atlas's own region apart from later
				// changes to this image's region.
				region.getTexture().setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
				textureRegion = new TextureRegion(region);
			}
		} else if (pic.textureName!=null&&pic.textureName.length()>0) {
			Texture texture=PsdReflectUtil.load(assetManager, pic.textureName, Texture.class);
			texture.setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
			textureRegion = new TextureRegion(texture);
		}
		return textureRegion;
	}

}
