package com.pritatro.wp.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.pritatro.wordfillfree.Global;
import com.pritatro.wordfillfree.GlobalSystem;

/**
 * Flat button: a lightPaint border ring around a filled inner block, with text and fill paints
 * swapped while pressed.
 */
public class Button extends android.widget.Button {
	private int borderThickness;

	Paint lightPaint;
	Paint darkPaint;

	private Paint foregroundPaint;
	private Paint backgroundPaint;

	Rect borderRect;
	Rect fillRect;
	Rect textRect;
	Rect textRect2;

	public Button(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Initialize
		init();
	}

	public Button(Context context) {
		super(context);

		// Initialize
		init();
	}

	public Button(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Initialize
		init();
	}

	private void init() {
		// Calculate the text size in pixels
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());

		// Set up the class instance variables
		borderRect = new Rect();
		fillRect = new Rect();
		textRect = new Rect();
		textRect2 = new Rect();

		// Create the light paint for text and background
		lightPaint = new Paint();
		lightPaint.setColor(GlobalSystem.colorForeground);
		lightPaint.setTextAlign(Paint.Align.LEFT);
		lightPaint.setAntiAlias(true);
		lightPaint.setTextSize(px);
		lightPaint.setTypeface(Global.segoeTypeFaceBold);

		// Create the dark paint for text and background
		darkPaint = new Paint();
		darkPaint.setColor(GlobalSystem.colorBackground);
		darkPaint.setTextAlign(Paint.Align.LEFT);
		darkPaint.setAntiAlias(true);
		darkPaint.setTextSize(px);
		darkPaint.setTypeface(Global.segoeTypeFaceBold);

		// Set the border thickness in pixels
		borderThickness = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources()
				.getDisplayMetrics());

		// Handle the touch events
		setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				OnTouch(v, event);
				// Returning false keeps the normal click handling.
				return false;
			}
		});

		// Set defaults for the coloring
		foregroundPaint = lightPaint;
		// These hold references to the two shared paints; touch handling only swaps which is
		// which.
		backgroundPaint = darkPaint;
	}

	@Override
	public void draw(Canvas canvas) {
		// Get the measured size of the control
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();

		// Draw some rectangles, the first is the outer border and background,
		// the second is the inner block and the third is for measuring the text
		// in the block.
		borderRect.top = 0;
		borderRect.left = 0;
		borderRect.right = w;
		borderRect.bottom = h;
		// The fill is inset by borderThickness on every side, leaving a 2dp ring of lightPaint.
		fillRect.top = borderThickness;
		fillRect.left = borderThickness;
		fillRect.right = (w - borderThickness);
		fillRect.bottom = (h - borderThickness);

		// Draw the border and background
		canvas.drawRect(borderRect, lightPaint);

		// Draw the inner block
		canvas.drawRect(fillRect, backgroundPaint);

		// Draw the text
		float textHeight = 0;
		float x = 0;
		float y = 0;
		float textWidth = 0;

		// Height comes from "a", so vertical placement does not depend on the label's ascenders or
		// descenders. Width is measured on the label as drawn.
		foregroundPaint.getTextBounds("a", 0, 1, textRect2);
		foregroundPaint.getTextBounds(String.valueOf(getText()), 0, getText().length(), textRect);

		textHeight = (textRect2.bottom - textRect2.top);
		textWidth = (textRect.right - textRect.left);
		x = (w / 2) - (textWidth / 2);
		// y is the baseline. For h = 48 and textHeight = 12: 24 - 6 + 12 = 30.
		y = ((h / 2) - (textHeight / 2)) + textHeight;

		canvas.drawText(getText().toString(), x, y, foregroundPaint);
	}

	private void OnTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Pressed state inverts the colours; ACTION_UP or ACTION_CANCEL restores them.
			foregroundPaint = darkPaint;
			backgroundPaint = lightPaint;

			// Force a redraw
			invalidate();
		}
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			foregroundPaint = lightPaint;
			backgroundPaint = darkPaint;

			// Force a redraw
			invalidate();
		}
	}
}
