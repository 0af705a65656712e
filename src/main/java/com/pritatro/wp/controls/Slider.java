/*
 * Draws a bar slider, horizontal or vertical, whose integer value stays between minimum and
 * maximum. The value and the pixel sliderPosition follow each other both ways: drawing turns a
 * pending value into a position, taps step the value, and drags move the position and derive the
 * value from it. The position is counted from the left edge when horizontal and from the bottom
 * when vertical. Pixels per step come from integer division of the bar length by the range. Every
 * value change goes through setValue.
 */
package com.pritatro.wp.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.pritatro.wordfillfree.R;

public class Slider extends View {
	
	public interface OnValueChangedListener {
		public void onValueChange(int newValue);
	}
	private OnValueChangedListener vcListener = null;
	
	public Slider(Context context) {
		super(context);
		init();
	}

	public Slider(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.Slider);

		final int N = a.getIndexCount();
		for (int i = 0; i < N; ++i) {
			int attr = a.getIndex(i);
			switch (attr) {
			case R.styleable.Slider_orientation:
				// Any orientation string other than "horizontal" makes the slider vertical.
				isHorizontal = a.getString(attr).equals("horizontal");
				break;
			case R.styleable.Slider_minimum:
				minimum = a.getInt(attr, 0);
				break;
			case R.styleable.Slider_maximum:
				maximum = a.getInt(attr, 10);
				break;
			case R.styleable.Slider_value:
				value = a.getInt(attr, 4);
				break;
			}
		}
		a.recycle();

