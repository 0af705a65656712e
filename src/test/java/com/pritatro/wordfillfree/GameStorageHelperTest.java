/*
 * Checks GameStorageHelper against the files folder of Robolectric's application. A game and a
 * user that are saved and loaded back keep their fields, and removing the game leaves nothing to
 * load. Files that are missing or cannot be parsed give a null game and a default user, not an
 * exception. Robolectric gives each test a fresh application, so every test starts with no files.
 */
package com.pritatro.wordfillfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pritatro.wordfillfree.helpers.GameStorageHelper;
import com.pritatro.wordfillfree.helpers.WordDictionaryManager;
import com.pritatro.wordfillfree.model.Game;
import com.pritatro.wordfillfree.model.PuzzleDifficulty;
import com.pritatro.wordfillfree.model.PuzzleWord;
import com.pritatro.wordfillfree.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/** Saving and loading the game and the user, and what a missing or broken file gives. */
@RunWith(RobolectricTestRunner.class)
public class GameStorageHelperTest {

    /**
     * Each test gets a new application from Robolectric, so GameExists is false at the start of
     * the round trip.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void gameAndUserSurviveARoundTrip() {
        // The dictionary is loaded before a Game is created, because the puzzle's words are read
        // straight afterwards.
        WordDictionaryManager.Initialize(ctx.getAssets());
        User user = new User();
        user.setUserName("Ann");
        user.setGuid("guid-1");
        user.setPuzzlePoints(42);
        user.getPreferences().setDifficulty(PuzzleDifficulty.ExtraSmall);
        user.getPreferences().SetLanguage("DE");
        user.getPreferences().setUseMusic(false);
        Game game = new Game(user);
        game.setGameTime(61000);
        PuzzleWord first = game.getPuzzle().getWords().get(0);
        // One word is marked as solved, so that the solved list is part of the round trip.
        game.getPuzzle().getSolvedWords().add(first);

        assertFalse(GameStorageHelper.GameExists(ctx));
        GameStorageHelper.SaveGame(ctx, game);
        assertTrue(GameStorageHelper.GameExists(ctx));
        Game loaded = GameStorageHelper.LoadGame(ctx);
        assertEquals(61000, loaded.getGameTime());
        assertEquals(11, loaded.getPuzzle().getWidth());
        assertEquals(game.getPuzzle().getWords().size(), loaded.getPuzzle().getWords().size());
        // The words are compared index by index, so their order has to survive as well: text,
        // start point and horizontal direction.
        for (int i = 0; i < game.getPuzzle().getWords().size(); i++) {
            PuzzleWord a = game.getPuzzle().getWords().get(i), b = loaded.getPuzzle().getWords().get(i);
            assertEquals(a.getText(), b.getText());
            assertEquals(a.getStartPoint().X, b.getStartPoint().X, 0);
            assertEquals(a.getStartPoint().Y, b.getStartPoint().Y, 0);
            assertEquals(a.getDirectionDelta().X, b.getDirectionDelta().X, 0);
        }
        assertEquals(first.getText(), loaded.getPuzzle().getSolvedWords().get(0).getText());
        GameStorageHelper.RemoveGame(ctx);
        assertFalse(GameStorageHelper.GameExists(ctx));
        // Once the game is removed, loading it gives null instead of throwing.
        assertNull(GameStorageHelper.LoadGame(ctx));

        GameStorageHelper.SaveUserData(ctx, user);
        assertTrue(GameStorageHelper.UserDataExists(ctx));
        User back = GameStorageHelper.LoadUserData(ctx);
        assertEquals("Ann", back.getUserName());
        assertEquals("guid-1", back.getGuid());
        assertEquals(42, back.getPuzzlePoints());
        assertEquals(PuzzleDifficulty.ExtraSmall, back.getPreferences().getDifficulty());
        assertEquals("DE", back.getPreferences().getLanguage());
        assertFalse(back.getPreferences().isUseMusic());
    }

    @Test
    public void missingOrUnreadableFilesGiveNoGameAndANewUser() throws Exception {
        assertNull(GameStorageHelper.LoadGame(ctx));
        assertNewUser(GameStorageHelper.LoadUserData(ctx));

        // These are the file names the helper uses in the app's files folder, written here with
        // content that is not a saved object.
        for (String name : new String[] { "Game.xml", "User.xml" })
            try (FileOutputStream out = ctx.openFileOutput(name, Context.MODE_PRIVATE)) {
                out.write("<not a serialized object/>".getBytes("UTF-8"));
            }
        assertTrue(GameStorageHelper.GameExists(ctx)); // listed, although it cannot be read
        // The game file is there but cannot be parsed, so loading gives null, as it does for a
        // missing file.
        assertNull(GameStorageHelper.LoadGame(ctx));
        assertNewUser(GameStorageHelper.LoadUserData(ctx));
    }

    private static void assertNewUser(User user) {
        assertNotNull(user);
        assertNull(user.getUserName());
        assertEquals(0, user.getPuzzlePoints());
        // A new user has no name, 0 points and Large difficulty; both fallbacks must give exactly
        // this.
        assertEquals(PuzzleDifficulty.Large, user.getPreferences().getDifficulty());
    }
}
