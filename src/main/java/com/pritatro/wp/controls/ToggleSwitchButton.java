/*
 * Draws a two-state switch as a track with a movable thumb and reports on/off changes to a
 * listener. The state lives in two linked fields: value, kept to 0 or 1 by setValue, and
 * sliderPosition, the thumb offset in pixels from the track start. A touch either grabs the thumb,
 * so move events shift sliderPosition and value is re-derived from it, or steps value and animates
 * the thumb with Flinger, which re-posts itself to the view each frame. draw lays out every
 * rectangle from sliderPosition, first deriving it from value on the first pass.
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
import android.widget.Scroller;

import com.pritatro.wordfillfree.R;

public class ToggleSwitchButton extends View {

    /**
     * Only one listener is held; setting another replaces it, and null means changes go
     * unreported.
     */
    private OnCheckedChangedListener vcListener = null;

    private boolean isHorizontal = true;
    /**
     * Pixel sizes filled by init; sliderBorderWidth is the track length along the orientation and
     * sliderBorderHeight its thickness across it, as the vertical layout swaps them.
     */
    private int barThickness;
    private int sliderBorderWidth;
    private int sliderBorderHeight;
    private int sliderBorderMargin;
    /**
     * setValue clamps to minimum..maximum, but the XML value attribute is stored as read without
     * clamping.
     */
    private int minimum = 0;
    private int maximum = 1;
    private int value = 1;

    /**
     * -1 means not yet laid out; draw replaces it with the position for value on its first pass.
     */
    private int sliderPosition = -1;
    /**
     * Set by a press inside the grab zone; lastDragPosition feeds move deltas, while
     * startDragPosition is kept to judge the release direction.
     */
    private boolean isDragging = false;
    private int lastDragPosition = 0;
    private int startDragPosition = 0;

    /**
     * Paints are created once in init and shared by every frame.
     */
    Paint blackPaint;
    Paint lightPaint;
    Paint contrastPaint;

    /**
     * Rects are overwritten on each draw, so drawing allocates no new objects.
     */
    Rect activeRect;
    Rect markRect;
    Rect markInnerRect;
    Rect borderRect;
    Rect borderInnerRect;

    public ToggleSwitchButton(Context context) {
        super(context);
        init();
    }

    public ToggleSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);


        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.Slider);

        final int N = a.getIndexCount();

        // getIndex visits only attributes actually set in XML, so unset ones keep the field
        // defaults.
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            switch (attr) {
                case R.styleable.Slider_orientation:
                    // Any orientation string other than "horizontal" selects the vertical layout.
                    isHorizontal = a.getString(attr).equals("horizontal");
                    break;

                case R.styleable.Slider_value:
                    value = a.getInt(attr, 4);
                    break;

            }
        }
        // After recycle the TypedArray must not be read again.
        a.recycle();

        init();
    }

    private void init() {

        // Converts dp to pixels; at density 2, 13 dp gives 26 px, and the cast truncates
        // fractions.
        barThickness = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, getResources().getDisplayMetrics());
        sliderBorderWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        sliderBorderHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        sliderBorderMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());


        blackPaint = new Paint();
        blackPaint.setColor(Color.BLACK);

        lightPaint = new Paint();
        lightPaint.setColor(Color.WHITE);

        contrastPaint = new Paint();
        contrastPaint.setColor(Color.parseColor("#FF1BA1E2"));

        borderRect = new Rect();
        borderInnerRect = new Rect();
        activeRect = new Rect();
        markRect = new Rect();
        markInnerRect = new Rect();

        // Returning true consumes ACTION_DOWN, which is what lets the view receive the MOVE and UP
        // events of the same gesture.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                OnTouch(v, event);

                return true; // indicate event was handled
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {

        if (sliderPosition == -1) sliderPosition = CalculateSliderPositionForValue(value);
        if (isHorizontal) {
            // At density 1 the track spans 4..54 horizontally and is centered vertically; the
            // inner black area is 6..52 and the blue fill starts at 8 and runs sliderPosition
            // pixels.
            borderRect.left = sliderBorderMargin*2;
            borderRect.right = borderRect.left + sliderBorderWidth;
            borderRect.top = getHeight() / 2 - sliderBorderHeight/2;
            borderRect.bottom = borderRect.top + sliderBorderHeight;

            borderInnerRect.left = borderRect.left + sliderBorderMargin;
            borderInnerRect.right = borderRect.right - sliderBorderMargin;
            borderInnerRect.top = borderRect.top + sliderBorderMargin;
            borderInnerRect.bottom = borderRect.bottom - sliderBorderMargin;

            activeRect.bottom = borderInnerRect.bottom - sliderBorderMargin;
            activeRect.top = borderInnerRect.top + sliderBorderMargin;
            activeRect.left = borderInnerRect.left + sliderBorderMargin;
            activeRect.right = activeRect.left + sliderPosition;


            // The thumb overhangs the track by a margin above and below, starts a margin before
            // the sliderPosition offset and is barThickness wide; markRect wraps it in a further
            // margin ring.
            markInnerRect.bottom = borderRect.bottom + sliderBorderMargin;
            markInnerRect.top = borderRect.top - sliderBorderMargin;
            markInnerRect.left = borderRect.left + sliderPosition - sliderBorderMargin;
            markInnerRect.right = markInnerRect.left + barThickness;

            markRect.bottom = markInnerRect.bottom + sliderBorderMargin;
            markRect.top = markInnerRect.top - sliderBorderMargin;
            markRect.left = markInnerRect.left - sliderBorderMargin;
            markRect.right = markInnerRect.right + sliderBorderMargin;

        } else {
            // Same layout with the axes swapped: the track runs down from 2*margin, is centered
            // horizontally, and the thumb moves downward.
            borderRect.top = sliderBorderMargin*2;
            borderRect.bottom = borderRect.top + sliderBorderWidth;
            borderRect.left = getWidth() / 2 - sliderBorderHeight/2;
            borderRect.right = borderRect.left + sliderBorderHeight;

            borderInnerRect.top = borderRect.top + sliderBorderMargin;
            borderInnerRect.bottom = borderRect.bottom - sliderBorderMargin;
            borderInnerRect.left = borderRect.left + sliderBorderMargin;
            borderInnerRect.right = borderRect.right - sliderBorderMargin;

            activeRect.right = borderInnerRect.right - sliderBorderMargin;
            activeRect.left = borderInnerRect.left + sliderBorderMargin;
            activeRect.top = borderInnerRect.top + sliderBorderMargin;
            activeRect.bottom = activeRect.top + sliderPosition;


            markInnerRect.right = borderRect.right + sliderBorderMargin;
            markInnerRect.left = borderRect.left - sliderBorderMargin;
            markInnerRect.top = borderRect.top + sliderPosition - sliderBorderMargin;
            markInnerRect.bottom = markInnerRect.top + barThickness;

            markRect.right = markInnerRect.right + sliderBorderMargin;
            markRect.left = markInnerRect.left - sliderBorderMargin;
            markRect.top = markInnerRect.top - sliderBorderMargin;
            markRect.bottom = markInnerRect.bottom + sliderBorderMargin;

        }

        // Order matters, as each rect covers earlier ones: the blue fill lands inside the black
        // track, and the thumb, a black ring with a white core, is painted last over everything.
        canvas.drawRect(borderRect, lightPaint);
        canvas.drawRect(borderInnerRect, blackPaint);
        canvas.drawRect(activeRect, contrastPaint);
        canvas.drawRect(markRect, blackPaint);
        canvas.drawRect(markInnerRect, lightPaint);
    }
    // largest slider position in pixel
    private int getMaxPos() {
        // At density 1 this is 50 - 13 + 2*2 = 41 px.
        return sliderBorderWidth - barThickness + sliderBorderMargin*2;
    }
    // calculate slider position in pixel for a given value
    private int CalculateSliderPositionForValue(int value)    {
        // Any nonzero value maps to the far end; only 0 gives the start.
        return value==0 ? 0 : getMaxPos();
    }


    private void OnTouch(View v, MotionEvent event) {

        // Raw screen coordinates minus the view's screen location give view-local coordinates.
        Point mousePoint = new Point();
        int[] coordinates = new int[2];
        mousePoint.x = (int)event.getRawX();
        mousePoint.y = (int)event.getRawY();
        getLocationOnScreen(coordinates);
        int mouseX = mousePoint.x - coordinates[0];
        int mouseY = mousePoint.y - coordinates[1];

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isHorizontal) {
                // The grab zone reaches half a thumb before sliderPosition and one and a half
                // after; at density 1 with position 41 that is 34.5 to 60.5.
                if (mouseX >= sliderPosition - barThickness * 0.5
                    && mouseX <= sliderPosition + barThickness * 1.5) {
                    isDragging = true;
                    lastDragPosition = mouseX;
                    startDragPosition = mouseX;
                }
                else {
                    // A press outside the zone steps one value toward the touch, e.g. value 1 and
                    // x 10 give SlideTo(0), the thumb animates to 0 and the listener gets false; a
                    // step past 0 or 1 is clamped, so the thumb just animates to its current end.
                    if (mouseX < sliderPosition)
                        SlideTo(value-1);
                    if (mouseX > sliderPosition + barThickness)
                        SlideTo(value+1);
                }

            }
            else
            {
                // Same hit test and stepping as above, on the Y axis.
                if (mouseY >= sliderPosition - barThickness * 0.5
                        && mouseY <= sliderPosition + barThickness * 1.5) {
                    isDragging = true;
                    lastDragPosition = mouseY;
                    startDragPosition = mouseY;
                }
                else {
                    if (mouseY < sliderPosition)
                        SlideTo(value-1);
                    if (mouseY > sliderPosition + barThickness)
                        SlideTo(value+1);
                }
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            // Net direction since the press decides: movement toward smaller coordinates ends at
            // 0, while none or forward movement ends at 1.
            if (isDragging) {
                if (lastDragPosition < startDragPosition)
                    SlideTo(0);
                else if (lastDragPosition >= startDragPosition)
                    SlideTo(1);
            }
            // Cleared on every release, so moves without a new grab are ignored.
            isDragging = false;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
            if (isDragging)
            {
                if (isHorizontal)
                {
                    // Adds the delta since the last event; setSliderPosition clamps it and may
                    // flip value at the midpoint, firing the listener mid-drag.
                    setSliderPosition((sliderPosition + (mouseX - lastDragPosition)));
                    lastDragPosition = mouseX;
                }
                else
                {
                    setSliderPosition((sliderPosition + (mouseY - lastDragPosition)));
                    lastDragPosition = mouseY;
                }
            }
        }

    }


    public void SlideTo(int value)
    {
        setValue(value);
        // Uses this.value, the clamped result, so out-of-range requests animate to the current
        // end.
        int pos = CalculateSliderPositionForValue(this.value);
        // Each call makes a new Flinger that animates from wherever the thumb is now, over 200 ms.
        new Flinger().start(pos, 200);
    }

    public void setSliderPosition(int value)
    {
        // Clamped to 0..getMaxPos so the thumb cannot leave the track.
        sliderPosition = value;
        if (sliderPosition < 0)
            sliderPosition = 0;

        if (sliderPosition > getMaxPos())
            sliderPosition = getMaxPos();

        setValueFromPosition();
        invalidate();
    }

    private void setValueFromPosition()
    {
        // Midpoint test with integer halving: max 41 halves to 20, so 21 and up mean 1, and 20 and
        // below mean 0.
        setValue(sliderPosition > getMaxPos()/2 ? 1 : 0);
    }
    private void setValue(int value)
    {
        // Kept within minimum..maximum. The listener fires only on a real change, so setting the
        // current value again is silent.
        value = Math.max(minimum, Math.min(maximum, value));
        if (this.value != value)
        {
            this.value = value;

            // The listener receives true for any nonzero value.
            boolean val = this.value != 0;

            if (vcListener != null)
                vcListener.onCheckedChange(val);
        }
    }

    public void setOnCheckedChangedListener(OnCheckedChangedListener listener) {
        vcListener = listener;
    }





    public interface OnCheckedChangedListener {
        public void onCheckedChange(boolean value);
    }

    /**
     * Animation wrapper
     */
    private class Flinger implements Runnable {
        private final Scroller scroller;

        Flinger() {
            scroller = new Scroller(getContext());
        }

        void start(int destinationX, int duration) {
            int initialX = sliderPosition;
            // Only the x axis is animated; y stays 0, and post runs the first step on the UI
            // thread.
            scroller.startScroll(initialX, 0, destinationX-initialX, 0, duration);
            ToggleSwitchButton.this.post(this);
        }

        @Override
        public void run() {
            if (scroller.isFinished()) {
                // On completion value is re-derived from the final thumb position.
                setValueFromPosition();
                return; // finished
            }
            // The scroller's interpolated x goes straight into sliderPosition without clamping;
            // the loop continues by re-posting while computeScrollOffset reports more.
            boolean more = scroller.computeScrollOffset();
            int x  = scroller.getCurrX();
            sliderPosition = x;
            invalidate();
            if (more) {
                ToggleSwitchButton.this.post(this);  // and loop
            }
        }
    }

}
