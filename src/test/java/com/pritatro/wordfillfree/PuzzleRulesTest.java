/*
 * Checks the puzzle rules locally, without the network. It covers slot matching and crossing
 * letters in Puzzle, the layouts built by PuzzleCreator from the dictionary assets, the drop
 * target that PuzzleLetterCanvas picks, and how difficulty maps to grid size. word builds a
 * PuzzleWord with an explicit direction. assertValidLayout marks every word solved, rebuilds the
 * grid and checks the spacing around each word, using coveredAcross and cell, which treat cells
 * outside the grid as blank.
 */
package com.pritatro.wordfillfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pritatro.wordfillfree.controls.PuzzleLetterCanvas;
import com.pritatro.wordfillfree.helpers.PuzzleCreator;
import com.pritatro.wordfillfree.helpers.WordDictionaryManager;
import com.pritatro.wordfillfree.model.Point;
import com.pritatro.wordfillfree.model.Preferences;
import com.pritatro.wordfillfree.model.Puzzle;
import com.pritatro.wordfillfree.model.PuzzleDifficulty;
import com.pritatro.wordfillfree.model.PuzzleWord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The model's placement rules, the puzzle creators, the drop-target pick and the grid sizes. */
@RunWith(RobolectricTestRunner.class)
public class PuzzleRulesTest {

    /**
     * Direction deltas as x and y steps per letter.
     */
    private static final Point ACROSS = new Point(1, 0), DOWN = new Point(0, 1);

    @Test
    public void placementFollowsSlotsAndCrossingLetters() {
        Puzzle p = new Puzzle(5, 5);
        PuzzleWord cat = word("CAT", 0, 1, ACROSS), bad = word("BAD", 1, 0, DOWN); // cross at (1,1)
        // Adding words defines slots only; cells stay blank until solved words are rebuilt into
        // the grid.
        p.addWord(cat);
        p.addWord(bad);

        // A slot needs the same start, direction and length; its own text is not compared.
        assertTrue(p.CanPlaceAt(new Point(0, 1), word("HAT", 0, 0, ACROSS)));
        // A longer text, a DOWN direction or a start at (1, 1) each fail to match CAT's slot.
        assertFalse(p.CanPlaceAt(new Point(0, 1), word("HATS", 0, 0, ACROSS)));
        assertFalse(p.CanPlaceAt(new Point(0, 1), word("HAT", 0, 0, DOWN)));
        assertFalse(p.CanPlaceAt(new Point(1, 1), word("HAT", 0, 0, ACROSS)));

        // Once BAD is solved, (1, 1) holds its 'A'. HAT matches there at index 1, while HOT puts
        // an 'O' on it and is refused.
        p.getSolvedWords().add(word("BAD", 1, 0, DOWN));
        p.RebuildGrid();
        assertEquals('A', p.getCell(1, 1));
        assertTrue(p.CanPlaceAt(new Point(0, 1), word("HAT", 0, 0, ACROSS)));
        assertFalse(p.CanPlaceAt(new Point(0, 1), word("HOT", 0, 0, ACROSS)));

        // A fitting but wrong word fills the slot without counting as correct.
        p.getSolvedWords().add(word("HAT", 0, 1, ACROSS));
        // The solved list holds BAD and HAT. Only BAD counts until index 1 is replaced by CAT, and
        // then both count in solved order.
        assertEquals(Arrays.asList(bad), p.GetCorrectWords());
        p.getSolvedWords().set(1, word("CAT", 0, 1, ACROSS));
        assertEquals(Arrays.asList(bad, cat), p.GetCorrectWords());

        // Rebuilding after a word leaves clears its letters but keeps those of the others.
        p.getSolvedWords().remove(0);
        p.RebuildGrid();
        // (1, 0) held BAD's 'B' and is now blank, while CAT's letters at (0, 1) and (1, 1) remain.
        assertEquals(' ', p.getCell(1, 0));
        assertEquals('A', p.getCell(1, 1));
        assertEquals('C', p.getCell(0, 1));
    }

