/*
 * Stage that hosts a PsdGroup, built from a psd file or reflected from an object, centered in the
 * viewport. When the reflected object is a PsdReflectAdapter it receives the viewport once at
 * construction, group events, and every key event in place of the stage's own key handling.
 */
package psd.reflect;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import psd.PsdFile;
import psd.framework.PsdReflectAdapter;
import psd.framework.PsdReflectStageGroup;
import psd.framework.PsdReflectUtil;
import psd.loaders.FileManage;

/** 界面编辑类.
 
 游戏视图使用
 */
public class PsdStage extends Stage {
	
	private Object reflectObject;

	public PsdStage(float minWorldWidth, float minWorldHeight,
			float maxWorldWidth, float maxWorldHeight) {
		super(new ExtendViewport(minWorldWidth, minWorldHeight, maxWorldWidth, maxWorldHeight,new OrthographicCamera()));
	}
	
	public PsdStage(String psdName){
		this(null,new PsdGroup(FileManage.get(psdName, PsdFile.class)));
	}
	
	public PsdStage(Object object) {
		this(object, PsdReflectUtil.reflect(object));
	}
	
	public PsdStage(Object object,Viewport viewport) {
		this(object, PsdReflectUtil.reflect(object),viewport);
	}
	
	public PsdStage(Object object,PsdGroup psdGroup) {
		// The default viewport stretches the group's own size to the screen, so the world size
		// equals the group size.
		this(object, psdGroup, new ScalingViewport(Scaling.stretch, psdGroup.getWidth(), psdGroup.getHeight(), new OrthographicCamera()));
	}
	
	public PsdStage(Object object,PsdGroup psdGroup,Viewport viewport) {
		super(viewport);
		reflectObject=object;
		if (psdGroup!=null) {
			// Centers on the world size; with the default viewport a 1280x720 group is centered at
			// 640,360, which puts its lower-left corner at 0,0.
			psdGroup.setPosition(getWidth()/2,getHeight()/2,Align.center);
			addActor(psdGroup);
			// The adapter is told of the viewport only when a group exists.
			if(object!=null&&object instanceof PsdReflectAdapter){
				((PsdReflectAdapter) object).onViewportChange(viewport);
			}
		}
	}
	
	
	/** 组事件响应.
		
		@param stageGroupEvent 组事件类型 @see StageGroupEvent
	 */
	public final void onStageGroupEvent(PsdReflectStageGroup.StageGroupEvent stageGroupEvent){
		if(reflectObject!=null&&reflectObject instanceof PsdReflectAdapter){
			((PsdReflectAdapter) reflectObject).onStageGroupEvent(stageGroupEvent);
		}
	}
	
	/** 获取反射对象.
 
 获取绘制psd时的反射类
	 */
	@SuppressWarnings("unchecked")
	public final <T> T getReflectObject(){
		// Unchecked cast: a wrong T fails with a ClassCastException at the caller's assignment,
		// not here.
		return (T) reflectObject;
	}
	
	public final static PsdStage reflect(Object reflect){
		return new PsdStage(reflect, PsdReflectUtil.reflect(reflect));
	}
	
	public final static PsdStage reflect(Object reflect,Viewport viewport){
		return new PsdStage(reflect, PsdReflectUtil.reflect(reflect),viewport);
	}
	
	@Override
	public boolean keyDown(int keyCode) {
		// For an adapter, its return value alone decides handling, and the stage's own key
		// dispatch is not run.
		return reflectObject instanceof PsdReflectAdapter ? ((PsdReflectAdapter) reflectObject).keyDown(keyCode)
		: super.keyDown(keyCode);
	}
	
	@Override
	public boolean keyTyped(char character) {
		return reflectObject instanceof PsdReflectAdapter ? ((PsdReflectAdapter) reflectObject).keyTyped(character)
				: super.keyTyped(character);
	}
	
	@Override
	public boolean keyUp(int keyCode) {
		return reflectObject instanceof PsdReflectAdapter ? ((PsdReflectAdapter) reflectObject).keyUp(keyCode)
				: super.keyUp(keyCode);
	}
	
	
}
