/*
 * Infers whether the soft keyboard is showing from the heights this layout is measured with. It
 * tracks the largest and smallest heights seen, and reports a change to the listener each time the
 * current height falls more than the status bar height plus two pixels below the largest, or
 * climbs back. setListener must be called before the first measure that flips the state.
 */
package com.lorrotor.androidplugin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class KeyboardNotifyLayout extends LinearLayout{
	private int maxHeight = -1;
	private int minHeight = Integer.MAX_VALUE;
	/**
	 * Fallback value in pixels, replaced by the system status_bar_height dimension when that
	 * resource exists.
	 */
	private int statusBarHeight = 45;
	private KeyboardShowingListener listener;
	private boolean isKeyBoardShowing = false;
	
	public KeyboardNotifyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		int result = getResources().getIdentifier("status_bar_height", "dimen", "android");
	    if (result > 0) {
	    	statusBarHeight = getResources().getDimensionPixelSize(result);
	    }
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int currentHeight = MeasureSpec.getSize(heightMeasureSpec);
		
		maxHeight = maxHeight < currentHeight ? currentHeight : maxHeight;
		minHeight = minHeight > currentHeight ? currentHeight : minHeight;
		
		// For example, with maxHeight 1920 and statusBarHeight 72, any height below 1846 counts as
		// the keyboard showing.
		boolean isKeyboardShow = currentHeight < maxHeight - statusBarHeight - 2;
		if(isKeyboardShow != isKeyBoardShowing){
			if (isKeyboardShow) {
				isKeyBoardShowing = true;
				// The reported height is the span between the tallest and shortest measurements
				// seen so far, not the current gap.
				listener.onKeyboardChanged(true, maxHeight - minHeight);
			}else{
				isKeyBoardShowing = false;
				listener.onKeyboardChanged(false, maxHeight - minHeight);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public void setListener(KeyboardShowingListener listener){
		this.listener = listener;
	}
	
	public boolean isKeyBoardShowing(){
		return isKeyBoardShowing;
	}
	
	public interface KeyboardShowingListener{
		public void onKeyboardChanged(boolean isShowing, int keyboardHeight);
	}
}
