/*
 * Stand-in for the wheel widget library (kankan.wheel) that the SQM screen uses; no served package
 * has the form the callers use (setWheelPadding, setColorFilter(boolean)). Only the called members:
 * a vertical wheel that draws its adapter's items around the current one, is turned by dragging,
 * settles on the nearest item and tells its scrolling listeners when turning starts and ends.
 */
package kankan.wheel.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class WheelView extends View {

	private static final float TEXT_SIZE_SP = 28;
	private static final int SETTLE_DURATION = 300;
	private static final int COLOR_NIGHT = 0xFFD02020;
	/**
	 * Alpha of the items above and below the current one.
	 */
	private static final int ALPHA_OTHER_ITEMS = 0x60;

	private NumericWheelAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private int wheelPadding = 0;
	private boolean cyclic = false;
	private Interpolator interpolator = new DecelerateInterpolator();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The day colour is the theme's text colour.
	 */
	private int dayColor = Color.BLACK;
	private int color;

	/**
	 * Pixels by which the items are shifted down from the rest position while dragged or settling.
	 */
	private float offset = 0;
	private float lastTouchY;
	private boolean scrolling = false;
	private ValueAnimator settleAnimator;

	public WheelView(Context context) {
		super(context);
		initPaint();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private void initPaint() {
		TypedArray attributes = getContext().obtainStyledAttributes(new int[] { android.R.attr.textColor });
		ColorStateList textColor = attributes.getColorStateList(0);
		attributes.recycle();
		if (textColor != null) {
			dayColor = textColor.getDefaultColor();
		}
		color = dayColor;
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP, getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStrokeWidth(2);
	}

	public void setViewAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Outside the adapter's range the index wraps round on a cyclic wheel and is clamped otherwise.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		currentItem = normalize(index);
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	/**
	 * Room in pixels left and right of the items.
	 */
	public void setWheelPadding(int padding) {
		wheelPadding = padding;
		requestLayout();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/**
	 * Shapes the movement with which a released wheel settles on its nearest item.
	 */
	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/**
	 * Draws the items in the night colour (red) or the day colour.
	 */
	public void setColorFilter(boolean nightMode) {
		color = nightMode ? COLOR_NIGHT : dayColor;
		invalidate();
	}

	private int normalize(int index) {
		int count = adapter.getItemsCount();
		if (cyclic) {
			return ((index % count) + count) % count;
		}
		return Math.max(0, Math.min(count - 1, index));
	}

	private int getItemHeight() {
		return (int) Math.ceil(paint.getTextSize() * 1.5f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float textWidth = 0;
		if (adapter != null) {
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				textWidth = Math.max(textWidth, paint.measureText(adapter.getItemText(i)));
			}
		}
		int width = (int) Math.ceil(textWidth) + 2 * wheelPadding + getPaddingLeft() + getPaddingRight();
		int height = visibleItems * getItemHeight() + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		Paint.FontMetrics metrics = paint.getFontMetrics();
		float baselineShift = -(metrics.ascent + metrics.descent) / 2f;

		// drawn only inside the band of the visible items; one more item on each side is drawn so
		// none pops in while dragging
		canvas.save();
		canvas.clipRect(0, centerY - visibleItems * itemHeight / 2f, getWidth(), centerY + visibleItems * itemHeight / 2f);
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (!cyclic && (index < 0 || index >= adapter.getItemsCount())) {
				continue;
			}
			paint.setColor(color);
			if (i != 0) {
				paint.setAlpha(ALPHA_OTHER_ITEMS);
			}
			canvas.drawText(adapter.getItemText(normalize(index)), centerX, centerY + i * itemHeight + offset + baselineShift, paint);
		}

		canvas.restore();

		// frame lines above and below the current item
		paint.setColor(color);
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || adapter == null || adapter.getItemsCount() == 0) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (settleAnimator != null) {
				settleAnimator.cancel();
			}
			lastTouchY = event.getY();
			if (getParent() != null) {
				// keeps the horizontally scrolling menu from taking over the drag
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - lastTouchY;
			lastTouchY = event.getY();
			if (dy != 0) {
				if (!scrolling) {
					scrolling = true;
					for (OnWheelScrollListener listener : scrollingListeners) {
						listener.onScrollingStarted(this);
					}
				}
				scrollBy(dy);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (scrolling) {
				settle();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Dragging down brings the previous items to the centre, dragging up the next ones.
	 */
	private void scrollBy(float dy) {
		offset += dy;
		int itemHeight = getItemHeight();
		while (offset > itemHeight / 2f && (cyclic || currentItem > 0)) {
			currentItem = normalize(currentItem - 1);
			offset -= itemHeight;
		}
		while (offset < -itemHeight / 2f && (cyclic || currentItem < adapter.getItemsCount() - 1)) {
			currentItem = normalize(currentItem + 1);
			offset += itemHeight;
		}
		invalidate();
	}

	/**
	 * Moves the current item back to the centre, then reports the end of scrolling.
	 */
	private void settle() {
		settleAnimator = ValueAnimator.ofFloat(offset, 0);
		settleAnimator.setDuration(SETTLE_DURATION);
		settleAnimator.setInterpolator(interpolator);
		settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				offset = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		settleAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				settleAnimator = null;
				offset = 0;
				scrolling = false;
				invalidate();
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(WheelView.this);
				}
			}
		});
		settleAnimator.start();
	}

}