    @Test
    public void createBuildsAnEmptyGridOfValidCrossingWords() {
        WordDictionaryManager.Initialize(RuntimeEnvironment.getApplication().getAssets());
        List<String> list = WordDictionaryManager.GetWords("EN");
        Set<String> known = upper(list);
        // The created 18 by 18 puzzle must have an all-blank grid, a first word longer than five
        // letters, only dictionary words, and no word containing another's text.
        Puzzle p = PuzzleCreator.getInstance().Create(18, 18, list);
        assertEquals(18, p.getWidth());
        for (int x = 0; x < 18; x++)
            for (int y = 0; y < 18; y++)
                assertEquals("the player starts with an empty grid", ' ', p.getCell(x, y));
        List<PuzzleWord> words = p.getWords();
        assertTrue(words.size() > 1);
        assertTrue(words.get(0).getText().length() > 5);
        for (PuzzleWord a : words) {
            assertTrue(a.getText(), known.contains(a.getText()));
            for (PuzzleWord b : words)
                assertTrue(a == b || !a.getText().contains(b.getText()));
        }
        assertEquals("words crossing no other", 0, assertValidLayout(p));

        // Wider than high: no word is longer than the shorter side, so each has a place.
        assertValidLayout(PuzzleCreator.getInstance().Create(15, 6, list));
    }

    @Test
    public void createTitleKeepsTheTitleWordsAndFillsWithSmallWords() {
        WordDictionaryManager.Initialize(RuntimeEnvironment.getApplication().getAssets());
        List<String> small = WordDictionaryManager.GetSmallWords("EN");
        // CreateTitle must keep these two objects as the first two words, already solved. WORD
        // runs across from (2, 2) and FILL runs down from (7, 1), so FILL's 'L' ends at (7, 1 + 3)
        // = (7, 4).
        PuzzleWord word = new PuzzleWord(new Point(2, 2), "WORD"), fill = new PuzzleWord(new Point(7, 1), "FILL");
        Puzzle p = PuzzleCreator.getInstance().CreateTitle(13, 8, small, word, fill);

        assertSame(word, p.getWords().get(0));
        assertSame(fill, p.getWords().get(1));
        assertEquals(Arrays.asList(word, fill), p.getSolvedWords());
        assertPoint(2, 2, word.getStartPoint());
        assertPoint(1, 0, word.getDirectionDelta());
        assertPoint(7, 1, fill.getStartPoint());
        assertPoint(0, 1, fill.getDirectionDelta());
        assertEquals('W', p.getCell(2, 2));
        assertEquals('L', p.getCell(7, 4));
        assertTrue(p.getWords().size() > 2);
        Set<String> known = upper(small);
        // The words after the two title words come from the small-word list.
        for (PuzzleWord w : p.getWords().subList(2, p.getWords().size()))
            assertTrue(w.getText(), known.contains(w.getText()));
        assertValidLayout(p);
    }

    @Test
    public void dropTargetIsTheSlotOfTheDirectionWithTheLargestOverlap() {
        Puzzle p = new Puzzle(10, 10);
        PuzzleWord row2 = word("KLMNO", 0, 2, ACROSS), row0 = word("ABCDE", 0, 0, ACROSS), col1 = word("PQRST", 1, 0, DOWN);
        p.addWord(row2); // added first, so a first-overlap pick would take it
        p.addWord(row0);
        p.addWord(col1);
        PuzzleLetterCanvas canvas = new PuzzleLetterCanvas(RuntimeEnvironment.getApplication());
        canvas.InitializePuzzle(p, 110); // blocks of 10 px: row0 is y 0..10, row2 y 20..30, col1 x 10..20

        // The region's y range of 5..24 overlaps row0 (0..10) by 5 px and row2 (20..30) by 4 px,
        // so row0 wins even though row2 was added first.
        assertSame(row0, canvas.GetWordAtRegionInDirection(new Point(0, 5), new Point(50, 24), ACROSS).getPuzzleWord());
        // A y range of 16..35 misses row0 and overlaps row2 by 10 px.
        assertSame(row2, canvas.GetWordAtRegionInDirection(new Point(0, 16), new Point(50, 35), ACROSS).getPuzzleWord());
        // For DOWN only col1 is a candidate, and x 0..50 covers its 10..20.
        assertSame(col1, canvas.GetWordAtRegionInDirection(new Point(0, 5), new Point(50, 24), DOWN).getPuzzleWord());
        // The region lies below row2, which ends at y 30, so no across slot is hit; the last
        // region lies away from every slot.
        assertNull(canvas.GetWordAtRegionInDirection(new Point(12, 35), new Point(18, 45), ACROSS));
        assertNull(canvas.GetWordAtRegionInDirection(new Point(70, 70), new Point(90, 90), DOWN));
    }

