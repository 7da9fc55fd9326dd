/*
 * Hides the soft keyboard of an activity by passing the focused view's window token to the input
 * method service.
 */
package com.calrerel;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class DemoUtil {

	
	/**
	 * 隐藏键盘
	 */
	public static final void hideSoftInput(Activity curActivity)
	{
		InputMethodManager inputMethodManager = (InputMethodManager)curActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focusedView = curActivity.getCurrentFocus();
		// With no focused view there is no window token to pass, so nothing is hidden.
		if (focusedView == null) {
			return;
		}
		inputMethodManager.hideSoftInputFromWindow(focusedView
				.getWindowToken(), 0);
	}
}
