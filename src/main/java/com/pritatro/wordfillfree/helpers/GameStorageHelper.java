/*
 * Persists one Game and one User to the app's private files directory using Java object
 * serialization, not XML despite the file names, and checks for or deletes those files. Each save
 * overwrites the whole file, and each load casts the object it reads back, so stored classes must
 * stay serialization-compatible with saved bytes. The exists checks scan the directory listing by
 * name rather than opening the file.
 */
package com.pritatro.wordfillfree.helpers;

import android.content.Context;
import android.util.Log;

import com.pritatro.wordfillfree.model.Game;
import com.pritatro.wordfillfree.model.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class GameStorageHelper {

	private static String fileName = "Game.xml";
	private static String fileNameUser = "User.xml";

	/**
	 * Failures are only logged, so the caller cannot tell whether the game was written.
	 */
	public static void SaveGame(Context ctx, Game game) {

		try {
			FileOutputStream fos = ctx.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(game);
			os.close();
		} catch (Exception ex) {
			Log.d("Save Game Exception", ex.getMessage());
		}
	}

	public static boolean GameExists(Context ctx) {
		boolean found = false;

		File dir = ctx.getFilesDir();
		File[] subFiles = dir.listFiles();

		for (File f : subFiles) {
			if (f.getName().equals(fileName)) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Returns null when no save exists or the file cannot be read or cast, so callers must handle
	 * null even after GameExists returns true.
	 */
	public static Game LoadGame(Context ctx) {
		Game result = null;

		try (FileInputStream fis = ctx.openFileInput(fileName)) {
			ObjectInputStream is = new ObjectInputStream(fis);
			result = (Game) is.readObject();
			is.close();
		} catch (Exception e) {
			// String.valueOf turns a null exception message into the text "null".
			Log.d("Load Game Exception", String.valueOf(e.getMessage()));
			result = null;
		}

		return result;
	}

	/**
	 * The result of delete is ignored, so if deletion fails the file stays and GameExists keeps
	 * returning true.
	 */
	public static void RemoveGame(Context ctx) {
		File dir = ctx.getFilesDir();
		File[] subFiles = dir.listFiles();

		for (File f : subFiles) {
			if (f.getName().equals(fileName)) {
				f.delete();
			}
		}
	}

	/**
	 * Unlike SaveGame, errors here are dropped without any logging.
	 */
	public static void SaveUserData(Context ctx, User user) {

		try {
			FileOutputStream fos = ctx.openFileOutput(fileNameUser,
					Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(user);
			os.close();
		} catch (Exception ex) {
		}
	}

	/**
	 * Never returns null: a missing, unreadable or mistyped file yields a new User, so first
	 * launch and bad data look the same to callers.
	 */
	public static User LoadUserData(Context ctx) {
		User result = null;

		try (FileInputStream fis = ctx.openFileInput(fileNameUser)) {
			ObjectInputStream is = new ObjectInputStream(fis);
			result = (User) is.readObject();
			is.close();
		} catch (Exception e) {
			result = null;
		}

		if (result == null)
			result = new User();

		return result;
	}

	/**
	 * Uses the same directory scan as GameExists, matched against the user file name.
	 */
	public static boolean UserDataExists(Context ctx) {
		boolean found = false;

		File dir = ctx.getFilesDir();
		File[] subFiles = dir.listFiles();

		for (File f : subFiles) {
			if (f.getName().equals(fileNameUser)) {
				found = true;
				break;
			}
		}
		return found;

	}
}
