/*
 * Holds a slide-in menu, which is always the last child, over the other children and moves it
 * horizontally between a left edge of 0 (shown) and minus its width (hidden). showMenu and
 * hideMenu start a Scroller toward those targets, and computeScroll shifts the menu each frame.
 * onLayout places the menu at the scroller's current x and replays any request made before the
 * first measure found the menu. dispatchDraw dims the area to the right of the menu, and a touch
 * starting outside a shown menu is consumed and closes the menu on release.
 */
package com.fennevio.welovestars.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Overlay menu that can be shown or hidden
 */
public class MenuScrollView extends ViewGroup {

	private View mMenu;

	private boolean showing = true;
	/**
	 * Requested state saved while mMenu is still null: true means show, false means hide, null
	 * means nothing is pending.
	 */
	private Boolean pendingSwitch = null;
	private Boolean pendingSwitchAnimate = null;
	private Paint overlayPaint = new Paint();

	private final Scroller mScroller;
	private int touchStartX = -1;
	private int touchStartY = -1;
	private boolean touchFinished = false;
	private boolean touchOwned = false;

	public MenuScrollView(Context context) {
		super(context);
		setWillNotDraw(false);
		mScroller = new Scroller(context);
		overlayPaint.setStyle(Paint.Style.FILL);
		overlayPaint.setColor(Color.BLACK);
	}

	public MenuScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		mScroller = new Scroller(context);
		overlayPaint.setStyle(Paint.Style.FILL);
		overlayPaint.setColor(Color.BLACK);
	}

	public void toggleMenu() {
		if (pendingSwitch != null) {
			pendingSwitch = !pendingSwitch;
		} else if (showing) {
			hideMenu(true);
		} else {
			showMenu(true);
		}
	}

	public void showMenu(boolean animate) {
		if (mMenu != null) {
			if (!showing) {
				showing = true;
				// Moves the left edge from wherever it is to 0, over 1000 ms or instantly.
				mScroller.startScroll(mMenu.getLeft(), 0, -mMenu.getLeft(), 0, animate ? 1000 : 0);
				invalidate();
			}
			pendingSwitch = null;
			pendingSwitchAnimate = null;
		} else {
			// animation is delayed until layout is performed
			pendingSwitch = true;
			pendingSwitchAnimate = animate;
		}
	}

	public void hideMenu(boolean animate) {
		if (mMenu != null) {
			if (showing) {
				showing = false;
				// Ends at minus the width; for example, width 400 and left 0 give dx -400, which
				// slides the menu fully off the left edge.
				mScroller.startScroll(mMenu.getLeft(), 0, -mMenu.getWidth() - mMenu.getLeft(), 0, animate ? 1000 : 0);
				invalidate();
			}
			pendingSwitch = null;
			pendingSwitchAnimate = null;
		} else {
			// animation is delayed until layout is performed
			pendingSwitch = false;
			pendingSwitchAnimate = animate;
		}
	}

	public boolean isShowing() {
		return showing;
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (mScroller.computeScrollOffset()) {
			mMenu.offsetLeftAndRight(mScroller.getCurrX() - mMenu.getLeft());
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxHeight = 0;
		int maxWidth = 0;
		final int count = getChildCount();

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);

			if (child.getVisibility() != GONE) {
				measureChild(child, widthMeasureSpec, heightMeasureSpec);
				maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
				maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
			}
		}
		maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
		maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());

		maxWidth = resolveSize(maxWidth, widthMeasureSpec);
		maxHeight = resolveSize(maxHeight, heightMeasureSpec);

		setMeasuredDimension(maxWidth, maxHeight);
		// The last child becomes the menu even when it is GONE, and the layout loop below skips it
		// for that reason.
		mMenu = count > 0 ? getChildAt(count - 1) : null;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		for (int i = 0; i < count - 1; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
			}
		}
		if (mMenu != null) {
			// Laying out at the scroller's current x keeps a relayout during an animation from
			// snapping the menu back. Pending requests are applied here because mMenu is now set.
			mMenu.layout(mScroller.getCurrX(), 0, mScroller.getCurrX() + mMenu.getMeasuredWidth(),
					mMenu.getMeasuredHeight());
			if (pendingSwitch != null) {
				if (pendingSwitch) {
					showMenu(pendingSwitchAnimate);
				} else {
					hideMenu(pendingSwitchAnimate);
				}
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Fraction hidden: left 0 gives 0 and a dim alpha of 200, left -200 with width 400 gives
		// 0.5 and alpha 100, and a fully hidden menu gives 1 and no overlay.
		float openFactor = (float) -mMenu.getLeft() / (float) mMenu.getWidth();

		if (openFactor < 1f) {
			int startX = mMenu.getLeft() + mMenu.getWidth();
			int endX = getWidth();
			if (startX < endX) {
				overlayPaint.setAlpha((int) (200f * (1f - openFactor)));
				canvas.drawRect(startX, 0, endX, getHeight(), overlayPaint);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercept touches outside of the shown menu; touches inside go to the menu view hierarchy
		if (showing) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			if (x < mMenu.getLeft() || x > mMenu.getRight() || y < mMenu.getTop() || y > mMenu.getBottom()) {
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Own touches that start outside of the shown menu; releasing such a touch hides the menu
		if (!touchFinished) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchStartX = x;
				touchStartY = y;
				touchFinished = false;
				// Ownership is decided once per gesture, at down: only a touch that starts outside
				// a shown menu is consumed.
				touchOwned = showing
						&& (x < mMenu.getLeft() || x > mMenu.getRight() || y < mMenu.getTop() || y > mMenu.getBottom());
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (!touchFinished) {
					if (showing) {
						// Tests the start point, not the release point, so a drag that began
						// outside the menu and ends over it still closes it.
						if (touchStartX < mMenu.getLeft() || touchStartX > mMenu.getRight()
								|| touchStartY < mMenu.getTop() || touchStartY > mMenu.getBottom()) {
							hideMenu(true);
						}
					}
				}
				touchStartX = touchStartY = -1;
				touchFinished = false;
				touchOwned = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Start positions of -1 mean no down was seen, so the first move starts the
				// gesture instead.
				if (touchStartX == -1 && touchStartY == -1) {
					touchStartX = x;
					touchStartY = y;
					touchFinished = false;
					touchOwned = showing
							&& (x < mMenu.getLeft() || x > mMenu.getRight() || y < mMenu.getTop() || y > mMenu
									.getBottom());
				}
				if (!touchFinished) {
					int dx = (x - touchStartX);
					int dy = (y - touchStartY);
				}
			}
			return touchOwned;
		}
		return true;
	}

}
