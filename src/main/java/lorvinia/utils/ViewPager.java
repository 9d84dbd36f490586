/*
 * Shows one wide actor through a clipping viewport the width of this group, one page at a time.
 * Horizontal drags from the gesture listener move the actor's x directly, within clamped bounds.
 * On release, the page under the viewport's midline is chosen, a ScrollToAction glides the actor
 * to that page's offset, and the listener is told the page. The shared state is the actor's x and
 * the pagging field: countingPage, setPagging and offsetPagging write it, and moveToPage clamps it
 * before animating. draw clips children to the group's own rectangle.
 */
package lorvinia.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Array;

import lorvinia.pages.listeners.OnViewPagerListener;

// 因为要简单点，就只管理一个widget对象，使用者可以自行管理多个widget
public class ViewPager extends WidgetGroup {
	/**
	 * widgetAreaBounds stays at local origin with the group's size (set in sizeChanged);
	 * scissorBounds receives the screen-space clip computed from it on every draw.
	 */
	Rectangle widgetAreaBounds = new Rectangle(), scissorBounds = new Rectangle();
	Actor widget;
	boolean isPressed;
	/**
	 * May briefly hold an out-of-range value after setPagging or offsetPagging; moveToPage clamps
	 * it to 0..pageCount-1 before use.
	 */
	int pagging;		// 从0开始的
	OnViewPagerListener listener;

	public ViewPager(Actor widget, OnViewPagerListener listener) {
		this.widget = widget;
		this.listener = listener;
		// The actor starts at the origin, so page N corresponds to x = -N * getWidth().
		this.widget.setPosition(0, 0);
		addActor(this.widget);
		
		addListener(new ActorGestureListener(){
			@Override
			public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
			}
			
			@Override
			public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
				// Cancels any running snap animation so it does not fight the finger's drag.
				clearWidgetAction();
				float nextX = ViewPager.this.widget.getX() + deltaX;
				// Keeps x within [getWidth() - widget width, 0]: with a 400-wide group and a
				// 1200-wide widget, x stays in [-800, 0].
				if (nextX > 0) {
					nextX = 0;
				} else if (nextX < getWidth() - ViewPager.this.widget.getWidth()) {
					nextX = getWidth() - ViewPager.this.widget.getWidth();
				}
				
				ViewPager.this.widget.setX(nextX);
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// 除以2是因为要计算中线了
				countingPage();
				// Always snaps and notifies on release, even when no pan happened.
				moveToPage();
			}
		});
	}
	
	/**
	 * Stores the page unchecked; moveToPage clamps it, animates and notifies the listener.
	 */
	public final void setPagging(int page) {
		pagging = page;
		moveToPage();
	}
	
	/**
	 * Relative move, e.g. -1 or +1; going past either end is clamped by moveToPage.
	 */
	public final void offsetPagging(int val) {
		pagging += val;
		moveToPage();
	}
	
	/**
	 * 滚轮第几页，根据中线来计算
	 */
	private final void countingPage() {
		// Adds half a page so the switch happens at the midline: width 400, x -550 gives
		// (550+200)/400 = 1.875 → page 1, while x -650 gives 850/400 = 2.125 → page 2.
		pagging = (int)((-widget.getX() + getWidth() / 2f) / getWidth());
	}
	
	private final void moveToPage() {
		// Rounds up the page count: widget 1000, group 400 gives 2, and the 200 remainder makes it
		// 3, so pages 0..2.
		int pageSize = (int)(widget.getWidth() / getWidth());
		if (widget.getWidth() % getWidth() != 0) pageSize++;
		if (pagging < 0) pagging = 0;
		else if (pagging >= pageSize) pagging = pageSize - 1;
		
		clearWidgetAction();
		// Target offset for the clamped page, e.g. page 2 at width 400 gives -800.
		float nextX = -pagging * getWidth();
		ScrollToAction action = new ScrollToAction();
		action.setInterpolation(Interpolation.fade);
		action.setPosition(nextX, 0);
		// Fade interpolation over 0.45 seconds, starting from wherever the widget currently is.
		action.setDuration(0.45f);
		
		widget.addAction(action);
		
		// Called on every snap with the clamped page, even if the page did not change.
		if (listener != null) listener.onPagging(pagging);
	}
	
	/**
	 * Removes only ScrollToAction instances, so other actions on the widget keep running.
	 */
	private final void clearWidgetAction() {
		Array<Action> actions = widget.getActions();
		for (int i = 0; i < actions.size; i++) {
			Action action = actions.get(i);
			if (action instanceof ScrollToAction) {
				widget.removeAction(action);
			}
		}
	}
	
	@Override
	protected void sizeChanged() {
		// Keeps the clip rectangle matching the group's current size, in local coordinates.
		widgetAreaBounds.setSize(getWidth(), getHeight());
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The transform is applied before calculateScissors because the stage uses the batch's
		// transform to map the local rectangle to screen space.
		Matrix4 transform = computeTransform();
		applyTransform(batch, transform);
		
		getStage().calculateScissors(widgetAreaBounds, scissorBounds);
		
		boolean clip = true;
		
		// ios还没弄清楚scissor
		if (Gdx.graphics.getDensity() < 1) {
			
		}
		
		// pushScissors returns false for an empty area, in which case nothing is drawn and nothing
		// needs popping.
		if (clip && ScissorStack.pushScissors(scissorBounds)) {
			// Only the children: Group.draw would apply the transform again and lose the batch's own.
			drawChildren(batch, parentAlpha);
			ScissorStack.popScissors();
		}
		// Restores the batch transform saved by applyTransform.
		resetTransform(batch);
	}
	
	/**
	 * Marker subclass that lets clearWidgetAction tell this group's snap animations apart from any
	 * other MoveToAction on the widget.
	 */
	private final class ScrollToAction extends MoveToAction {
	}
}
