/*
 * A TextView that applies the typeface in Global.segoeTypeFace in both constructors, so every
 * instance uses that font.
 */
package com.pritatro.wp.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pritatro.wordfillfree.Global;

public class TextBlock extends TextView {

	public TextBlock(Context context) {
		super(context);
		init();
	}

	public TextBlock(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		setTypeface(Global.segoeTypeFace);
	}

}
