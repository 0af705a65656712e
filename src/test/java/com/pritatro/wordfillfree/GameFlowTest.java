/*
 * Runs the game's journeys through the real activities under Robolectric: starting a new game,
 * continuing a saved one, dragging words onto the grid, and finishing a puzzle. Each test prepares
 * a user and a game with GameStorageHelper and starts MainActivity with startMain. It then follows
 * each started intent through next to build the following activity, and checks both the views and
 * the saved state. The touch helpers read positions from the canvases' private fields and turn
 * them into screen points on the root layout, so drags go through the same listeners as a finger.
 * knownPuzzle supplies a fixed 15x15 layout, so each placement can be checked by its word.
 */
package com.pritatro.wordfillfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pritatro.wordfillfree.controls.PuzzleLetterCanvas;
import com.pritatro.wordfillfree.controls.PuzzleWordCanvas;
import com.pritatro.wordfillfree.controls.PuzzleWordControl;
import com.pritatro.wordfillfree.controls.PuzzleWordVisualInfo;
import com.pritatro.wordfillfree.controls.WordControlCanvas;
import com.pritatro.wordfillfree.controls.WordDragControlCanvas;
import com.pritatro.wordfillfree.helpers.GameStorageHelper;
import com.pritatro.wordfillfree.helpers.WordDictionaryManager;
import com.pritatro.wordfillfree.model.Game;
import com.pritatro.wordfillfree.model.Point;
import com.pritatro.wordfillfree.model.Puzzle;
import com.pritatro.wordfillfree.model.PuzzleDifficulty;
import com.pritatro.wordfillfree.model.PuzzleWord;
import com.pritatro.wordfillfree.model.SolvedPuzzle;
import com.pritatro.wordfillfree.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** J2 new game, J3 continue, J4 play, J5 finish. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class GameFlowTest extends AppTestSupport {

    /**
     * A stale save with 99000 ms is written first, so the test can show that the new game replaces
     * it and starts again at 0.
     */
    @Test
    public void newGameBuildsSavesAndOpensPuzzleOfDifficultyAndWordList() throws Exception {
        User user = new User();
        user.getPreferences().setDifficulty(PuzzleDifficulty.ExtraSmall);
        user.getPreferences().SetLanguage("NL");
        GameStorageHelper.SaveUserData(app, user);
        // The word lists are static, so Initialize returns at once if an earlier test in this
        // process has already loaded them.
        WordDictionaryManager.Initialize(app.getAssets());
        Game stale = new Game(user);
        stale.setGameTime(99_000);
        GameStorageHelper.SaveGame(app, stale);

        MainActivity main = startMain().get();
        main.findViewById(R.id.newgamebutton).performClick();
        // The save is already gone right after the click, before the creation activity even runs.
        assertFalse(GameStorageHelper.GameExists(app));
        GameCreationActivity creation = Robolectric.buildActivity(GameCreationActivity.class,
                next(main, GameCreationActivity.class)).setup().get();
        // The puzzle is built on a background thread; the failed ad load then opens the game.
        waitFor(() -> shadowOf(creation).peekNextStartedActivity() != null);
        Intent play = next(creation, GameActivity.class);
        assertTrue(creation.isFinishing());

        Game saved = GameStorageHelper.LoadGame(app);
        Puzzle puzzle = saved.getPuzzle();
        assertEquals(0, saved.getGameTime());
        // ExtraSmall gives an 11x11 grid, and the storage test also expects a width of 11 for it.
        assertEquals(11, puzzle.getWidth());
        assertEquals(11, puzzle.getHeight());
        assertFalse(puzzle.getWords().isEmpty());
        Set<String> dutch = new HashSet<>(WordDictionaryManager.GetWords("NL"));
        // Every word must come from the Dutch list, and an end point below 11 on both axes keeps
        // it inside the grid.
        for (PuzzleWord w : puzzle.getWords()) {
            assertTrue(w.getText(), dutch.contains(w.getText()));
            assertTrue(w.getText(), w.getEndPoint().X < 11 && w.getEndPoint().Y < 11);
        }

        GameActivity game = Robolectric.buildActivity(GameActivity.class, play).setup().get();
        // The texts are compared in order, so the game activity must hold the very puzzle that was
        // saved.
        assertEquals(texts(puzzle), texts(((Game) field(game, "game")).getPuzzle()));
    }

    @Test
    public void continueShowsOnlyWithSavedGameAndOpensItWithItsTime() throws Exception {
        ActivityController<MainActivity> main = startMain();
        View button = main.get().findViewById(R.id.continuegamebutton);
        // There is no save yet, so the button is hidden; pause and resume below make the hub check
        // storage again.
        assertEquals(View.GONE, button.getVisibility());

        Game saved = new Game(Global.User);
        saved.setGameTime(65_000);
        GameStorageHelper.SaveGame(app, saved);
        main.pause().resume();
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        GameActivity game = Robolectric.buildActivity(GameActivity.class,
                next(main.get(), GameActivity.class)).setup().get();
        assertEquals(texts(saved.getPuzzle()), texts(((Game) field(game, "game")).getPuzzle()));
        // 65000 ms is 65 seconds, which the time view shows as hours, minutes and seconds:
        // 0:01:05.
        assertEquals("0:01:05", text(game, R.id.textViewTime));

        // A save cut short opens a new puzzle instead of failing.
        new FileOutputStream(new File(app.getFilesDir(), "Game.xml")).close();
        button.performClick();
        game = Robolectric.buildActivity(GameActivity.class, next(main.get(), GameActivity.class)).setup().get();
        assertFalse(((Game) field(game, "game")).getPuzzle().getWords().isEmpty());
    }

    @Test
    public void dragPlacesTurnsRefusesAndUnplacesWordsAndPauseSavesGame() throws Exception {
        // The user is new and nothing is solved yet.
        ActivityController<GameActivity> controller = continueGame(new User(), false);
        GameActivity a = controller.get();
        // A positive maxCanvasHeight shows that the word list has been measured.
        assertTrue(((PuzzleWordCanvas) a.findViewById(R.id.wordcanvas)).maxCanvasHeight > 0);
        // This list holds the hint marks on the grid; it is kept live, so the checks below see how
        // it changes.
        List<?> marks = field(a.findViewById(R.id.lettercanvas), "possibilityWordControlList");
        Game game = field(a, "game");

        // HELLO leaves the list across; hints mark slots while it is held; a second finger turns
        // it down, and it then fits the down slot at (0,0).
        grabFromList(a, "HELLO");
        assertFalse(marks.isEmpty());
        // The only slot starting at (0,0) that HELLO fits runs down, so the word has to be turned
        // before it is dropped.
        turn(a);
        dropOn(a, "HELLO");
        assertTrue(marks.isEmpty());
        List<PuzzleWord> solved = game.getPuzzle().getSolvedWords();
        assertEquals(1, solved.size());
        assertEquals("HELLO", solved.get(0).getText());
        // A direction delta with Y of 1 means the word runs down from column 0.
        assertEquals(1.0, solved.get(0).getDirectionDelta().Y, 0);
        assertEquals(0.0, solved.get(0).getStartPoint().X, 0);

        // HOUSE fits the OCEAN slot in length and direction, but HELLO's O lies at (0,4).
        grabFromList(a, "HOUSE");
        dropOn(a, "OCEAN");
        // The count stays at 1, so the drop was refused.
        assertEquals(1, solved.size());

        // Pausing saves the game with its time and stops the clock.
        assertTrue(game.getGameTime() > 65_000);
        controller.pause();
        Game saved = GameStorageHelper.LoadGame(app);
        assertEquals(game.getGameTime(), saved.getGameTime());
        assertEquals("HELLO", saved.getPuzzle().getSolvedWords().get(0).getText());
        // settle lets about two seconds of clock time pass, so an unchanged time shows that the
        // game clock is stopped.
        long time = game.getGameTime();
        settle();
        assertEquals(time, game.getGameTime());

        // Back in the game, HELLO dragged off the grid is unplaced; then HOUSE fits at (0,4).
        controller.resume();
        // The solved list is fetched again from the game held after resume.
        solved = ((Game) field(a, "game")).getPuzzle().getSolvedWords();
        // After resume the list view holds five entries, as many as the puzzle has words.
        assertEquals(5, AppTestSupport.<List<?>>field(a.findViewById(R.id.wordcanvas), "wordControlList").size());
        PuzzleLetterCanvas letters = a.findViewById(R.id.lettercanvas);
        // The bounds are relative to the letter canvas, so the canvas's screen position is added
        // to get a screen point.
        Rect hello = letters.GetSolvedWordControl(solved.get(0)).getBounds();
        int[] grid = onScreen(letters);
        touch(a, MotionEvent.ACTION_DOWN, grid[0] + hello.centerX(), grid[1] + hello.centerY());
        int[] list = onScreen(a.findViewById(R.id.wordcanvas));
        // The drag ends at a point inside the word list view, which takes HELLO off the grid.
        touch(a, MotionEvent.ACTION_MOVE, list[0] + 200, list[1] + 400);
        touch(a, MotionEvent.ACTION_UP, list[0] + 200, list[1] + 400);
        assertTrue(solved.isEmpty());
        assertNull(letters.GetSolvedWordControl(word("HELLO", 0, 0, true)));
        grabFromList(a, "HOUSE");
        dropOn(a, "OCEAN");
        assertEquals(1, solved.size());
        // HOUSE now starts at row 4, the row where OCEAN's slot begins.
        assertEquals(4.0, solved.get(0).getStartPoint().Y, 0);

        // A word of another length or direction asks for a new measure of the drag and word views.
        WordDragControlCanvas drag = a.findViewById(R.id.wordDragControl);
        // Draining the looper carries out any pending layout, so the request flag starts out
        // false.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drag.isLayoutRequested());
        drag.UpdateWord(word("HOUSE", 0, 0, true), 40);
        assertTrue(drag.isLayoutRequested());
        // A fresh view is measured and laid out by hand, which clears its layout request before
        // UpdateWord is called.
        WordControlCanvas single = new WordControlCanvas(a);
        single.measure(0, 0);
        single.layout(0, 0, single.getMeasuredWidth(), single.getMeasuredHeight());
        single.UpdateWord(word("OCEAN", 0, 0, false), 30);
        assertTrue(single.isLayoutRequested());
    }

    /**
     * The user starts with 1000 points, and every word except OCEAN is already solved.
     */
    @Test
    public void fillingLastSlotScoresRecordsAndShowsCongratsPage() throws Exception {
        User user = new User();
        user.setPuzzlePoints(1000);
        // Dropping OCEAN fills the last slot.
        GameActivity a = continueGame(user, true).get();
        grabFromList(a, "OCEAN");
        dropOn(a, "OCEAN");

        // Per word, length^2 x width / 5: three of 5 letters 75, two of 3 letters 27.
        assertEquals(1000 + 3 * 75 + 2 * 27, Global.User.getPuzzlePoints());
        List<SolvedPuzzle> record = field(Global.User, "solvedPuzzles");
        assertEquals(1, record.size());
        Game game = field(a, "game");
        // The record stores the puzzle's width, 15, and its five words.
        assertEquals(15, record.get(0).getSize());
        assertEquals(5, record.get(0).getSolvedWords());
        assertEquals(game.getGameTime(), record.get(0).getDuration());
        assertEquals(View.VISIBLE, a.findViewById(R.id.congratspage).getVisibility());
        // 279 is the score of this puzzle alone, 3 x 75 + 2 x 27, not the user's total of 1279.
        assertEquals("279", text(a, R.id.textViewCongratsPoints));
        // The clock started at 65000 ms and only a few seconds pass in the test, so the time stays
        // within 0:01:0x.
        assertTrue(text(a, R.id.textViewCongratsTime).startsWith("0:01:0"));
        assertEquals(text(a, R.id.textViewTime), text(a, R.id.textViewCongratsTime));
        // The clock must stand still while the congratulations page is shown.
        long time = game.getGameTime();
        settle();
        assertEquals(time, game.getGameTime());

        a.findViewById(R.id.backtomenubutton).performClick();
        next(a, MainActivity.class);
        // Going back to the menu removes the save.
        assertFalse(GameStorageHelper.GameExists(app));
        GameStorageHelper.SaveGame(app, game); // as if saved again, for the other button
        a.findViewById(R.id.anothergamebutton).performClick();
        next(a, GameCreationActivity.class);
        assertFalse(GameStorageHelper.GameExists(app));
    }

    // ---- helpers ----

    private ActivityController<GameActivity> continueGame(User user, boolean allButLast) throws Exception {
        // The user is saved before MainActivity starts, so the app loads this user.
        GameStorageHelper.SaveUserData(app, user);
        WordDictionaryManager.Initialize(app.getAssets());
        Game game = new Game(user);
        // Reflection replaces the puzzle that Game(user) built with the fixed one.
        Field f = Game.class.getDeclaredField("puzzle");
        f.setAccessible(true);
        f.set(game, knownPuzzle(allButLast));
        game.setGameTime(65_000);
        GameStorageHelper.SaveGame(app, game);

        MainActivity main = startMain().get();
        main.findViewById(R.id.continuegamebutton).performClick();
        ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class,
                next(main, GameActivity.class)).setup();
        // Window focus and a first draw come before any touch, since grabFromList reads positions
        // that are only set during drawing.
        c.windowFocusChanged(true);
        draw(c.get());
        return c;
    }

    /** 15x15: HOUSE across and HELLO down from (0,0), OCEAN across from HELLO's O, CAT, DOG. */
    private static Puzzle knownPuzzle(boolean allButLast) {
        Puzzle p = new Puzzle(15, 15);
        p.addWord(word("HOUSE", 0, 0, false));
        p.addWord(word("HELLO", 0, 0, true));
        p.addWord(word("OCEAN", 0, 4, false));
        p.addWord(word("CAT", 6, 8, false));
        p.addWord(word("DOG", 6, 10, false));
        // The solved list is filled directly rather than by dragging, and RebuildGrid runs after
        // those additions.
        if (allButLast) {
            for (PuzzleWord w : p.getWords())
                if (!w.getText().equals("OCEAN"))
                    p.getSolvedWords().add(w);
            p.RebuildGrid();
        }
        return p;
    }

    private static PuzzleWord word(String text, int x, int y, boolean down) {
        // Without a delta set, a word runs across; only down words get (0, 1).
        PuzzleWord w = new PuzzleWord(new Point(x, y), text);
        if (down)
            w.setDirectionDelta(new Point(0, 1));
        return w;
    }

    private static List<String> texts(Puzzle p) {
        List<String> result = new ArrayList<>();
        for (PuzzleWord w : p.getWords())
            result.add(w.getText());
        return result;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent next(Activity from, Class<?> expected) {
        // getNextStartedActivity takes the intent off the queue, so each call checks the next
        // activity that was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static int[] onScreen(View v) {
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        return loc;
    }

    /**
     * A second finger (action 261) turns the held word. Its animation ends, as on a device, in a
     * draw pass; Robolectric's ViewRootImpl draws nothing, so the tree is drawn here frame by
     * frame, the first time before the looper runs (Robolectric's own animation runner then
     * leaves the animation alone instead of clearing it unnoticed).
     */
    private void turn(GameActivity a) {
        // 261 is ACTION_POINTER_DOWN (5) plus pointer index 1 shifted left 8 bits (256), which is
        // a second finger going down.
        touch(a.findViewById(R.id.layout), 261, 0, 0);
        View drag = a.findViewById(R.id.wordDragControl);
        // The loop ends once the animation is cleared, or after 100 frames at most.
        for (int i = 0; i < 100 && drag.getAnimation() != null; i++) {
            draw(a);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** A touch event on the game's root layout at screen point (x, y), then a layout pass. */
    private static void touch(Activity a, int action, int x, int y) {
        touch(a.findViewById(R.id.layout), action, x, y);
        // Idling for 50 ms lets the layout and any posted work that the event caused run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private void grabFromList(GameActivity a, String text) {
        draw(a);
        PuzzleWordCanvas list = a.findViewById(R.id.wordcanvas);
        int[] loc = onScreen(list);
        for (PuzzleWordVisualInfo info : AppTestSupport.<List<PuzzleWordVisualInfo>>field(list, "wordControlList"))
            if (info.word.getText().equals(text)) {
                // This is the centre of the entry's rectangle, moved from list coordinates to
                // screen coordinates.
                touch(a, MotionEvent.ACTION_DOWN, loc[0] + (int) (info.Left + info.Right) / 2,
                        loc[1] + (int) (info.Top + info.Bottom) / 2);
                return;
            }
        throw new AssertionError(text + " not in the word list");
    }

    /** Moves the held word so its corner lies on the corner of the slot of that text, and lets go. */
    private void dropOn(GameActivity a, String slotText) {
        PuzzleLetterCanvas letters = a.findViewById(R.id.lettercanvas);
        // This is where the finger took hold of the word, relative to the word's corner; adding it
        // to the slot's corner puts the two corners on top of each other.
        android.graphics.Point grab = field(a, "dragRelativeStartPoint");
        int[] loc = onScreen(letters);
        for (PuzzleWordControl slot : AppTestSupport.<List<PuzzleWordControl>>field(letters, "wordControlList"))
            if (slot.getPuzzleWord().getText().equals(slotText)) {
                int x = loc[0] + slot.getBounds().left + grab.x;
                int y = loc[1] + slot.getBounds().top + grab.y;
                touch(a, MotionEvent.ACTION_MOVE, x, y);
                touch(a, MotionEvent.ACTION_UP, x, y);
                return;
            }
        throw new AssertionError(slotText + " is no slot");
    }
}
