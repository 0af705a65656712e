/*
 * Holds process-wide static state: the package names of the paid and free apps, shared typefaces,
 * a game service connection that starts as null, and the current User and Game.
 */
package com.pritatro.wordfillfree;

import android.graphics.Typeface;

import com.pritatro.gameservice.client.GameServiceConnection;
import com.pritatro.wordfillfree.model.Game;
import com.pritatro.wordfillfree.model.User;

public class Global {
	
	public static String PAIDAPPNAME = "com.pritatro.wordfill";
	public static String APPNAME = "com.pritatro.wordfillfree";
	
	public static Typeface segoeTypeFace;
	public static Typeface segoeTypeFaceBold;
	public static Typeface segoeTypeFaceRealBold;
	
	public static GameServiceConnection gameServiceConnection = null;
	public static User User; 
	public static Game Game;
}
