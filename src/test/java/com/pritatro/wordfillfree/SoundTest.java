/*
 * Robolectric tests that drive the real activities and check the app's sounds. The first follows
 * the shared music player through the options switch and through pauses, where the task reported
 * on top and whether the activity is finishing decide if the music stops. The second loads a saved
 * game, drags the first word of the word list and checks which resources the sound pool played,
 * first with sound effects on and then with them off. The private helpers build the touch sequence
 * for the drag and the fake task list.
 */
package com.pritatro.wordfillfree;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;

import com.pritatro.wordfillfree.controls.PuzzleWordCanvas;
import com.pritatro.wordfillfree.controls.PuzzleWordVisualInfo;
import com.pritatro.wordfillfree.helpers.GameStorageHelper;
import com.pritatro.wordfillfree.helpers.SoundController;
import com.pritatro.wordfillfree.helpers.WordDictionaryManager;
import com.pritatro.wordfillfree.model.Game;
import com.pritatro.wordfillfree.model.User;
import com.pritatro.wp.controls.ToggleSwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.Collections;
import java.util.List;

/** J12: the hub's music and the game's sound effects. */
/** Native graphics: the word list measures its words' rectangles with real text sizes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class SoundTest extends AppTestSupport {

    @Test
    public void musicFollowsTheSwitchAndStopsWhenTheAppLeavesOrFinishes() {
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = OptionsTest.showOptions(controller.get());
        // Read from SoundController's musicPlayer field, so the checks watch the same player the
        // controller starts and stops.
        MediaPlayer music = field(SoundController.class, "musicPlayer");
        assertTrue(music.isPlaying());

        ToggleSwitchButton musicSwitch = main.findViewById(R.id.toggleMusic);
        // A tap 2 px in from the switch's left edge should stop the music, and the tap 2 px in
        // from its right edge below should start it again.
        OptionsTest.tap(musicSwitch, 2, 10);
        settle();
        assertFalse(music.isPlaying());
        OptionsTest.tap(musicSwitch, musicSwitch.getWidth() - 2, 10);
        settle();
        assertTrue(music.isPlaying());

        // The shadow's task list decides which package reads as the top task when the activity
        // pauses.
        ShadowActivityManager tasks = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        tasks.setTasks(topTask(app.getPackageName())); // one of the app's own screens comes in front
        // With one of the app's own packages on top, pausing keeps the music going.
        controller.pause();
        assertTrue(music.isPlaying());
        controller.resume();
        // With another package on top, the same pause stops the music, and resuming starts it
        // again.
        tasks.setTasks(topTask("com.example.other"));
        controller.pause();
        assertFalse(music.isPlaying());
        controller.resume();
        assertTrue(music.isPlaying());
        // The app's own package is on top again, but the activity is finishing, so this pause
        // still stops the music.
        tasks.setTasks(topTask(app.getPackageName()));
        main.finish();
        controller.pause();
        assertFalse(music.isPlaying());
    }

    @Test
    public void pickUpAndDropPlayTheirEffectsOnlyWithSoundEffectsOn() {
        // The dictionary is loaded and a new game is saved, so the continue button has a game to
        // open.
        WordDictionaryManager.Initialize(app.getAssets());
        GameStorageHelper.SaveGame(app, new Game(new User()));
        MainActivity main = startMain().get();
        main.findViewById(R.id.continuegamebutton).performClick();
        // Built from the intent the main activity started, so the game screen gets the same extras
        // it would get in the app.
        GameActivity game = Robolectric.buildActivity(GameActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Drawn first, so the word list has measured rectangles before they are used as touch
        // points.
        draw(game);
        // The shadow records each resource the pool plays, so the checks can see which effects
        // ran.
        ShadowSoundPool pool = shadowOf((SoundPool) field(SoundController.class, "soundPool"));

        // Dropped 100 px below its start, over the word list and not the grid, so pick-up and drop
        // sounds play, the placement sound does not, and no word counts as solved.
        pickUpAndDropOffTheGrid(game);
        assertTrue(pool.wasResourcePlayed(R.raw.sound_down));
        assertTrue(pool.wasResourcePlayed(R.raw.sound_up));
        assertFalse(pool.wasResourcePlayed(R.raw.sound_placed));
        assertTrue(((Game) field(game, "game")).getPuzzle().getSolvedWords().isEmpty());

        // Cleared, so the checks below see only what the second drag plays.
        pool.clearPlayed();
        // With the effects preference off, the same drag is expected to play neither sound.
        Global.User.getPreferences().setUseSoundFX(false);
        pickUpAndDropOffTheGrid(game);
        assertFalse(pool.wasResourcePlayed(R.raw.sound_down));
        assertFalse(pool.wasResourcePlayed(R.raw.sound_up));
    }

    /** Touches the first word of the list, drags it down over the list and lets go. */
    private static void pickUpAndDropOffTheGrid(GameActivity game) {
        PuzzleWordCanvas wordList = game.findViewById(R.id.wordcanvas);
        List<PuzzleWordVisualInfo> words = field(wordList, "wordControlList");
        PuzzleWordVisualInfo word = words.get(0);
        int[] at = new int[2];
        wordList.getLocationOnScreen(at);
        // The centre of the word's rectangle is shifted by the canvas's screen position; a word
        // from Left 10 to Right 90 on a canvas at x 0 gives x 50.
        int x = at[0] + (int) ((word.Left + word.Right) / 2);
        int y = at[1] + (int) ((word.Top + word.Bottom) / 2);
        send(game, MotionEvent.ACTION_DOWN, x, y);
        send(game, MotionEvent.ACTION_MOVE, x, y + 100);
        send(game, MotionEvent.ACTION_UP, x, y + 100);
    }

    private static void send(GameActivity game, int action, int x, int y) {
        // Events go to the root layout, so they use screen coordinates, and idling the main looper
        // runs posted work before the next event.
        touch(game.findViewById(R.id.layout), action, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<ActivityManager.RunningTaskInfo> topTask(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // Only topActivity is set, because the pause checks look only at the package of the task
        // on top.
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        return Collections.singletonList(task);
    }
}