		init();
	}

	/**
	 * 8dp, used for the bar's thickness, the thumb's length and the touch margins around the
	 * thumb.
	 */
	private int barThickness;

	private boolean isHorizontal = false;
	private int minimum = 0;
	private int maximum = 10;
	private int value = 0;
	/**
	 * -1 means not yet computed; the next draw derives it from value once the size is known.
	 */
	private int sliderPosition = -1;

	private boolean isDragging = false;
	/**
	 * The last touch coordinate along the bar, so each move adds only the change since the
	 * previous event.
	 */
	private int lastDragPosition = 0;

	Paint darkPaint;
	Paint lightPaint;
	Paint contrastPaint;
	Rect fullRect;
	Rect activeRect;
	Rect markRect;

	private void init() {
		barThickness = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
						.getDisplayMetrics());

		darkPaint = new Paint();
		darkPaint.setColor(Color.DKGRAY);

		lightPaint = new Paint();
		lightPaint.setColor(Color.WHITE);

		contrastPaint = new Paint();
		contrastPaint.setColor(Color.parseColor("#FF1BA1E2"));

		fullRect = new Rect();
		activeRect = new Rect();
		markRect = new Rect();

		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				OnTouch(v, event);
				return true;
			}
		});
	}

	@Override
	public void draw(Canvas canvas) {
		// The size is known only at draw time, so a pending value is turned into a position here.
		if (sliderPosition == -1)
			sliderPosition = CalculateSliderPositionForValue(value);
		if (isHorizontal) {
			fullRect.left = 0;
			fullRect.right = getWidth();
			fullRect.top = getHeight() / 2 - barThickness / 2;
			fullRect.bottom = fullRect.top + barThickness;

			activeRect.bottom = fullRect.bottom;
			activeRect.top = fullRect.top;
			activeRect.left = fullRect.left;
			activeRect.right = activeRect.left + sliderPosition;

			markRect.bottom = fullRect.bottom;
			markRect.top = fullRect.top;
			// Centers the thumb on the position. The clamp keeps a position of 0 from pushing it
			// past the left end.
			markRect.left = activeRect.right - barThickness / 2;
			if (markRect.left < fullRect.left)
				markRect.left = fullRect.left;
			markRect.right = markRect.left + barThickness;
		} else {
			fullRect.top = 0;
			fullRect.bottom = getHeight();
			fullRect.left = getWidth() / 2 - barThickness / 2;
			fullRect.right = fullRect.left + barThickness;

			activeRect.bottom = fullRect.bottom;
			// Vertical bars fill upward from the bottom by sliderPosition pixels.
			activeRect.top = fullRect.bottom - sliderPosition;
			activeRect.left = fullRect.left;
			activeRect.right = fullRect.right;

			markRect.left = fullRect.left;
			markRect.right = fullRect.right;
			markRect.top = activeRect.top - barThickness / 2;
			if (markRect.top < fullRect.top)
				markRect.top = fullRect.top;
			// Clamped at both ends, so a full bar keeps the thumb inside the track.
			if (markRect.top + barThickness > fullRect.bottom)
				markRect.top = fullRect.bottom - barThickness;
			markRect.bottom = markRect.top + barThickness;
		}

		canvas.drawRect(fullRect, darkPaint);
		canvas.drawRect(activeRect, contrastPaint);
		canvas.drawRect(markRect, lightPaint);
	}
	
	/**
	 * setValue clamps and notifies, and resetting the position makes the next draw place the thumb
	 * from the new value.
	 */
	public void SlideTo(int value)
	{
		this.setValue(value);
		sliderPosition = -1;
		invalidate();
	}

	/**
	 * Computed from the value field: a 1000-pixel bar with range 0..10 gives 100 pixels per step,
	 * so value 4 sits at 400.
	 */
	private int CalculateSliderPositionForValue(int v) {
		int len = getLength() / (maximum - minimum);
		return len * (value - minimum);
	}

	private int getLength() {
		return isHorizontal ? getWidth() : getHeight();
	}

	/**
	 * Touches are turned into view-relative coordinates from the raw screen position.
	 */
	private void OnTouch(View v, MotionEvent event) {
		Point mousePoint = new Point();
		int coords[] = new int[2];
		mousePoint.x = (int) event.getRawX();
		mousePoint.y = (int) event.getRawY();

		Slider.this.getLocationOnScreen(coords);
		int mx = mousePoint.x - coords[0];
		int my = mousePoint.y - coords[1];

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isHorizontal) {
				// With a 16-pixel bar and the position at 400, a down between 384 and 432 starts a
				// drag. A down at 300 steps the value down one, and a down at 500 steps it up one.
				if (mx >= sliderPosition - barThickness
						&& mx <= sliderPosition + barThickness * 2) {
					isDragging = true;
					lastDragPosition = mx;
				} else {
					if (mx < sliderPosition - barThickness){
						setValue(value-1);
						this.setSliderPosition(CalculateSliderPositionForValue(this.value));
					} else if (mx > sliderPosition + barThickness * 2){
						setValue(value+1);
						this.setSliderPosition(CalculateSliderPositionForValue(this.value));
					}
				}
			} else {
				// Screen y grows downward while the position counts up from the bottom, so the
				// thumb sits at height minus position, and a tap above it raises the value.
				if (my >= getHeight() - sliderPosition - barThickness &&
					my <= getHeight() - sliderPosition + barThickness * 2) {
					isDragging = true;
					lastDragPosition = my;
				} else {
					if (my < getHeight() - sliderPosition - barThickness){
						setValue(value+1);
						this.setSliderPosition(CalculateSliderPositionForValue(this.value));
					} else if (my > getHeight() - sliderPosition + barThickness * 2){
						setValue(value-1);
						this.setSliderPosition(CalculateSliderPositionForValue(this.value));
					}
				}
			}
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			isDragging = false;
		}

		if (event.getAction() == MotionEvent.ACTION_MOVE && isDragging) {
			if (isHorizontal) {
				setSliderPosition(sliderPosition + (mx - lastDragPosition));
				lastDragPosition = mx;
			} else {
				// Subtracted because moving the finger up lowers y but should lengthen the bar.
				setSliderPosition(sliderPosition - (my - lastDragPosition));
				lastDragPosition = my;
			}
		}
	}

	/**
	 * Clamps to 0..bar length, then derives the value, so dragging leaves the thumb where the
	 * finger is while the value moves in whole steps.
	 */
	private void setSliderPosition(int position) {
		this.sliderPosition = position;
		if (this.sliderPosition < 0)
			this.sliderPosition = 0;
		if (this.sliderPosition > this.getLength())
			this.sliderPosition = this.getLength();
		setValueFromPosition();
		invalidate();
	}

	private void setValueFromPosition() {
		// Truncates toward the lower step: with 100 pixels per step and range 0..10, position 459
		// gives value 4.
		int frac = getLength() / (this.maximum - this.minimum);
		int val = this.sliderPosition / frac;
		val += this.minimum;
		setValue(val);
	}
	
	private void setValue(int value)
	{
		// Kept within minimum..maximum, and notifies only on an actual change.
		value = Math.max(minimum, Math.min(maximum, value));
		if (this.value != value){
			this.value = value;
			if (vcListener != null)
				vcListener.onValueChange(value);				
		}
	}
	
	public void setOnValueChangedListener(OnValueChangedListener listener) {
		vcListener = listener;
	}

}
