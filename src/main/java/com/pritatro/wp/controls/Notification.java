/*
 * Shows a message bar that slides to a top margin of zero, waits, slides back and then hides
 * itself. Show sets the text, makes the view visible and starts a new BounceFlinger from the
 * current top margin. The flinger animates the margin through a Scroller and schedules the return
 * leg 2.5 seconds after the first leg ends. It sets the view to GONE when the return leg ends. The
 * view must sit in a RelativeLayout, since its layout params are cast to
 * RelativeLayout.LayoutParams.
 */
package com.pritatro.wp.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.pritatro.wordfillfree.Global;
import com.pritatro.wordfillfree.GlobalSystem;

public class Notification extends TextView {
	private int paddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
			.getDisplayMetrics());
	private int topMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
			.getDisplayMetrics());
	boolean initParams = false;
	private BounceFlinger flinger;

	public Notification(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public Notification(Context context) {
		super(context);
		init();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	private void init() {
		setTypeface(Global.segoeTypeFace);
		setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
		setBackgroundColor(GlobalSystem.colorAccent);
		setTextColor(GlobalSystem.colorForeground);
		setVisibility(View.GONE);
	}

	public void Show(String text) {
		setText(text);
		setVisibility(View.VISIBLE);

		// Each call gets its own flinger, which takes over from any earlier one.
		flinger = new BounceFlinger();

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
		// Captured only on the first Show, so a Show during an animation does not take a
		// half-moved margin as the resting position. For example, a layout margin of 40 slides
		// from 40 to 0 in one second, waits, then slides from 0 to 40.
		if (!initParams) {
			// The margin from the layout, which every return leg goes back to.
			topMarginPx = params.topMargin;
			initParams = true;
		}
		flinger.start(params.topMargin, 0, 1000);
	}

	/**
	 * Animation object
	 */
	private class BounceFlinger implements Runnable {
		private final Scroller scroller = new Scroller(Notification.this.getContext());
		private int source;
		private int dest;
		BounceFlinger flinger;

		boolean first = true;
		int duration;

		BounceFlinger() {
		}

		void start(int initialHeight, int destinationHeight, int duration) {
			// Keeps a reference to this flinger so that the delayed anonymous Runnable, where this
			// means the Runnable, can repost it.
			flinger = this;
			this.duration = duration;

			source = initialHeight;
			dest = destinationHeight;
			scroller.startScroll(0, source, 0, dest - initialHeight, duration);
			Notification.this.post(this);
		}

		public void run() {
			// A later Show took over.
			if (Notification.this.flinger != this)
				return;

			if (scroller.isFinished()) {
				// first marks the outward leg. It becomes false for the return leg and is reset
				// once the view is hidden.
				if (first) {
					first = false;
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							// Return leg: from dest back to the margin from the layout.
							scroller.startScroll(0, dest, 0, topMarginPx - dest, duration);
							Notification.this.post(flinger); // Can't do-while
																// because we're
																// a Runnable,
																// not a Thread.
						}
					}, 2500);
				}
				else {
					first = true;
					Notification.this.setVisibility(View.GONE);
				}
				Notification.this.requestLayout();
			} else {
				boolean more = scroller.computeScrollOffset();
				int usedTopMargin = scroller.getCurrY();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) Notification.this.getLayoutParams();
				params.setMargins(0, usedTopMargin, 0, 0);

				Notification.this.setLayoutParams(params);
				Notification.this.requestLayout();
				if (more) {
					Notification.this.post(this); // Can't do-while because we're
													// a Runnable, not a Thread.
				}
			}

		}

	}
}
