/*
 * Draws an icon from a resource id with an optional label beneath it, and nudges the icon up while
 * it is pressed. The constructor reads the icon ids from XML attributes. draw decodes the icon
 * once and caches a normal copy and a half-transparent copy, choosing between them with isEnabled.
 * Touches start the BounceFlinger, which moves usedTopMargin along a Scroller's Y axis and
 * invalidates on each frame, so draw places the icon at the animated offset. onMeasure sizes the
 * button from the icon, the label bounds and the margins, and stores the label size that draw uses
 * to centre the label.
 */
package com.pritatro.wp.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.pritatro.wordfillfree.Global;
import com.pritatro.wordfillfree.GlobalSystem;
import com.pritatro.wordfillfree.R;

public class ApplicationBarIconButton extends android.widget.Button {
	private int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources()
			.getDisplayMetrics());
	private int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
			.getDisplayMetrics());
	private int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
			.getDisplayMetrics());
	/**
	 * Vertical offset of the icon as drawn; the flinger animates it and it rests at topMargin.
	 */
	private int usedTopMargin;
	private int iconWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources()
			.getDisplayMetrics());
	private int textWidth = 0;
	private int textHeight = 0;
	private boolean showText = true;
	private Paint lightPaint;
	private Paint invertPaint;
	private BounceFlinger flinger;
	private int iconUri = 0;
	private int inverseIconUri = 0;
	private Bitmap bitmap = null;
	private Bitmap disabledBitmap = null;
	private Rect rect = new Rect();
	float[] invert = new float[] { -1, 0, 0, 1, 1, 0, -1, 0, 1, 1, 0, 0, -1, 1, 1, 0, 0, 0, 1, 0 };

	private boolean statusDown = false;

	public ApplicationBarIconButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ApplicationBarIconButton);
		final int N = a.getIndexCount();
		for (int i = 0; i < N; ++i) {
			int attr = a.getIndex(i);
			switch (attr) {
				case R.styleable.ApplicationBarIconButton_icon:
					// Icon
					iconUri = a.getResourceId(attr, 0);
					break;
				case R.styleable.ApplicationBarIconButton_inverseIcon:
					// Inverse icon
					inverseIconUri = a.getResourceId(attr, 0);
					break;
			}
		}
		// recycle returns the TypedArray to the system, so every read has to happen before this
		// point.
		a.recycle();
		init();
	}

	public int getIconUri() {
		return iconUri;
	}

	public ApplicationBarIconButton(Context context) {
		super(context);

		init();
	}

	private void init() {
		lightPaint = new Paint();
		lightPaint.setColor(GlobalSystem.colorForeground);
		lightPaint.setTextAlign(Paint.Align.LEFT);
		lightPaint.setAntiAlias(true);
		lightPaint.setTextSize(textSize);
		lightPaint.setTypeface(Global.segoeTypeFaceBold);
		lightPaint.setFilterBitmap(true);

		invertPaint = new Paint();
		invertPaint.setColor(GlobalSystem.colorForeground);
		invertPaint.setTextAlign(Paint.Align.LEFT);
		invertPaint.setAntiAlias(true);
		invertPaint.setFilterBitmap(true);
		invertPaint.setTextSize(textSize);
		invertPaint.setTypeface(Global.segoeTypeFaceBold);

		flinger = new BounceFlinger();

		ColorMatrix cm = new ColorMatrix(invert);
		invertPaint.setColorFilter(new ColorMatrixColorFilter(cm));

		setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (ApplicationBarIconButton.this.isEnabled()) {
					OnTouch(v, event);
				}
				// Returning false lets the Button's own touch handling, such as click events, run
				// after this listener.
				return false;
			}
		});
		usedTopMargin = topMargin;
	}

	private void OnTouch(View v, MotionEvent event) {
		if (this.isEnabled()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				statusDown = true;
				// The animation starts from the current offset, so a quick release reverses from
				// wherever the icon is. At density 1 the target is 8 - (6 - 1) = 3, which lifts
				// the icon 5px.
				flinger.start(usedTopMargin, topMargin - (margin - 1), 500, false);
				invalidate();
			}
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				// Release or cancel animates back to the resting offset.
				flinger.start(usedTopMargin, topMargin, 500, false);
				statusDown = false;
				invalidate();
			}
		}
	}

	@Override
	public void draw(Canvas canvas) {
		int iconResId = iconUri;

		// The icon is decoded on the first draw and cached; later changes to iconUri do not reload
		// it.
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(this.getResources(), iconResId);
		}
		if (disabledBitmap == null) {
			// Decodes a second copy so that adjustOpacity can change it without touching the
			// enabled bitmap.
			disabledBitmap = adjustOpacity(BitmapFactory.decodeResource(this.getResources(), iconResId), 128);
		}
		// A square of iconWidth, centred horizontally: a width of 56 and an icon of 32 give left
		// 12 and right 44, with the top at the animated offset.
		Rect destRect = new Rect((this.getWidth() - iconWidth) / 2, usedTopMargin,
				(this.getWidth() - iconWidth) / 2 + iconWidth, usedTopMargin + iconWidth);

		if (bitmap != null) {
			if (isEnabled()) {
				canvas.drawBitmap(bitmap, null, destRect, lightPaint);
			}
		}

		if (disabledBitmap != null) {
			if (!isEnabled()) {
				canvas.drawBitmap(disabledBitmap, null, destRect, lightPaint);
			}
		}
		// textWidth and textHeight come from onMeasure, so the label is centred using the last
		// measured text.
		if (showText) {
			canvas.drawText((String) this.getText(), ((this.getWidth() - textWidth) / 2), usedTopMargin + iconWidth
					+ margin + textHeight, lightPaint);
		}
	}

	private Bitmap adjustOpacity(Bitmap bitmap, int opacity) {
		Bitmap mutableBitmap = null;

		if (bitmap == null) {
			mutableBitmap = null;
		} else {
			// A mutable input is changed in place and returned. An immutable one is first copied
			// as ARGB_8888, and a null input returns null.
			if (bitmap.isMutable()) {
				mutableBitmap = bitmap;
			} else {
				mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			}
			Canvas canvas = new Canvas(mutableBitmap);
			// DST_IN keeps the bitmap's colours and multiplies each pixel's alpha by opacity /
			// 255, so 128 gives about half opacity; the mask keeps only the low 8 bits of opacity.
			int colour = (opacity & 0xFF) << 24;
			canvas.drawColor(colour, PorterDuff.Mode.DST_IN);
		}
		return mutableBitmap;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (lightPaint != null && this.getText() != null) {
			lightPaint.getTextBounds((String) this.getText(), 0, this.getText().length(), rect);
		}
		// When the text is null, the previous bounds in rect stay in use; these are all zero
		// before the first measure.
		textWidth = rect.right;
		textHeight = rect.bottom - rect.top;
		// Example at density 1 with label bounds 40 wide and 8 tall: width is max(40, 32) + 16 =
		// 56 and height is 32 + 16 + 6 + 8 = 62.
		int width = textWidth > iconWidth ? textWidth : iconWidth;

		width += topMargin * 2;
		int height = (iconWidth + topMargin * 2);

		if (showText) {
			height += margin + textHeight;
		}

		setMeasuredDimension(width, height);
	}

	/**
	 * Animation object
	 */
	private class BounceFlinger implements Runnable {
		private final Scroller scroller = new Scroller(ApplicationBarIconButton.this.getContext());
		private int source;
		private int dest;

		boolean first = false;
		boolean doBack = false;
		int duration;

		BounceFlinger() {
		}

		void start(int initialHeight, int destinationHeight, int duration, boolean doBack) {
			first = true;
			this.duration = duration;

			source = initialHeight;
			dest = destinationHeight - initialHeight;
			// The offset rides on the Scroller's Y axis. dest holds the distance rather than the
			// end value, because startScroll takes a distance.
			scroller.startScroll(0, source, 0, dest, duration);
			ApplicationBarIconButton.this.post(this);

		}

		public void run() {

			if (scroller.isFinished()) {
				if (first && doBack) {
					first = false;
					scroller.startScroll(0, dest, 0, source, duration);
					ApplicationBarIconButton.this.post(this); // Can't do-while
																// because we're
																// a Runnable,
																// not a Thread.
				}

				ApplicationBarIconButton.this.invalidate();
			} else {
				boolean more = scroller.computeScrollOffset();
				// Each frame copies the Scroller's Y into usedTopMargin and redraws, reposting
				// while computeScrollOffset reports more.
				ApplicationBarIconButton.this.usedTopMargin = scroller.getCurrY();

				ApplicationBarIconButton.this.invalidate();
				if (more) {
					ApplicationBarIconButton.this.post(this); // Can't do-while
																// because we're
																// a Runnable,
																// not a Thread.
				}
			}
		}

	}
}
