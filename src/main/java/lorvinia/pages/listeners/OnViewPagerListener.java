/*
 * Callback from a pager that receives a page index.
 */
package lorvinia.pages.listeners;

public interface OnViewPagerListener {
	void onPagging(int index);
}
