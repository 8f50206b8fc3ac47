/*
 * ViewPager that advances one page every interval milliseconds once startAutoScroll is called,
 * wrapping from the last page back to the first. The autoScrolling flag is true only while the
 * timer's own setCurrentItem runs, and the replacement Scroller reads it to stretch just those
 * animations by durationFactor.
 */
package com.ralrovel.spzs.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 定时自动翻页的ViewPager
 */
public class AutoScrollViewPager extends ViewPager {

	private long interval = 1500;
	private double durationFactor = 1.0;
	private boolean autoScrolling = false;

	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				autoScrolling = true;
				// The modulo wraps around: with 3 pages, page 2 moves to 0. Adapters with 0 or 1
				// pages are skipped, but the task still reschedules itself.
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
				autoScrolling = false;
			}
			postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	/**
	 * 自动翻页时滑动动画时长的倍数
	 */
	public void setAutoScrollDurationFactor(double factor) {
		durationFactor = factor;
		try {
			// Replaces ViewPager's private mScroller by reflection; if the field cannot be found
			// or set, the stack trace is printed and scroll durations stay unchanged.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(this, new Scroller(getContext()) {
				@Override
				public void startScroll(int startX, int startY, int dx, int dy, int duration) {
					// A 600 ms auto scroll with factor 2.0 runs 1200 ms; scrolls started outside
					// the timer use a factor of 1.0.
					super.startScroll(startX, startY, dx, dy,
							(int) (duration * (autoScrolling ? durationFactor : 1.0)));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startAutoScroll() {
		// Removing any pending run first keeps repeated calls from stacking several timers.
		removeCallbacks(scrollTask);
		postDelayed(scrollTask, interval);
	}
}
