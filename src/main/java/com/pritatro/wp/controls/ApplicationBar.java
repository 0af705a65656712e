/*
 * Draws a chrome-coloured bar with three dots near its right edge, and animates its height when a
 * touch lands near the right of the screen or when Hide and Show are called. A touch toggles
 * between 64dp and 44dp, Hide shrinks the bar to zero and Show grows it back to 44dp. Each of
 * these hands a start and end height to the ExpandFlinger, which steps a Scroller on the UI thread
 * and writes each height into the layout params. The bar must sit in a RelativeLayout, because
 * every height change casts getLayoutParams to RelativeLayout.LayoutParams.
 */
package com.pritatro.wp.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.pritatro.wordfillfree.Global;
import com.pritatro.wordfillfree.GlobalSystem;

public class ApplicationBar extends LinearLayout {
	private int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
			.getDisplayMetrics());
	private int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
			.getDisplayMetrics());
	private int rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
			.getDisplayMetrics());
	private int dotsize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources()
			.getDisplayMetrics());
	/**
	 * Current height in pixels; it starts at 48dp, each animation frame overwrites it, and it is
	 * written once more when the Scroller finishes.
	 */
	private int barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources()
			.getDisplayMetrics());
	private boolean isExpaned = false;
	/**
	 * Set when a touch starts an expand or shrink and cleared by the flinger when the Scroller
	 * finishes, so touches during that animation are ignored.
	 */
	private boolean isExpanding = false;
	private boolean isShown = true;
	private Paint lightPaint;
	private ExpandFlinger flinger;

	public ApplicationBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Initialize
		init();
	}

	public ApplicationBar(Context context) {
		super(context);

		// Initialize
		init();
	}

	private void init() {
		// Set the background colour
		setBackgroundColor(GlobalSystem.colorPhoneChrome);

		// Create the light paint for text and background
		lightPaint = new Paint();
		lightPaint.setColor(GlobalSystem.colorForeground);
		lightPaint.setTextAlign(Paint.Align.LEFT);
		lightPaint.setAntiAlias(true);
		lightPaint.setTypeface(Global.segoeTypeFaceBold);

		// Create the flinger animation object for expanding and shrinking
		flinger = new ExpandFlinger();

		// Handle the touch events
		setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				OnTouch(v, event);
				// Returning true consumes every touch event on the bar.
				return true;
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void draw(Canvas canvas) {
		// Draw the actual bar
		super.draw(canvas);

		// Draw the 3 dots at the right of the bar
		int left = getWidth() - (margin * 4) - rightMargin;
		int top = topMargin;
		int right = left + dotsize;
		int bottom = top + dotsize;
		for (int i = 0; i < 3; i++) {
			Rect r = new Rect(left, top, right, bottom);
			canvas.drawRect(r, lightPaint);
			left = left + dotsize + margin;
			right = left + dotsize;
		}
	}

	private void OnTouch(View v, MotionEvent event) {
		// Expand or shrink the bar
		if (!isExpanding && event.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getRawX();

			// Did they touch the three dots?
			if (x >= (getResources().getDisplayMetrics().widthPixels - rightMargin * 3)) {
				int initialHeight = ((RelativeLayout.LayoutParams) getLayoutParams()).height;
				int destinationHeight;

				if (!isExpaned) {
					destinationHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources()
							.getDisplayMetrics());
				} else {
					destinationHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources()
							.getDisplayMetrics());
				}

				isExpanding = true;

				// Animate shrinking/expanding
				flinger.start(initialHeight, destinationHeight, 1500);
				// The flag flips as the animation starts, so the next touch after it picks the
				// other height.
				isExpaned = !isExpaned;
			}
		}
	}

	public void Hide() {
		if (isShown) {
			isShown = false;
			int initialHeight = ((RelativeLayout.LayoutParams) getLayoutParams()).height;

			// Animate the bar to be hidden
			flinger.start(initialHeight, 0, 1500);
		}
	}

	public void Show() {
		if (!isShown) {
			isShown = true;
			int destinationHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources()
					.getDisplayMetrics());

			// Animate the bar to be shown
			flinger.start(0, destinationHeight, 1500);
		}
	}

	/**
	 * Animation object
	 */
	private class ExpandFlinger implements Runnable {
		private final Scroller scroller = new Scroller(ApplicationBar.this.getContext());

		ExpandFlinger() {
		}

		void start(int initialHeight, int destinationHeight, int duration) {
			// The height rides on the Scroller's X axis: startX is the current height and dx the
			// change, so 44 to 64 gives dx 20.
			scroller.startScroll(initialHeight, 0, destinationHeight - initialHeight, 0, duration);
			ApplicationBar.this.post(this);
		}

		public void run() {
			// Reached on the run after computeScrollOffset has produced the last frame; it clears
			// isExpanding and applies the final barHeight again.
			if (scroller.isFinished()) {
				ApplicationBar.this.isExpanding = false;
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
				params.height = ApplicationBar.this.barHeight;
				setLayoutParams(params);
				requestLayout();
			} else {
				boolean more = scroller.computeScrollOffset();
				ApplicationBar.this.barHeight = scroller.getCurrX();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
				params.height = ApplicationBar.this.barHeight;
				setLayoutParams(params);
				requestLayout();

				// Reposts itself while frames remain, so each frame runs as one message on the UI
				// thread.
				if (more) {
					ApplicationBar.this.post(this); // Can't do-while because
													// we're a Runnable, not a
													// Thread.
				}
			}
		}

	}
}
