package com.pritatro.wordfillfree.helpers;

import android.content.Context;

/**
 * Screen size in pixels, as the layouts and canvases size their grids by it.
 */
public class ScreenCalculationHelper {

	public static int GetScreenWidth(Context ctx) {
		return ctx.getResources().getDisplayMetrics().widthPixels;
	}

	public static int GetScreenHeight(Context ctx) {
		return ctx.getResources().getDisplayMetrics().heightPixels;
	}
}
