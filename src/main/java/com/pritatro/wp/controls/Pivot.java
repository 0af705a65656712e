/*
 * Shows PivotItem children as full-screen pages in a horizontal strip, with a fixed title and a
 * scrolling row of item headers drawn above them. onMeasure makes each item one screen wide with a
 * one-screen right gap, so item i starts at scroll x 2·i·screenWidth, and it collects the items
 * into pivotItemList. Drags scroll the view directly. On release, or on a header tap,
 * ScrollToPivotWithIndex picks the target with wrap-around and starts Flinger for the page scroll
 * and HeaderFlinger for the header offset. onDraw reads headerScrollX and titleScrollX and records
 * each item's titleWidth, which CalculateHeaderX later sums.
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
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.pritatro.wordfillfree.Global;
import com.pritatro.wordfillfree.R;

import java.util.ArrayList;

public class Pivot extends LinearLayout {
	public interface OnSelectedIndexChangedListener {
		public void onSelectedIndexChanged(int selectedIndex);
	}

	public interface OnSelectedItemChangedListener {
		public void onSelectedItemChanged(PivotItem item);
	}

	/**
	 * Horizontal orientation puts the items side by side, which the scroll targets (multiples of
	 * two screen widths) depend on.
	 */
	public Pivot(Context context) {
		super(context);
		init();
		setOrientation(HORIZONTAL);
	}

	public Pivot(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context
				.obtainStyledAttributes(attrs, R.styleable.Pivot);

		// Only the title attribute is read; any other is ignored.
		final int N = a.getIndexCount();
		for (int i = 0; i < N; ++i) {
			int attr = a.getIndex(i);
			switch (attr) {
			case R.styleable.Pivot_title:
				pivotTitle = a.getString(attr);
				break;
			}
		}
		a.recycle();
		init();
	}

	/**
	 * Both listeners are called from ScrollToPivotWithIndex only when the selected index changes;
	 * null means no listener.
	 */
	private OnSelectedIndexChangedListener siListener = null;
	private OnSelectedItemChangedListener spListener = null;

	Paint lightTextPaint;
	Paint darkTextPaint;
	Paint titleTextPaint;
	Rect textRect = new Rect();
	/**
	 * Filled once, in child order, by whichever of onMeasure or CreatePivotItemList first runs
	 * while it is empty.
	 */
	ArrayList<PivotItem> pivotItemList;
	PivotItem selectedPivot;
	/**
	 * Still holds the old index while ScrollToPivotWithIndex computes its scroll targets; it is
	 * updated only after the animations are started.
	 */
	int selectedPivotIndex = 0;
	int screenWidth = 0;

	/**
	 * Field initializers run before the constructor body, so a title attribute read there replaces
	 * this default.
	 */
	private String pivotTitle = "wordfill";
	/**
	 * Pixels by which the header row is shifted left; CalculateHeaderX gives its resting value for
	 * each item.
	 */
	private float headerScrollX = 0;
	/**
	 * Kept equal to the scroll x, so the title drawn at this x stays at the screen's left edge
	 * while the content scrolls.
	 */
	private float titleScrollX = 0;
	/**
	 * 80dp: the header text baseline, and the height above which an up event counts as a header
	 * tap.
	 */
	private int topMargin = 0;

	private boolean isDragging = false;
	private float startX = 0;
	private float startDragX = 0;

	public PivotItem getSelectedItem() {
		return selectedPivot;
	}

	private void init() {
		pivotItemList = new ArrayList<PivotItem>();

		lightTextPaint = new Paint();
		lightTextPaint.setColor(Color.WHITE);
		lightTextPaint.setTextAlign(Paint.Align.LEFT);
		lightTextPaint.setAntiAlias(true);

		float textsize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				48, getResources().getDisplayMetrics());
		lightTextPaint.setTextSize(textsize);
		lightTextPaint.setTypeface(Global.segoeTypeFace);

		darkTextPaint = new Paint();
		darkTextPaint.setColor(Color.DKGRAY);
		darkTextPaint.setTextAlign(Paint.Align.LEFT);
		darkTextPaint.setAntiAlias(true);
		darkTextPaint.setTextSize(textsize);
		darkTextPaint.setTypeface(Global.segoeTypeFace);

		titleTextPaint = new Paint();
		titleTextPaint.setColor(Color.WHITE);
		titleTextPaint.setTextAlign(Paint.Align.LEFT);
		titleTextPaint.setAntiAlias(true);

		textsize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				getResources().getDisplayMetrics());
		titleTextPaint.setTextSize(textsize);
		titleTextPaint.setTypeface(Global.segoeTypeFace);

		// Layouts skip onDraw unless this is cleared, and the title and headers are drawn there.
		setWillNotDraw(false);
		screenWidth = getResources().getDisplayMetrics().widthPixels;

		topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				80, getResources().getDisplayMetrics());

		// Returning true consumes every event, so move and up events keep arriving after the down.
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				OnTouch(v, event);
				return true;
			}

		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint textPaint;
		textPaint = lightTextPaint;

		// draw title
		int titletopMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 26, getResources()
						.getDisplayMetrics());
		canvas.drawText(pivotTitle, titleScrollX, titletopMargin, titleTextPaint);

		float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				20, getResources().getDisplayMetrics());

		// Starts the header row at the visible left edge, minus the current header offset.
		float x = getScrollX() - headerScrollX;

		// draw header one
		for (PivotItem pi : pivotItemList) {
			if (selectedPivot == pi)
				textPaint = lightTextPaint;
			else
				textPaint = darkTextPaint;

			if (pi.getTitle() != null) {
				String s = pi.getTitle();
				canvas.drawText(s, x, topMargin, textPaint);

				textPaint.getTextBounds(s, 0, s.length(), textRect);

				// The measured width plus 20dp spacing is the step that CalculateHeaderX and the
				// other two passes use.
				pi.titleWidth = textRect.right + margin;
				x += textRect.right + margin;
			}
		}

		// draw header two
		for (PivotItem pi : pivotItemList) {
			if (selectedPivot == pi)
				textPaint = lightTextPaint;
			else
				textPaint = darkTextPaint;

			if (pi.getTitle() != null) {
				canvas.drawText(pi.getTitle(), x, topMargin, textPaint);
				x += pi.titleWidth;
			}
		}
		x = getScrollX() - headerScrollX;

		// draw header to the left of header one, in reverse order
		for (int i = pivotItemList.size() - 1; i >= 0; --i) {
			PivotItem pi = pivotItemList.get(i);
			if (selectedPivot == pi)
				textPaint = lightTextPaint;
			else
				textPaint = darkTextPaint;

			if (pi.getTitle() != null) {
				// Steps left before drawing, so the last item ends exactly where the first copy
				// begins.
				x -= pi.titleWidth;
				canvas.drawText(pi.getTitle(), x, topMargin, textPaint);
			}
		}
	}

	/**
	 * Lets setSelectedItem find items before the first measure has filled the list.
	 */
	private void CreatePivotItemList() {
		boolean createList = pivotItemList.size() == 0;
		if (createList)
			for (int i = 0; i < getChildCount(); ++i) {
				View v = getChildAt(i);
				if (v instanceof PivotItem) {
					PivotItem pivotItem = (PivotItem) v;
					pivotItemList.add(pivotItem);
				}
			}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Reports one screen width per child and the full screen height, whatever the parent
		// offers.
		int measuredWidth = getResources().getDisplayMetrics().widthPixels * getChildCount();
		int measuredHeight = getResources().getDisplayMetrics().heightPixels;
		setMeasuredDimension(measuredWidth, measuredHeight);

		// This local 100dp places the pages below the header and shadows the 80dp field used for
		// drawing and taps.
		int topMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 100,
				getResources().getDisplayMetrics());

		boolean createList = pivotItemList.size() == 0;

		for (int i = 0; i < getChildCount(); ++i) {
			View v = getChildAt(i);
			if (v instanceof PivotItem) {
				PivotItem pivotItem = (PivotItem) v;
				MarginLayoutParams layoutParams = (MarginLayoutParams) pivotItem.getLayoutParams();
				layoutParams.width = getResources().getDisplayMetrics().widthPixels;
				// The right margin is one screen wide, so each item takes two screen widths and
				// item i starts at 2·i·screenWidth.
				layoutParams.setMargins(0, topMargin, layoutParams.width, 0);
				pivotItem.setLayoutParams(layoutParams);
				if (createList)
					pivotItemList.add(pivotItem);
			}
		}

		// On the first measure that finds items, item 0 becomes selected.
		if (createList && this.selectedPivot == null && pivotItemList.size() > 0) {
			this.selectedPivot = pivotItemList.get(0);
			this.selectedPivotIndex = 0;
		}
	}

	/**
	 * Down records where the drag began, move drags the pages and header, and up chooses the item
	 * to settle on.
	 */
	private void OnTouch(View v, MotionEvent event) {
		Point mousePoint = new Point();
		mousePoint.x = (int) event.getRawX();
		mousePoint.y = (int) event.getRawY();
		
		int coords[] = new int[2];
		Pivot.this.getLocationOnScreen(coords);
		int mx = mousePoint.x - coords[0];
		int my = mousePoint.y - coords[1];

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			isDragging = true;
			startX = getScrollX();
			startDragX = mousePoint.x;
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			// single tap on header
			if (my < topMargin && Math.abs(startDragX - mousePoint.x) < 10) {
				ScrollToPivotWithIndex(selectedPivotIndex + 1, 0);
			} else {
				if (isDragging) {
					int screenWidth = getResources().getDisplayMetrics().widthPixels;
					// With a 1080-pixel screen the threshold is 270: a 300-pixel left drag moves
					// to the next item, and a 100-pixel drag snaps back to the current one.
					float scrollTreshold = screenWidth / 4;
					int pivotIndex = pivotItemList.indexOf(selectedPivot);
					float diff = startDragX - mousePoint.x;
					// A positive diff means the finger moved left, toward higher indexes.
					int direction = (diff > 0 ? 1 : -1);
					if (Math.abs(diff) > scrollTreshold)
						pivotIndex += direction;
					// When the index is unchanged, this call snaps the page back to its own start.
					ScrollToPivotWithIndex(pivotIndex, direction);
				}
				isDragging = false;
			}
		}

		if (event.getAction() == MotionEvent.ACTION_MOVE && isDragging) {
			float offsetX = (startDragX - mousePoint.x);
			int newX = (int) (startX + offsetX);
			this.titleScrollX = newX;

			// Headers move in proportion to the pages: dragging half of a 1080-pixel screen with a
			// 200-pixel selected title shifts the header 100 pixels past its resting offset.
			float scrollPixels = offsetX / getResources().getDisplayMetrics().widthPixels;
			float titleScrollPixels = selectedPivot.titleWidth * scrollPixels;
			int currentHeaderOffset = this.CalculateHeaderX(pivotItemList
					.indexOf(selectedPivot));
			headerScrollX = currentHeaderOffset + titleScrollPixels;

			scrollTo(newX, 0);
		}
	}

	public void setSelectedItem(PivotItem item) {
		CreatePivotItemList();
		int idx = pivotItemList.indexOf(item);
		ScrollToPivotWithIndex(idx, 0);
	}

	/**
	 * Screen 1000, three items, moving forward from index 1: destX1 = 3000, which is the gap after
	 * item 1, and intermX = destX1, so there is no jump; destX2 = 4000. Each half of the animation
	 * takes 175 ms.
	 */
	private void ScrollToPivotWithIndex(int pivotIndex, int direction) {
		int previousIndex = this.selectedPivotIndex;
		// wrap around at both ends of the list
		int newPivotIndex = pivotIndex;
		if (newPivotIndex < 0)
			newPivotIndex = pivotItemList.size() - 1;
		if (newPivotIndex >= pivotItemList.size())
			newPivotIndex = 0;

		Log.d("Scroll", "Scroll To Pivot: " + newPivotIndex + "  "
				+ selectedPivotIndex);
		this.selectedPivot = pivotItemList.get(newPivotIndex);

		Flinger flinger = new Flinger();
		int dur = 350;
		HeaderFlinger hFlinger = new HeaderFlinger();
		int destX2 = screenWidth * newPivotIndex * 2;
		int destX1 = screenWidth * previousIndex * 2 + screenWidth * direction;
		int intermX = destX1;
		// When the requested index wrapped, the second half starts from this jump point instead of
		// destX1. Past the end, it starts one screen left of item 0; before the start, one screen
		// right of the last item.
		if (pivotIndex < 0)
			intermX = this.screenWidth + (pivotItemList.size() - 1) * 2
					* this.screenWidth;
		// From index 2 with pivotIndex 3: destX1 = 5000, the gap after the last item. The view
		// then jumps to -1000 and scrolls to 0, so both halves move forward.
		if (pivotIndex == pivotItemList.size())
			intermX = -this.screenWidth;

		int currentHeaderOffset = getResources().getDisplayMetrics().widthPixels * previousIndex * 2;
		// When the target equals the current item, one scroll over the full duration brings the
		// page back to its own start.
		if (newPivotIndex == previousIndex) {
			flinger.secondStart(destX2, dur);
			// The header target uses the unwrapped index, so it ends on the copy drawn before or
			// after the first row when the list wraps.
			hFlinger.start(currentHeaderOffset, CalculateHeaderX(pivotIndex),
					dur);
		} else {
			flinger.start(destX1, intermX, destX2, dur);
			hFlinger.start(currentHeaderOffset, CalculateHeaderX(pivotIndex),
					dur);
		}

		if (this.selectedPivotIndex != newPivotIndex) {
			this.selectedPivotIndex = newPivotIndex;
			if (siListener != null)
				siListener.onSelectedIndexChanged(newPivotIndex);
			if (spListener != null)
				spListener.onSelectedItemChanged(pivotItemList.get(newPivotIndex));
		}
	}

	/**
	 * With title widths 200, 150 and 180: index 2 gives 350, index 3 gives 530 (the whole row),
	 * and index -1 gives -180.
	 */
	private int CalculateHeaderX(int pivotIndex) {
		int x = 0;
		if (pivotIndex >= 0)
			for (int i = 0; i < pivotIndex; ++i)
				x += pivotItemList.get(i).titleWidth;
		else
			for (int i = 0; i > pivotIndex; --i)
				x -= pivotItemList.get(pivotItemList.size() - 1 - i).titleWidth;
		return x;
	}

	/**
	 * Scrolls the pages in up to two halves, by posting itself on the view each frame. Between the
	 * halves it may jump instantly to intermX.
	 */
	private class Flinger implements Runnable {
		private final Scroller scroller;
		private int firstDestX;
		private int secondDestX;
		private int intermX;
		private int duration;

		boolean isFirst = false;

		Flinger() {
			scroller = new Scroller(getContext());
		}

		/**
		 * Each half takes half of the duration; isFirst makes run start the second half when the
		 * first one finishes.
		 */
		void start(int destinationX1, int intermediateX, int destinationX2,
				int duration) {
			this.isFirst = true;
			int initX = Pivot.this.getScrollX();
			firstDestX = destinationX1;
			intermX = intermediateX;
			secondDestX = destinationX2;
			this.duration = duration;
			scroller.startScroll(initX, 0, firstDestX - initX, 0, duration / 2);
			post(this);
		}

		void secondStart(int destinationX, int duration) {
			int initX = Pivot.this.getScrollX();
			scroller.startScroll(initX, 0, destinationX - initX, 0, duration);
			post(this);
		}

		@Override
		public void run() {
			if (scroller.isFinished()) {
				// Sets the title together with the jump so it stays fixed on screen, then starts
				// the remaining half.
				if (isFirst) {
					isFirst = false;
					Pivot.this.scrollTo(this.intermX, 0);
					Pivot.this.titleScrollX = intermX;
					this.secondStart(this.secondDestX, this.duration / 2);
				}
				return;
			}
			boolean more = scroller.computeScrollOffset();
			int x = scroller.getCurrX();
			// The title x follows the scroll x on every frame.
			Pivot.this.titleScrollX = x;
			Pivot.this.scrollTo(x, 0);
			if (more)
				post(this); // keep flinging while there's more left
		}
	}

	/**
	 * Animates headerScrollX toward a target; the page scrolling done by Flinger causes the
	 * redraws while it runs.
	 */
	private class HeaderFlinger implements Runnable {
		private final Scroller scroller;

		HeaderFlinger() {
			scroller = new Scroller(getContext());
		}

		void start(int initX, int destinationX, int duration) {
			// Animates from the current headerScrollX; the initX argument is not read.
			int currentHeaderX = (int) Pivot.this.headerScrollX;
			scroller.startScroll(currentHeaderX, 0, destinationX - currentHeaderX, 0, duration);
			post(this);
		}

		@Override
		public void run() {
			if (scroller.isFinished()) {
				// Redraws once at the end, so the final header offset is shown even if the page
				// did not move.
				Pivot.this.invalidate();
				return;
			}
			boolean more = scroller.computeScrollOffset();
			int x = scroller.getCurrX();
			Pivot.this.headerScrollX = x;
			if (more)
				post(this); // keep flinging while there's more left
		}
	}

	public void setSelectedIndexChangedListener(
			OnSelectedIndexChangedListener listener) {
		siListener = listener;
	}

	public void setSelectedItemChangedListener(
			OnSelectedItemChangedListener listener) {
		spListener = listener;
	}
}
