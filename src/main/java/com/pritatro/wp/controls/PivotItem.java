/*
 * Holds one Pivot page together with its header title, read from layout attributes. Pivot fills in
 * titleWidth while drawing the headers.
 */
package com.pritatro.wp.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.pritatro.wordfillfree.R;

/**
 * Page hosted by Pivot; its title comes from the title attribute and defaults to "game".
 */
public class PivotItem extends RelativeLayout {

	private String title = "game";
	/**
	 * Set by Pivot.onDraw to the title's measured width plus 20dp; Pivot sums these values to
	 * place the header row.
	 */
	public float titleWidth;
	
	public PivotItem(Context context) {
		super(context);
		init();
	}

	public PivotItem(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PivotItem);

		final int N = a.getIndexCount();
		for (int i = 0; i < N; ++i) {
			int attr = a.getIndex(i);
			switch (attr) {
			case R.styleable.PivotItem_title:
				title = a.getString(attr);
				break;
			}
		}
		a.recycle();
		
		init(); 
	}

	public String getTitle() {
		return title;
	}

	private void init() {
	}

}
