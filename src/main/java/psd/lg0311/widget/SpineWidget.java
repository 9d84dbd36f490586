/*
 * Shows a Spine skeleton as a scene2d actor: the constructor loads or reuses skeleton data, play,
 * playOnce and mix drive an animation state, and draw advances that state and renders the
 * skeleton. Parsed data is cached per json path in a static map, and one static polygon batch and
 * mesh renderer serve every instance. Actor position, rotation and alpha are copied onto the
 * skeleton.
 */
package psd.lg0311.widget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonMeshRenderer;

import java.util.HashMap;

import psd.lg0311.utils.DecryptFileHandle;
import psd.loaders.FileManage;

public class SpineWidget extends Actor{
	private Skeleton skeleton;
	private AnimationState state;
	private SkeletonData skeletonData;
	/**
	 * Shared by all instances and only ever added to, so the scale given at the first load wins
	 * for every later widget with the same json path.
	 */
	private static HashMap<String, SkeletonData> jsonCache=new HashMap<String, SkeletonData>();
	private static PolygonSpriteBatch polygonSpriteBatch = new PolygonSpriteBatch();
	private static SkeletonMeshRenderer renderer = new SkeletonMeshRenderer();
	private String playKey;
	
	
	public SpineWidget(String json,String atlas) {
		this(json,atlas,false);
	}
	
	public SpineWidget(String json,String atlas,boolean isLoadAsset) {
		this(json,atlas,1,isLoadAsset);
	}
	
	public SpineWidget(String json,String atlas,float scale,boolean isLoadAsset) {
		
		skeletonData=jsonCache.get(json);
		SkeletonJson skeletonJson=null;
		
		// With isLoadAsset the atlas comes from FileManage as an already loaded asset, even when
		// the data is cached; otherwise the atlas file is opened only when the json is not cached
		// yet.
		if (isLoadAsset) {
			skeletonJson=new SkeletonJson(FileManage.get(atlas, TextureAtlas.class));
		}else if (skeletonData==null) {
			// Cached data keeps the atlas of its first load, so a new atlas is read only with new data.
			FileHandle atlasFile=FileManage.file(atlas);
			FileHandle atlasParent=atlasFile.parent();
			
			// atlas对应的png已加密时，通过解密句柄读取
			if(DecryptFileHandle.getDecryptCode()!=null){
				atlasParent=new DecryptFileHandle(atlasFile.parent());				
			}
			TextureAtlas textureAtlas=new TextureAtlas(atlasFile, atlasParent);
			skeletonJson=new SkeletonJson(textureAtlas);
		}
		
		if (skeletonData==null) {
			skeletonJson.setScale(scale);
			
			skeletonData=skeletonJson.readSkeletonData(FileManage.file(json));
			jsonCache.put(json, skeletonData);
		}
		skeleton=new Skeleton(skeletonData);
		
		state=new AnimationState(new AnimationStateData(skeletonData));
		
		setSize(skeletonData.getWidth(), skeletonData.getHeight());
		setOrigin(getWidth()/2, getHeight()/2);
	}
	
	/**
	 * Loops the named animation on track 0, replacing whatever runs there; an unknown name changes
	 * nothing, and getPlayKey keeps the previous name.
	 */
	public final void play(String name){
		Animation animation= skeletonData.findAnimation(name);
		if(animation!=null){
			state.setAnimation(0, name, true);
			playKey=name;
		}
		
	}
	public final void setFlip(boolean isFlipX,boolean isFlipY){
		skeleton.setFlip(isFlipX,isFlipY);
	}
	public final void setFlipX(boolean isFlipX){
		skeleton.setFlipX(isFlipX);
	}
	public final void setFlipY(boolean isFlipY){
		skeleton.setFlipY(isFlipY);
	}
	public final float getDuration(String key){
		if(key!=null){
			Animation ani= skeletonData.findAnimation(key);
			if(ani!=null){
				return ani.getDuration();
			}
		}
		return 0;
	}
	
	public String getPlayKey(){
		return playKey;
	}
	public final void setTimeScale(float timeScale){
		state.setTimeScale(timeScale);
	}
	/**混合source与target两个动画（双向），上次动画过渡到下次动画的时间
	 * @param source 上次播放动画名
	 * @param target 下次播放动画名
	 * @param duration 过渡时间
	 */
	public final void mix(String source,String target,float duration){
		// Builds a fresh state whose mix table holds only this pair, in both directions, and swaps
		// it in; the new state has no track and the default time scale, so call mix before play or
		// setTimeScale.
		AnimationStateData mixData=new AnimationStateData(skeletonData);
		mixData.setMix(source, target, duration);
		mixData.setMix(target, source, duration);
		state=new AnimationState(mixData);
	}
	
	/**
	 * Plays the animation once on track 0 and attaches the listener to that entry only; onComplete
	 * fires when it reaches its end, and a null listener turns the callbacks into no-ops.
	 */
	public final void playOnce(String name,OnPlayOnceListener listener){
		AnimationState.TrackEntry entry = state.setAnimation(0, name, false);
		entry.setListener(new AnimationState.AnimationStateListener() {
			
			@Override
			public void start(AnimationState.TrackEntry entry) {
				
			}
			
			@Override
			public void interrupt(AnimationState.TrackEntry entry) {
				
			}
			
			@Override
			public void event(AnimationState.TrackEntry entry, Event event) {
				if(listener!=null){
					listener.onEvent(SpineWidget.this, event);
				}
			}
			
			@Override
			public void end(AnimationState.TrackEntry entry) {
				
			}
			
			@Override
			public void dispose(AnimationState.TrackEntry entry) {
				
			}
			
			@Override
			public void complete(AnimationState.TrackEntry entry) {
				if(listener!=null){
					listener.onComplete(SpineWidget.this);
				}
				
			}
		});
	}
	
	
	@Override
	public void setRotation(float degrees) {
		super.setRotation(degrees);
		// draw renders the skeleton directly, so actor rotation alone does not reach it; the root
		// bone is turned by the same degrees.
		skeleton.getRootBone().setRotation(degrees);
	}
	
	// 坐标改变
	@Override
	protected void positionChanged() {
		// Runs after each actor move; getX is given alignment 1, so the skeleton x follows that
		// anchor of the actor, while y stays at the actor's bottom edge.
		skeleton.setPosition(getX(1), getY());
	}
	
	// 坐标改变
	public void location(float x,float y){
		// Moves only the skeleton; the actor keeps its position, and the next actor move
		// overwrites this one.
		skeleton.setPosition(x, y);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The stage batch is ended so the polygon batch can draw, then begun again at the end so
		// later actors still draw; its matrices are copied so the skeleton lands in the same
		// coordinates.
		batch.end();
		polygonSpriteBatch.setProjectionMatrix(batch.getProjectionMatrix());
		polygonSpriteBatch.setTransformMatrix(batch.getTransformMatrix());
		skeleton.getColor().a=getColor().a;
		
		// Animation time advances only here, by the frame delta, so a widget that is not drawn
		// stays paused; apply and then updateWorldTransform must run in this order before
		// rendering.
		state.update(Gdx.graphics.getDeltaTime());
		state.apply(skeleton);
		skeleton.updateWorldTransform();
		
		polygonSpriteBatch.begin();
		renderer.draw(polygonSpriteBatch,skeleton);
		polygonSpriteBatch.end();
		batch.begin();
		
	}
	
	public static interface OnPlayOnceListener{
		void onEvent(SpineWidget spineWidget,Event event);
		void onComplete(SpineWidget spineWidget);
	}
	
	public static String getId() {
		return "spine";
	}

}
