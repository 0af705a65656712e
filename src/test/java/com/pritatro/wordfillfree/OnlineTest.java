/*
 * Runs the app's online paths under Robolectric against the local game and puzzle service, using
 * the helpers and fields of AppTestSupport (server, ACCOUNT, waitFor, settle, draw, touch, field).
 * seed writes profiles and scores straight through a fresh GameServiceConnection, so the screens
 * later find them as if other players had made them. The tests share static state through
 * Global.User and the data saved by GameStorageHelper, and one test redirects the client by
 * setting the http.proxyPort system property. Each test waits on asynchronous answers by polling a
 * condition, because service callbacks arrive after the main looper or a background thread has
 * run.
 */
package com.pritatro.wordfillfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritatro.gameservice.client.GameServiceConnection;
import com.pritatro.gameservice.client.GameServiceError;
import com.pritatro.gameservice.client.GameServiceUser;
import com.pritatro.wordfillfree.controls.PuzzleWordControl;
import com.pritatro.wordfillfree.controls.PuzzleWordVisualInfo;
import com.pritatro.wordfillfree.helpers.GameStorageHelper;
import com.pritatro.wordfillfree.helpers.PuzzleCreator;
import com.pritatro.wordfillfree.helpers.WordDictionaryManager;
import com.pritatro.wordfillfree.model.Game;
import com.pritatro.wordfillfree.model.Puzzle;
import com.pritatro.wordfillfree.model.PuzzleWord;
import com.pritatro.wordfillfree.model.User;
import com.pritatro.wp.controls.Notification;
import com.pritatro.wp.controls.Pivot;
import com.pritatro.wp.controls.PivotItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** The online jobs (J5 score, J7, J8, J9, J13) against the stand-in game and puzzle service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class OnlineTest extends AppTestSupport {

    /** Creates a profile (and a score when score >= 0) on the stand-in through the app's client. */
    private void seed(String token, String name, int score) throws InterruptedException {
        // Uses its own client rather than the activity's, and blocks on the done flag after each
        // call because the answers come back asynchronously.
        GameServiceConnection client = new GameServiceConnection();
        GameServiceUser user = new GameServiceUser();
        user.Guid = token;
        user.UserName = name;
        AtomicBoolean done = new AtomicBoolean();
        // Seeding must succeed: any error code other than 0 fails the assertion inside the
        // callback.
        client.CreateUserProfile(user, (u, e) -> {
            assertEquals(0, e.getErrorCode());
            done.set(true);
        });
        waitFor(done::get);
        // A negative score means only the profile is made, as in seed(ACCOUNT, "KnownPlayer", -1).
        if (score < 0)
            return;
        // The flag is cleared so the second wait holds until the score answer arrives instead of
        // passing at once.
        done.set(false);
        // Only completion of the submit is awaited; its error is not checked.
        client.SubmitScore(0, 0, token, score, (s, e) -> done.set(true));
        waitFor(done::get);
    }

    /**
     * Reads the text of column col in the row-th child row; callers start at row 1.
     */
    private static String text(LinearLayout rows, int row, int col) {
        return ((TextView) ((LinearLayout) rows.getChildAt(row)).getChildAt(col)).getText().toString();
    }

    /**
     * The account's profile is seeded without a score so that the startup sign-in finds its name.
     */
    @Test
    public void signInGreetsKnownAccount() throws Exception {
        seed(ACCOUNT, "KnownPlayer", -1);
        // No settling first: the greeting shows for 2.5 s only.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Notification note = activity.findViewById(R.id.notification);
        // Waiting only for the account flag, with no settle, keeps the clock before the greeting's
        // 2.5 s hold ends.
        waitFor(() -> Global.User.isHasPritatroAccount());
        assertEquals(View.VISIBLE, note.getVisibility());
        // The greeting is the welcomeback string, a space, then the profile name; the same name is
        // also put into the profile edit box.
        assertEquals(activity.getString(R.string.welcomeback) + " KnownPlayer", note.getText().toString());
        assertEquals("KnownPlayer", ((EditText) activity.findViewById(R.id.editprofileusername)).getText().toString());
        assertEquals(ACCOUNT, Global.User.getGuid());

        // A second banner during the greeting's hold stays for its own time, then slides back to
        // the layout's margin.
        note.Show("again");
        // Three seconds after the second Show the banner is still up, although the greeting's own
        // hold would have ended by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, note.getVisibility());
        // Two settles let the second hold and the slide back run out.
        settle();
        settle();
        assertEquals(View.GONE, note.getVisibility());
        // The margin is 40 dp in pixels; at this xxhdpi density of 3.0 that is Math.round(40 *
        // 3.0) = 120.
        assertEquals(Math.round(40 * activity.getResources().getDisplayMetrics().density),
                ((RelativeLayout.LayoutParams) note.getLayoutParams()).topMargin);
    }

    /** A slow answer is read on the background thread, not the main one; no answer is no sign-in. */
    @Test
    public void signInReadsTheAnswerOffTheMainThreadAndFailsWithoutOne() throws Exception {
        // Port 0 lets the system pick a free port. The handler sends the headers and the opening
        // of the XML, then holds for 2 s before the rest, so whichever thread reads the answer
        // blocks that long.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {
            // A length of 0 makes the exchange send a chunked body of unknown length, so the
            // client cannot finish reading until the close.
            exchange.sendResponseHeaders(200, 0);
            OutputStream body = exchange.getResponseBody();
            body.write("<?xml version=\"1.0\"?><response>".getBytes(StandardCharsets.UTF_8));
            body.flush();
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // On interrupt the handler returns without sending the rest of the body.
                return;
            }
            body.write("<error code=\"0\" message=\"OK\"/><user guid=\"g\" name=\"SlowPlayer\"/></response>".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        slow.start();
        // Pointing the proxy port at this server sends the new client's requests here.
        System.setProperty("http.proxyPort", String.valueOf(slow.getAddress().getPort()));
        GameServiceConnection client = new GameServiceConnection();
        AtomicReference<GameServiceUser> user = new AtomicReference<>();
        client.AuthenticateUser("slow", (u, e) -> user.set(u));
        long longest = 0;
        // Idles the main looper up to 500 times, about 10 ms apart, and records the longest single
        // idle until the user arrives.
        for (int i = 0; i < 500 && user.get() == null; i++) {
            long start = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idle();
            longest = Math.max(longest, System.nanoTime() - start);
            Thread.sleep(10);
        }
        assertEquals("SlowPlayer", user.get().UserName);
        assertTrue(client.IsAuthenticated());
        // Every idle must stay under 1 s (1_000_000_000 ns); if the main looper read the answer,
        // one idle would last the server's 2 s hold.
        assertTrue("main thread held for " + longest / 1_000_000 + " ms", longest < 1_000_000_000L);

        // With the server stopped and the proxy port still aimed at it, a fresh client's sign-in
        // must end in ERROR_NO_CONNECTION and leave it unauthenticated.
        slow.stop(0);
        GameServiceConnection offline = new GameServiceConnection();
        AtomicReference<GameServiceError> error = new AtomicReference<>();
        offline.AuthenticateUser("slow", (u, e) -> error.set(e));
        waitFor(() -> error.get() != null);
        assertEquals(GameServiceError.ERROR_NO_CONNECTION, error.get().getErrorCode());
        assertFalse(offline.IsAuthenticated());
    }

    /**
     * First start on a device with no account: sign-in answers -110, profile page, create the
     * profile under the fallback identifier (errors first), finish a puzzle, rankings with the
     * player's score and bold row, then rename at once (issue 5).
     */
    @Test
    public void firstStartWithoutAccountProfileScoreRankingsAndRename() throws Exception {
        // Without device accounts, sign-in has no account to offer, so the app takes the
        // no-account path.
        shadowOf(AccountManager.get(app)).removeAllAccounts();
        // A saved game of the app's own making with every slot but one across-word filled.
        WordDictionaryManager.Initialize(app.getAssets());
        Game game = new Game(new User());
        Puzzle puzzle = game.getPuzzle();
        PuzzleWord last = null;
        // Holds back the first across word (X step of 1) and marks every other word solved,
        // leaving exactly one open slot for the drag later.
        for (PuzzleWord w : puzzle.getWords()) {
            if (last == null && w.getDirectionDelta().X == 1)
                last = w;
            else
                puzzle.getSolvedWords().add(w);
        }
        assertNotNull(last);
        // Writes the solved words' letters into the grid before the game is saved.
        puzzle.RebuildGrid();
        GameStorageHelper.SaveGame(app, game);
        // Seeds a profile under TakenName so that trying this name later gets the name-exists
        // error.
        seed("taken", "TakenName", -1);

        ActivityController<MainActivity> main = startMain();
        MainActivity activity = main.get();
        // With no account, the signed-in user ends with an empty guid.
        waitFor(() -> "".equals(Global.User.getGuid()));
        assertFalse(Global.User.isHasPritatroAccount());
        Pivot pivot = activity.findViewById(R.id.pivot);
        PivotItem profilePage = activity.findViewById(R.id.pivotItemProfile);
        // The first run opens on the profile page with its app bar expanded.
        assertSame(profilePage, pivot.getSelectedItem());
        assertTrue(activity.findViewById(R.id.appbarprofile).getLayoutParams().height > 0);

        EditText name = activity.findViewById(R.id.editprofileusername);
        View update = activity.findViewById(R.id.btnupdateprofile);
        TextView error = activity.findViewById(R.id.tvprofileupdateerror);
        TextView message = activity.findViewById(R.id.tvprofileupdatemessage);
        // The update button stays disabled while the name box is empty and is enabled once it
        // holds text.
        assertFalse(update.isEnabled());

        // A five-letter name is rejected with the invalid-name error.
        name.setText("short");
        assertTrue(update.isEnabled());
        update.performClick();
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.profileupdateinvalidusernameerror), error.getText().toString());

        name.setText("TakenName");
        update.performClick();
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.profileupdateexistserror), error.getText().toString());

        // Keyboard Done creates the profile.
        name.setText("PuzzlePlayer");
        // The keyboard's Done action on the name box does what the update button does.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.profileupdated), message.getText().toString());
        assertEquals(View.GONE, error.getVisibility());
        User stored = GameStorageHelper.LoadUserData(app);
        assertEquals("PuzzlePlayer", stored.getUserName());
        // With no account guid, the profile is created and saved under this fixed identifier,
        // flagged as an account, and the pivot moves back to the game page.
        assertEquals("{90611511-6EE5-4CB9-8339-E535B7BCA835}", stored.getGuid());
        assertTrue(stored.isHasPritatroAccount());
        assertSame(activity.findViewById(R.id.pivotItemGame), pivot.getSelectedItem());

        // Continue the saved game and drag the last word from the list onto its slot.
        activity.findViewById(R.id.continuegamebutton).performClick();
        // Robolectric records the started intent instead of launching it, so the test pauses and
        // stops the main activity and builds GameActivity from that intent itself.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        main.pause().stop();
        ActivityController<GameActivity> gameCtrl = Robolectric.buildActivity(GameActivity.class, intent).setup();
        settle();
        GameActivity gameActivity = gameCtrl.get();
        View root = gameActivity.findViewById(R.id.layout);
        // Drawing lays out the game screen so the canvases have sizes and their word positions are
        // known.
        draw(gameActivity);

        View wordCanvas = gameActivity.findViewById(R.id.wordcanvas);
        View letterCanvas = gameActivity.findViewById(R.id.lettercanvas);
        PuzzleWordVisualInfo info = null;
        // Finds the held-back word's entry in the word canvas list by text, then its across slot
        // in the letter canvas list.
        for (PuzzleWordVisualInfo i : AppTestSupport.<List<PuzzleWordVisualInfo>>field(wordCanvas, "wordControlList"))
            if (i.word.getText().equals(last.getText()))
                info = i;
        Rect slot = null;
        for (PuzzleWordControl c : AppTestSupport.<List<PuzzleWordControl>>field(letterCanvas, "wordControlList"))
            if (c.getPuzzleWord().getText().equals(last.getText()) && c.getPuzzleWord().getDirectionDelta().X == 1)
                slot = c.getBounds();
        int[] wl = new int[2], ll = new int[2];
        wordCanvas.getLocationOnScreen(wl);
        letterCanvas.getLocationOnScreen(ll);
        // The word is grabbed at the middle of its box and dropped at the same offset from the
        // slot's top-left, so its box lines up with the slot; a 200 by 40 box is grabbed at (100,
        // 20) and released at slot.left + 100, slot.top + 20.
        float grabX = (info.Right - info.Left) / 2, grabY = (info.Bottom - info.Top) / 2;
        // Touches go to the root view in screen coordinates, built from each canvas's location on
        // screen.
        touch(root, MotionEvent.ACTION_DOWN, wl[0] + info.Left + grabX, wl[1] + info.Top + grabY);
        float dropX = ll[0] + slot.left + grabX, dropY = ll[1] + slot.top + grabY;
        touch(root, MotionEvent.ACTION_MOVE, dropX, dropY);
        // Settling between the move and the release lets the drag's queued work run first.
        settle();
        touch(root, MotionEvent.ACTION_UP, dropX, dropY);
        // Filling the last slot completes the puzzle: the congrats page shows, and its points text
        // equals the user's new total.
        assertEquals(View.VISIBLE, gameActivity.findViewById(R.id.congratspage).getVisibility());
        long total = Global.User.getPuzzlePoints();
        assertTrue(total > 0);
        assertEquals(String.valueOf(total), ((TextView) gameActivity.findViewById(R.id.textViewCongratsPoints)).getText().toString());

        // Back to the hub; other players around the player's total.
        int s = (int) total;
        gameActivity.findViewById(R.id.backtomenubutton).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(gameActivity).getNextStartedActivity().getComponent().getClassName());
        // Mirrors the order of a device return: the game pauses, the main activity restarts and
        // resumes, and only then is the game stopped and destroyed.
        gameCtrl.pause();
        main.restart().start().resume();
        gameCtrl.stop().destroy();
        settle();
        String[] others = {"Alpha001", "Bravo002", "Charlie03", "Delta004", "Echo0005", "Foxtrot06"};
        // Five players rank above the total and one below, so the player ranks 6th; with s = 120
        // the scores are 170, 160, 150, 140, 130, then 120, then 110.
        int[] scores = {s + 50, s + 40, s + 30, s + 20, s + 10, s - 10};
        for (int i = 0; i < others.length; i++)
            seed("other" + i, others[i], scores[i]);
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < 5; i++)
            expected.add(others[i] + "=" + scores[i]);
        expected.add("PuzzlePlayer=" + s);
        expected.add(others[5] + "=" + scores[5]);

        pivot.setSelectedItem(activity.findViewById(R.id.pivotItemRankings));
        LinearLayout top = activity.findViewById(R.id.layoutTopRankings);
        LinearLayout mine = activity.findViewById(R.id.layoutYourRanking);
        // Waits until the first data row of both tables has been filled in.
        waitFor(() -> !text(top, 1, 0).isEmpty() && !text(mine, 1, 0).isEmpty());
        for (int row = 1; row < top.getChildCount(); row++) {
            // Rows past the seven expected players must be blank, which joins to ":=".
            String want = row <= expected.size() ? row + ":" + expected.get(row - 1) : ":=";
            assertEquals(want, text(top, row, 0) + ":" + text(top, row, 1) + "=" + text(top, row, 2));
        }
        // Player ranks 6th: the window starts at row 2 (6 - 4) of the list, i.e. rank 3.
        for (int row = 1; row < mine.getChildCount(); row++) {
            // The first row of the personal table is rank 3, so rank = row + 2. Only rank 6, the
            // player's row 4, uses the bold typeface in all three columns.
            int rank = row + 2;
            String want = rank <= expected.size() ? rank + ":" + expected.get(rank - 1) : ":=";
            assertEquals(want, text(mine, row, 0) + ":" + text(mine, row, 1) + "=" + text(mine, row, 2));
            for (int col = 0; col < 3; col++)
                assertSame("row " + row, rank == 6 ? Global.segoeTypeFaceRealBold : Global.segoeTypeFace,
                        ((TextView) ((LinearLayout) mine.getChildAt(row)).getChildAt(col)).getTypeface());
        }

        // Renaming at once with the update button.
        pivot.setSelectedItem(profilePage);
        // Settles the page change before editing the name.
        settle();
        name.setText("RenamedPlayer");
        update.performClick();
        // Waits until the rename reaches Global.User, then checks the saved data and the return to
        // the game page.
        waitFor(() -> "RenamedPlayer".equals(Global.User.getUserName()));
        assertEquals(View.GONE, error.getVisibility());
        assertEquals("RenamedPlayer", GameStorageHelper.LoadUserData(app).getUserName());
        assertSame(activity.findViewById(R.id.pivotItemGame), pivot.getSelectedItem());
    }

    @Test
    public void puzzleServiceGivesFittingWordsAndEmptyPuzzleWhenDown() {
        // The English list is the reference that every served word must come from.
        WordDictionaryManager.Initialize(app.getAssets());
        List<String> english = WordDictionaryManager.GetWords("EN");
        // Asks for 15 by 15 and 9 by 9 grids; only the larger one must hold more than one word.
        for (int size : new int[] {15, 9}) {
            Puzzle p = PuzzleCreator.getInstance().AskServerToCreate(size, size, "EN");
            if (size == 15)
                assertTrue(p.getWords().size() > 1);
            for (PuzzleWord w : p.getWords()) {
                assertTrue(w.getText(), english.contains(w.getText()));
                double dx = w.getDirectionDelta().X, dy = w.getDirectionDelta().Y;
                // With x + y = 1 and x * y = 0, the only possible steps are (1, 0) and (0, 1).
                assertTrue(dx + dy == 1 && dx * dy == 0);
                assertTrue(w.getStartPoint().X >= 0 && w.getStartPoint().Y >= 0);
                // The end point must also lie inside the grid.
                assertTrue(w.getEndPoint().X < size && w.getEndPoint().Y < size);
                // Each word is marked solved so that the rebuild writes all of them.
                p.getSolvedWords().add(w);
            }
            // Every word reads back from the rebuilt grid: no two words clash in a cell.
            p.RebuildGrid();
            for (PuzzleWord w : p.getWords())
                for (int i = 0; i < w.getText().length(); i++)
                    assertEquals(w.getText().charAt(i), p.getCell((int) (w.getStartPoint().X + i * w.getDirectionDelta().X),
                            (int) (w.getStartPoint().Y + i * w.getDirectionDelta().Y)));
        }

        // With the service stopped, the request still returns a puzzle of the asked width, but
        // with no words.
        server.stop();
        Puzzle down = PuzzleCreator.getInstance().AskServerToCreate(15, 15, "EN");
        assertEquals(0, down.getWords().size());
        assertEquals(15, down.getWidth());
    }
}
