/*
 * Plays looping background music and short sound effects, all through static state shared by the
 * whole process. initSounds has to run first, because it stores the context and builds a SoundPool
 * with four streams. loadSounds then loads each of the five raw effects once, and playSound turns
 * a SOUND_ constant into the pool's sample id. startMusic creates the looping player from the
 * stored context the first time it runs and afterwards resumes it. stopMusic only pauses, so the
 * next startMusic carries on with the same player.
 */
package com.pritatro.wordfillfree.helpers;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.pritatro.wordfillfree.R;

/**
 * Process-wide sound: the looping music through a MediaPlayer and the short effects through a
 * SoundPool, both from res/raw.
 */
public class SoundController {

	/**
	 * These values are keys into soundIds, not SoundPool sample ids.
	 */
	public static final int SOUND_DOWN = 1;
	public static final int SOUND_UP = 2;
	public static final int SOUND_PLACED = 3;
	public static final int SOUND_ROTATE = 4;
	public static final int SOUND_APPLAUSE = 5;

	private static SoundController instance = null;
	private static Context context;
	private static SoundPool soundPool;
	/**
	 * Maps the SOUND_ constants to the SoundPool's sample ids.
	 */
	private static SparseIntArray soundIds = new SparseIntArray();
	private static MediaPlayer musicPlayer;

	private SoundController() {
	}

	public static synchronized SoundController getInstance() {
		if (instance == null)
			instance = new SoundController();
		return instance;
	}

	public static void initSounds(Context ctx) {
		// The application context is kept so that the static field does not hold on to the
		// activity that was passed in.
		context = ctx.getApplicationContext();
		if (soundPool == null)
			soundPool = new SoundPool.Builder().setMaxStreams(4)
					.setAudioAttributes(new AudioAttributes.Builder()
							.setUsage(AudioAttributes.USAGE_GAME).build())
					.build();
	}

	public static void loadSounds() {
		// This guard makes a repeated call load nothing more; soundPool and context must already
		// be set by initSounds.
		if (soundIds.size() > 0)
			return;
		soundIds.put(SOUND_DOWN, soundPool.load(context, R.raw.sound_down, 1));
		soundIds.put(SOUND_UP, soundPool.load(context, R.raw.sound_up, 1));
		soundIds.put(SOUND_PLACED, soundPool.load(context, R.raw.sound_placed, 1));
		soundIds.put(SOUND_ROTATE, soundPool.load(context, R.raw.sound_rotate, 1));
		soundIds.put(SOUND_APPLAUSE, soundPool.load(context, R.raw.sound_applause, 1));
	}

	public static void startMusic() {
		if (musicPlayer == null) {
			musicPlayer = MediaPlayer.create(context, R.raw.music);
			// MediaPlayer.create returns null when it cannot create the player, and musicPlayer
			// then stays null, so the next call tries again.
			if (musicPlayer == null)
				return;
			musicPlayer.setLooping(true);
		}
		if (!musicPlayer.isPlaying())
			musicPlayer.start();
	}

	public static void stopMusic() {
		if (musicPlayer != null && musicPlayer.isPlaying())
			musicPlayer.pause();
	}

	public static void playSound(int sound) {
		// SparseIntArray.get gives 0 for a key that was never put, such as before loadSounds has
		// run, so the check skips the play call.
		int id = soundIds.get(sound);
		if (id != 0)
			soundPool.play(id, 1f, 1f, 1, 0, 1f);
	}
}