    @Test
    public void puzzleSizeFollowsDifficulty() {
        // Sizes by PuzzleDifficulty ordinal, in the order of values().
        int[] sizes = { 11, 13, 15, 16, 18 };
        Preferences prefs = new Preferences();
        for (PuzzleDifficulty d : PuzzleDifficulty.values()) {
            prefs.setDifficulty(d);
            assertEquals(d.name(), sizes[d.ordinal()], prefs.getPuzzleSize());
        }
    }

    /**
     * Writes every word into the grid and checks: each fits and reads back (crossings agree), the
     * cells before and after it are empty, and each letter not shared with a crossing word has
     * empty neighbours across the word. Returns how many words cross no other word.
     */
    private static int assertValidLayout(Puzzle p) {
        // Replaces the solved list with every word so the rebuilt grid shows the whole layout;
        // this changes p for the caller.
        p.getSolvedWords().clear();
        p.getSolvedWords().addAll(p.getWords());
        p.RebuildGrid();
        int lonely = 0;
        for (PuzzleWord w : p.getWords()) {
            int dx = (int) w.getDirectionDelta().X, dy = (int) w.getDirectionDelta().Y;
            int x0 = (int) w.getStartPoint().X, y0 = (int) w.getStartPoint().Y, n = w.getText().length();
            String at = w.getText() + " at " + x0 + "," + y0;
            // The last letter sits at start + step * (n - 1) and must fall inside the grid.
            assertTrue(at, x0 >= 0 && y0 >= 0 && x0 + dx * (n - 1) < p.getWidth() && y0 + dy * (n - 1) < p.getHeight());
            // Cells just before the first letter and just after the last must be blank; cells
            // outside the grid count as blank.
            assertEquals(at, ' ', cell(p, x0 - dx, y0 - dy));
            assertEquals(at, ' ', cell(p, x0 + dx * n, y0 + dy * n));
            boolean crosses = false;
            for (int i = 0; i < n; i++) {
                int x = x0 + dx * i, y = y0 + dy * i;
                assertEquals(at, w.getText().charAt(i), p.getCell(x, y));
                // The step is passed swapped to look for a word running across this one. If none
                // covers the cell, both side neighbours must be blank: for an across word at (x,
                // y) these are (x, y - 1) and (x, y + 1).
                if (coveredAcross(p, x, y, dy, dx)) {
                    crosses = true;
                } else {
                    assertEquals(at, ' ', cell(p, x - dy, y - dx));
                    assertEquals(at, ' ', cell(p, x + dy, y + dx));
                }
            }
            if (!crosses)
                lonely++;
        }
        return lonely;
    }

    private static boolean coveredAcross(Puzzle p, int x, int y, int dx, int dy) {
        // A word covers (x, y) if it has this step and the point lies between its start and end on
        // both axes.
        for (PuzzleWord w : p.getWords())
            if (w.getDirectionDelta().X == dx && w.getDirectionDelta().Y == dy
                    && w.getStartPoint().X <= x && x <= w.getEndPoint().X
                    && w.getStartPoint().Y <= y && y <= w.getEndPoint().Y)
                return true;
        return false;
    }

    private static char cell(Puzzle p, int x, int y) {
        // Cells outside the grid read as blank.
        return x < 0 || y < 0 || x >= p.getWidth() || y >= p.getHeight() ? ' ' : p.getCell(x, y);
    }

    private static PuzzleWord word(String text, int x, int y, Point direction) {
        PuzzleWord w = new PuzzleWord(new Point(x, y), text);
        w.setDirectionDelta(direction);
        return w;
    }

    private static void assertPoint(double x, double y, Point p) {
        assertTrue(p.X == x && p.Y == y);
    }

    /**
     * Upper-cases each dictionary word so that membership checks compare against the puzzle text
     * in upper case.
     */
    private static Set<String> upper(List<String> words) {
        Set<String> set = new HashSet<String>();
        for (String s : words)
            set.add(s.toUpperCase());
        return set;
    }
}
