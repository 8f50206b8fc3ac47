/*
 * Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu), which is not served:
 * a FrameLayout whose first child is the content and whose second child is the menu, shown over the
 * content by showMenu() and hidden by showContent().
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		showContent();
	}

	/**
	 * Shows at once; the library's showMenu() animates a slide.
	 */
	public void showMenu() {
		getChildAt(1).setVisibility(VISIBLE);
	}

	public void showContent() {
		getChildAt(1).setVisibility(GONE);
	}

	public boolean isMenuShowing() {
		return getChildAt(1).getVisibility() == VISIBLE;
	}
}
