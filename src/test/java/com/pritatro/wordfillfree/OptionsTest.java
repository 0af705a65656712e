package com.pritatro.wordfillfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pritatro.wordfillfree.model.Preferences;
import com.pritatro.wordfillfree.model.PuzzleDifficulty;
import com.pritatro.wp.controls.ListBox;
import com.pritatro.wp.controls.Slider;
import com.pritatro.wp.controls.ToggleSwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** J6: the options page's controls change the preferences and texts, which survive a restart. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // shares the sandbox with SoundTest
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class OptionsTest extends AppTestSupport {

    @Test
    public void optionsChangePreferencesAndTextsAndSurviveARestart() {
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = showOptions(controller.get());
        assertTexts(main, R.string.puzzleSize16, R.string.showhintson, R.string.musicon, R.string.sfxon);

        // Difficulty 3 of 0..4: a tap right of the mark steps up, a drag of the mark moves 3 steps down.
        Slider slider = main.findViewById(R.id.sliderPuzzleDifficulty);
        int step = slider.getWidth() / 4;
        tap(slider, slider.getWidth() - 2, 10);
        assertEquals(PuzzleDifficulty.ExtraLarge, prefs().getDifficulty());
        assertText(main, R.id.tvPuzzleDifficulty, R.string.puzzleSize18);
        touchInside(slider, MotionEvent.ACTION_DOWN, 4 * step - 2, 10);
        touchInside(slider, MotionEvent.ACTION_MOVE, step - 2, 10);
        touchInside(slider, MotionEvent.ACTION_UP, step - 2, 10);
        assertEquals(PuzzleDifficulty.Small, prefs().getDifficulty());

        // The switches are on: a tap left of the knob turns each off.
        for (int id : new int[] { R.id.toggleShowHints, R.id.toggleMusic, R.id.toggleSFX })
            tap(main.findViewById(id), 2, 10);
        ListBox wordList = main.findViewById(R.id.lbWordList);
        View deutsch = wordList.getChildAt(2);
        tap(wordList, deutsch.getLeft() + deutsch.getWidth() / 2, deutsch.getTop() + deutsch.getHeight() / 2);
        settle();
        assertStored(main);

        controller.pause().stop().destroy();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertStored(again);
        assertEquals(1, (int) field(again.findViewById(R.id.sliderPuzzleDifficulty), "value"));
        for (int id : new int[] { R.id.toggleShowHints, R.id.toggleMusic, R.id.toggleSFX })
            assertEquals(0, (int) field(again.findViewById(id), "value"));
    }

    /** Issue 22: controls at an offset in their parent draw and answer touches in their own place. */
    @Test
    public void controlsAtAnOffsetDrawAndAnswerInPlace() {
        MainActivity main = startMain().get();
        Slider slider = main.findViewById(R.id.sliderPuzzleDifficulty);
        ToggleSwitchButton music = main.findViewById(R.id.toggleMusic);
        ((View) slider.getParent()).setPadding(100, 0, 0, 0);
        ((View) music.getParent()).setPadding(100, 0, 0, 0);
        showOptions(main);
        int[] at = new int[2];
        slider.getLocationInWindow(at);
        int y = at[1] + slider.getHeight() / 2, step = slider.getWidth() / 4;
        assertEquals(0xFF1BA1E2, draw(main).getPixel(at[0] + 2, y));
        tap(slider, 3 * step - 60, 10); // just left of the mark: one step down
        assertEquals(PuzzleDifficulty.Medium, prefs().getDifficulty());
        touchInside(slider, MotionEvent.ACTION_DOWN, 2 * step + 2, 10);
        touchInside(slider, MotionEvent.ACTION_MOVE, 2, 10);
        touchInside(slider, MotionEvent.ACTION_UP, 2, 10);
        assertEquals(PuzzleDifficulty.ExtraSmall, prefs().getDifficulty());
        slider.SlideTo(4); // after a draw: the bar fills to its end
        assertEquals(0xFF1BA1E2, draw(main).getPixel(at[0] + slider.getWidth() - 30, y));

        // The music switch is on: a tap on its knob leaves it on.
        tap(music, (int) field(music, "sliderPosition") + 5, 10);
        settle();
        assertTrue(prefs().isUseMusic());
        // A tap beyond the knob of a switch that is on changes nothing and tells no one.
        ToggleSwitchButton hints = main.findViewById(R.id.toggleShowHints);
        List<Boolean> told = new ArrayList<>();
        hints.setOnCheckedChangedListener(told::add);
        tap(hints, hints.getWidth() - 2, 10);
        settle();
        assertEquals(List.of(), told);
    }

    private void assertStored(MainActivity main) {
        Preferences p = prefs();
        assertEquals(PuzzleDifficulty.Small, p.getDifficulty());
        assertFalse(p.isShowHints() || p.isUseMusic() || p.isUseSoundFX());
        assertEquals("DE", p.getLanguage());
        assertTexts(main, R.string.puzzleSize13, R.string.showhintsoff, R.string.musicoff, R.string.sfxoff);
        ListBox wordList = main.findViewById(R.id.lbWordList);
        assertEquals("DE", wordList.getSelectedItem());
        assertEquals(GlobalSystem.colorAccent, ((TextView) wordList.getChildAt(2)).getCurrentTextColor());
    }

    private static Preferences prefs() {
        return Global.User.getPreferences();
    }

    private static void assertTexts(MainActivity main, int size, int hints, int music, int sfx) {
        assertText(main, R.id.tvPuzzleDifficulty, size);
        assertText(main, R.id.tvShowHints, hints);
        assertText(main, R.id.tvMusic, music);
        assertText(main, R.id.tvSFX, sfx);
    }

    private static void assertText(MainActivity main, int viewId, int stringId) {
        assertEquals(main.getString(stringId), ((TextView) main.findViewById(viewId)).getText().toString());
    }

    /** Opens the options page from the menu and draws the screen, which places the slider's mark. */
    static MainActivity showOptions(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        settle();
        draw(main);
        return main;
    }

    static void tap(View v, int x, int y) {
        touchInside(v, MotionEvent.ACTION_DOWN, x, y);
        touchInside(v, MotionEvent.ACTION_UP, x, y);
    }

    /** Sends a touch at (x, y) inside v. */
    static void touchInside(View v, int action, int x, int y) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        touch(v, action, at[0] + x, at[1] + y);
    }
}
