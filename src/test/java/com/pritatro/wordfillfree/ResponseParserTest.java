/*
 * Tests that ResponseParser reads the service's XML answers into a GameServiceUser or a list of
 * GameServiceScore plus a GameServiceError, and returns the error code from the answer. Each test
 * covers four cases in turn: a success, an error code sent by the service, a null stream, and
 * input that is not a complete service answer. Fresh result objects are made before most cases, so
 * a value left by an earlier parse cannot make a later assertion pass.
 */
package com.pritatro.wordfillfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pritatro.gameservice.client.GameServiceError;
import com.pritatro.gameservice.client.GameServiceScore;
import com.pritatro.gameservice.client.GameServiceUser;
import com.pritatro.gameservice.client.ResponseParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The game service's XML answers as the client reads them: attributes by position. */
@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    /**
     * Adds the XML declaration in front of each body and encodes as UTF-8, so each case parses as
     * a whole document without repeating the header.
     */
    private static InputStream xml(String body) {
        return new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body)
                .getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void profileResponse() {
        GameServiceUser user = new GameServiceUser();
        GameServiceError error = new GameServiceError();
        // Attribute names are not read: the first is the code / guid, the second the message / name.
        assertEquals(0, ResponseParser.ParseProfileRespone(
                xml("<response>\n  <error c=\"0\" m=\"OK\"/>\n  <user a=\"player@gmail.com\" b=\"PuzzlePlayer\"/>\n</response>"),
                user, error));
        assertEquals("OK", error.getMessage());
        assertEquals("player@gmail.com", user.Guid);
        assertEquals("PuzzlePlayer", user.UserName);

        // New objects here, so the null Guid checked below comes from this parse and not from the
        // first one.
        user = new GameServiceUser();
        error = new GameServiceError();
        // The nonzero code is returned as is, and with no user element in the answer the user's
        // Guid stays unset.
        assertEquals(-101, ResponseParser.ParseProfileRespone(
                xml("<response><error code=\"-101\" message=\"Username already exists.\"/></response>"), user, error));
        assertEquals("Username already exists.", error.getMessage());
        assertNull(user.Guid);

        error = new GameServiceError();
        // A null stream gives ERROR_NO_CONNECTION and a fixed message, with no XML read at all.
        assertEquals(GameServiceError.ERROR_NO_CONNECTION, ResponseParser.ParseProfileRespone(null, user, error));
        assertEquals("No connection to the server.", error.getMessage());

        // An answer that is not the service's XML is a failure, not a success with an empty profile.
        error = new GameServiceError();
        assertEquals(GameServiceError.ERROR_UNKNOWN, ResponseParser.ParseProfileRespone(xml("<html>Bad Gateway</html>"), user, error));
    }

    @Test
    public void scoresResponse() {
        List<GameServiceScore> scores = new ArrayList<>();
        GameServiceError error = new GameServiceError();
        // value, ranking, user name, in that order
        assertEquals(0, ResponseParser.ParseScoresResponse(xml("<response><error code=\"0\" message=\"OK\"/>"
                + "<score v=\"900\" r=\"1\" n=\"Alpha001\"/>\n<score v=\"750\" r=\"2\" n=\"Bravo002\"/></response>"),
                scores, error));
        // Both score elements become entries in document order, so index 0 holds the first
        // element's values.
        assertEquals(2, scores.size());
        assertEquals(900, scores.get(0).Value);
        assertEquals(1, scores.get(0).Ranking);
        assertEquals("Alpha001", scores.get(0).UserName);
        assertEquals(750, scores.get(1).Value);
        assertEquals(2, scores.get(1).Ranking);
        assertEquals("Bravo002", scores.get(1).UserName);

        // Emptied so the size checks below count only what the next parses add.
        scores.clear();
        error = new GameServiceError();
        assertEquals(-110, ResponseParser.ParseScoresResponse(
                xml("<response><error code=\"-110\" message=\"User not found.\"/></response>"), scores, error));
        // An answer that carries only an error element adds no scores.
        assertEquals(0, scores.size());

        error = new GameServiceError();
        assertEquals(GameServiceError.ERROR_NO_CONNECTION, ResponseParser.ParseScoresResponse(null, scores, error));
        assertEquals("No connection to the server.", error.getMessage());
        // The list is still empty after a null stream, so this failure adds nothing either.
        assertEquals(0, scores.size());

        // Cut off after the first score: a failure, not a short list.
        error = new GameServiceError();
        assertEquals(GameServiceError.ERROR_UNKNOWN, ResponseParser.ParseScoresResponse(xml("<response><error code=\"0\" "
                + "message=\"OK\"/><score v=\"900\" r=\"1\" n=\"Alpha001\"/><sco"), scores, error));
    }
}
