/*
 * Smooth-scrolls a HorizontalScrollView over a caller-chosen duration by using reflection to reach
 * the base class's private scroller object and call its five-int startScroll method directly.
 * Construction runs init to capture that object and method. customSmoothScrollBy and
 * customSmoothScrollTo then use them, and fall back to the platform's fixed-duration
 * smoothScrollBy when the lookup or the call fails. Touch handling goes entirely to an optional
 * listener; with none set, both touch callbacks return false.
 */
package com.fennevio.welovestars.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * A horizontal scroll view based on the Android default implementation, which can support custom smooth scrolling
 * durations.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

	private Method startScrollMethod;
	private Object scroller;
	private OnTouchListener listener;

	public interface OnTouchListener {

		public boolean onTouchEvent(MotionEvent ev);

		public boolean onInterceptTouchEvent(MotionEvent ev);

	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomHorizontalScrollView(Context context) {
		super(context);
		init(context);
	}

	@SuppressWarnings("rawtypes")
	private void init(Context context) {
		// Any reflection failure is swallowed and leaves startScrollMethod null, so
		// customSmoothScrollBy then takes the smoothScrollBy path.
		try {
			Field f = HorizontalScrollView.class.getDeclaredField("mScroller");
			f.setAccessible(true);
			scroller = f.get(this);
			Class scrollerClass = scroller.getClass();
			startScrollMethod = scrollerClass.getMethod("startScroll", new Class[] { int.class, int.class, int.class,
					int.class, int.class });
		} catch (Exception e) {
		}
	}

	@SuppressWarnings("unchecked")
	public void customSmoothScrollBy(int dx, int dy, int duration) {
		if (startScrollMethod == null) {
			smoothScrollBy(dx, dy);
		} else {
			if (getChildCount() == 0) {
				return;
			}
			int width = getWidth() - getPaddingRight() - getPaddingLeft();
			int right = getChildAt(0).getWidth();
			int maxX = Math.max(0, right - width);
			int scrollX = getScrollX();
			// Clamps the target to [0, maxX]. For example, a viewport of 300 and a child of 1000
			// give maxX 700, so scrollX 600 with dx 200 becomes dx 100. Vertical movement is
			// passed as 0, so dy only matters on the fallback path.
			dx = Math.max(0, Math.min(scrollX + dx, maxX)) - scrollX;
			try {
				startScrollMethod.invoke(scroller, new Object[] { scrollX, getScrollY(), dx, 0, duration });
			} catch (Exception e) {
				smoothScrollBy(dx, dy);
				return;
			}
			invalidate();
		}
	}

	public void customSmoothScrollTo(int x, int y, int duration) {
		customSmoothScrollBy(x - getScrollX(), y - getScrollY(), duration);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return listener != null ? listener.onTouchEvent(ev) : false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return listener != null ? listener.onInterceptTouchEvent(ev) : false;
	}

	public void setOnTouchListener(OnTouchListener listener) {
		this.listener = listener;
	}

}
