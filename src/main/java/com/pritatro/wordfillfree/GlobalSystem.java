/*
 * Static app-wide settings: a paid flag, a region code, colour ints (two of them parsed from ARGB
 * hex strings) and a density that stays 0 until assigned.
 */
package com.pritatro.wordfillfree;

import android.graphics.Color;

public class GlobalSystem {
	
	public static boolean IsPaid = false; 
	public static String Region = "EN"; 
	
    public static int colorForeground = Color.WHITE;
    public static int colorBackground = Color.BLACK;
    public static int colorAccent = Color.parseColor("#FF1080DD");
    public static int colorPhoneChrome = Color.parseColor("#FF212021");
	
	public static float Density;
}
