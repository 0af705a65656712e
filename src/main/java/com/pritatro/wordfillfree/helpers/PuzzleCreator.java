/*
 * Builds word-fill puzzles, either by downloading a word layout as XML from a web service or by
 * placing words from a supplied list. Locally, Create or CreateTitle first fills the length-bucket
 * lists held in fields. A fill loop then picks a word (NewPickWord), looks for a spot at random
 * and then exhaustively, validates it with NewCheckWord and writes it with PlaceWord. The bucket
 * lists and the Random are instance state of one lazily created object, so picking depends on an
 * entry point having filled the lists first.
 */
package com.pritatro.wordfillfree.helpers;

import android.util.Log;

import com.pritatro.wordfillfree.model.Point;
import com.pritatro.wordfillfree.model.Puzzle;
import com.pritatro.wordfillfree.model.PuzzleWord;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PuzzleCreator {
	/**
	 * Direction 0 runs left to right along a row and 1 runs down a column; callers pass Direction
	 * == 0 to PlaceWord as horizontal.
	 */
	private class WordPosition {
		public int X;
		public int Y;
		public int Direction;
	}

	/**
	 * Net failure budget: the main phase ends past 100 net failures and the filler phase runs
	 * until 400.
	 */
	private int ATTEMPTS = 100;
	private int TITLE_ATTEMPTS = 8;

	/**
	 * PlaceWord indexes this: index 0 steps down one row, index 1 steps right one column.
	 */
	private Point directions[] = { new Point(0, 1), new Point(1, 0) };
	/**
	 * The request always asks for a 15 by 15 layout; the language is appended unencoded.
	 */
	private String webServiceUrl = "http://puzzles.example/home/createpuzzle?width=15&height=15&language=";

	private static PuzzleCreator instance = null;

	private PuzzleCreator() {
	}

	/**
	 * Created on first call; later calls return the same object along with its word lists from the
	 * last Create.
	 */
	public static PuzzleCreator getInstance() {
		if (instance == null)
			instance = new PuzzleCreator();

		return instance;
	}

	private Random randomizer = new Random();

	/**
	 * width and height size only the local Puzzle, not the request. Any network or parse failure
	 * is logged, and the puzzle comes back with whatever words were added before it, possibly
	 * none.
	 */
	public Puzzle AskServerToCreate(int width, int height, String language) {
		Puzzle result = new Puzzle(width, height);
		InputStream stream = null;

		try {
			stream = downloadUrl(webServiceUrl + language);

			try {
				ParseXml(stream, result);
			} finally {
				if (stream != null) {
					stream.close();
				}
			}
		} catch (Exception e) {
			String err = Log.getStackTraceString(e);
			Log.d(e.getMessage(), err);
		}

		result.SortWords();

		return result;
	}

	/**
	 * The caller owns the returned stream and must close it, as AskServerToCreate does in its
	 * finally block; HTTP error statuses make getInputStream throw IOException.
	 */
	private InputStream downloadUrl(String urlString) throws IOException {
		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setReadTimeout(10000 /* milliseconds */);
		conn.setConnectTimeout(15000 /* milliseconds */);
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		// Starts the query
		conn.connect();
		return conn.getInputStream();
	}

	/**
	 * Expects a root <puzzle> element. Attributes are read by position, not by name: start x,
	 * start y, x step, y step, text. The outer loop stops at the first END_TAG its own next()
	 * reaches, so every child element must be empty: the inner next() consumes a child's end tag,
	 * and the next END_TAG the outer loop sees is </puzzle>.
	 */
	private void ParseXml(InputStream xmlStream, Puzzle puzzle) {
		try {
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = pullParserFactory.newPullParser();
			parser.setInput(xmlStream, null);
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "puzzle");

			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (name.equals("word")) {

						// A non-numeric value throws NumberFormatException, which no catch here
						// handles, so parsing ends in AskServerToCreate's catch with earlier words
						// kept.
						double sx = Integer.parseInt(parser.getAttributeValue(0));
						double sy = Integer.parseInt(parser.getAttributeValue(1));
						Point startPoint = new Point(sx, sy);

						double dx = Integer.parseInt(parser.getAttributeValue(2));
						double dy = Integer.parseInt(parser.getAttributeValue(3));
						Point directionDelta = new Point(dx, dy);
						
						String text = parser.getAttributeValue(4);
						
						// Out-of-grid words are dropped one by one instead of failing the whole
						// puzzle.
						if (fitsInGrid(puzzle, sx, sy, dx, dy, text)) {
							PuzzleWord w = new PuzzleWord(startPoint, text);
							w.setDirectionDelta(directionDelta);
							puzzle.addWord(w);
						}

					}
					parser.next();
				}
			}

		} catch (IOException ioe) {
			String ex = ioe.getMessage();
			Log.d(ex, String.valueOf(ex));
		} catch (XmlPullParserException xe) {

		}
	}

	/**
	 * Tests only the first and last cells, which suffices for a straight line. Example: "CAT" at
	 * (13,2) with step (1,0) on a 15-wide grid ends at x = 13 + 2 = 15 and is rejected; from
	 * (12,2) it ends at 14 and fits.
	 */
	private static boolean fitsInGrid(Puzzle puzzle, double sx, double sy,
			double dx, double dy, String text) {
		if (text == null)
			return false;
		int last = Math.max(text.length() - 1, 0);
		double ex = sx + dx * last;
		double ey = sy + dy * last;
		return sx >= 0 && sy >= 0 && ex >= 0 && ey >= 0
				&& sx < puzzle.getWidth() && ex < puzzle.getWidth()
				&& sy < puzzle.getHeight() && ey < puzzle.getHeight();
	}

	/**
	 * Reads every line, appends "\n" to each and closes the stream in all cases; on a read error
	 * it returns the text read so far.
	 */
	private static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Written by Create or CreateTitle and read by NewPickWord.
	 */
	List<String> wordList;
	List<String> smallWordList;
	List<String> normalWordList;
	List<String> longWordList;

	
	/**
	 * Copies the word list and makes a new Random on each call. NewPickWord draws with
	 * nextInt(size), which throws on an empty list, so normalWordList and smallWordList (needed by
	 * the filler phase) must not be empty.
	 */
	public Puzzle Create(int width, int height, List<String> words) {
		randomizer = new Random();

		wordList = new ArrayList<String>(words);

		smallWordList = new ArrayList<String>();
		normalWordList = new ArrayList<String>();
		longWordList = new ArrayList<String>();
		// Word positions leave room for the length in both directions, so words are filtered on
		// the shorter side: small 3-4 letters, normal 5..side, long 7..side; a 9-letter word is in
		// both normal and long.
		for (String w : wordList) {
			if (w.length() <= 4 && w.length() >= 3)
				smallWordList.add(w);

			if (w.length() >= 5 && w.length() <= Math.min(width, height))
				normalWordList.add(w);

			if (w.length() >= 7 && w.length() <= Math.min(width, height))
				longWordList.add(w);
		}

		Puzzle puzzle = new Puzzle(width, height);

		NewCreatePuzzle(puzzle, true);
		puzzle.RebuildGrid();

		return puzzle;
	}

	/**
	 * Buckets words the same way as Create but keeps the existing Random.
	 */
	public Puzzle CreateTitle(int width, int height, List<String> words,
			PuzzleWord titleWord1, PuzzleWord titleWord2) {

		wordList = new ArrayList<String>(words);

		smallWordList = new ArrayList<String>();
		normalWordList = new ArrayList<String>();
		longWordList = new ArrayList<String>();
		for (String w : wordList) {
			if (w.length() <= 4 && w.length() >= 3)
				smallWordList.add(w);

			if (w.length() >= 5 && w.length() <= Math.min(width, height))
				normalWordList.add(w);

			if (w.length() >= 7 && w.length() <= Math.min(width, height))
				longWordList.add(w);
		}

		Puzzle puzzle = new Puzzle(width, height);

		NewCreateTitlePuzzle(puzzle, true, titleWord1, titleWord2);
		puzzle.RebuildGrid();

		return puzzle;
	}

	/**
	 * Writes letters without checking bounds or conflicts, so spots must be validated first; title
	 * words are the one exception and are written where given. isHorizontal selects directions[1],
	 * a step of (1,0).
	 */
	private boolean PlaceWord(Puzzle puzzle, PuzzleWord word, Point startPoint,
			boolean isHorizontal) {
		int directionIndex = (isHorizontal) ? 1 : 0;
		// Write the word to the puzzle
		word.setStartPoint(startPoint);
		word.setDirectionDelta(new Point(directions[directionIndex].X,
				directions[directionIndex].Y));

		for (int check = 0; check < word.getText().length(); check++) {
			int x = (int) (startPoint.X + check * directions[directionIndex].X);
			int y = (int) (startPoint.Y + check * directions[directionIndex].Y);

			puzzle.setCell(x, y, word.getText().charAt(check));
		}
		puzzle.addWord(word);

		return true;
	}

	/**
	 * Copies cells in a shuffled order into a new puzzle of the same size, without copying any
	 * words. It records the order in newPointList, which must be empty on entry because entries
	 * are appended and then read from index 0. Example on 2x2 with [(1,0),(0,0),(1,1),(0,1)]:
	 * result (0,0) gets original (1,0), (0,1) gets (0,0), (1,0) gets (1,1), (1,1) gets (0,1).
	 */
	public Puzzle CreateRandomizedPuzzleClone(Puzzle orgPuzzle,
			List<Point> newPointList) {

		Puzzle result = new Puzzle(orgPuzzle.getWidth(), orgPuzzle.getHeight());
		List<Point> pointList = new ArrayList<Point>();
		for (int x = 0; x < orgPuzzle.getWidth(); x++)
			for (int y = 0; y < orgPuzzle.getHeight(); y++)
				pointList.add(new Point(x, y));

		// Draws without replacement, so newPointList becomes a permutation of all cells.
		for (int i = 0; i < orgPuzzle.getWidth() * orgPuzzle.getHeight(); i++)
		{
			int idx = randomizer.nextInt(pointList.size());
			newPointList.add(pointList.get(idx));
			pointList.remove(idx);
		}

		int j = 0;
		for (int x = 0; x < orgPuzzle.getWidth(); x++)
			for (int y = 0; y < orgPuzzle.getHeight(); y++) {
				result.setCell(x, y, orgPuzzle.getCell((int)newPointList.get(j).X,(int)newPointList.get(j).Y));
				pointList.add(new Point(x, y));
				j++;
			}

		return result;
	}

	/**
	 * Redraws with no attempt limit until a word passes. The first word must be longer than five
	 * letters, and no word may contain or be contained in a placed word, which also excludes
	 * duplicates. Until four words exist, non-small picks come from the long list if it is not
	 * empty.
	 */
	private String NewPickWord(Puzzle puzzle, boolean pickSmallWord) {
		String word = "";
		boolean gotTheWord = false;

		while (!gotTheWord) {

			if (pickSmallWord) {
				word = smallWordList.get(randomizer.nextInt(smallWordList.size()));
			}
			else
			{
				if (puzzle.getWords().size() < 4 && longWordList.size() > 0)
					word = longWordList.get(randomizer.nextInt(longWordList.size()));
				else
					word = normalWordList.get(randomizer.nextInt(normalWordList.size()));
			}

			if ( !(puzzle.getWords().size() > 0 || (puzzle.getWords().size() == 0 && word.length() > 5)))
				continue;
			
			// Example: with "STONE" placed, "TONE" fails the first test and "STONES" the second.
			gotTheWord = true;
			for (PuzzleWord pw : puzzle.getWords())
				if (pw.getText().contains(word))
					gotTheWord = false;
			if (gotTheWord)
				for (PuzzleWord pw : puzzle.getWords())
					if (word.contains(pw.getText()))
						gotTheWord = false;
		}
		return word;
	}

	/**
	 * Each cell along the word must be empty or already hold the same letter. The cells just
	 * before and after the word must be empty or off the grid. The spot is accepted only if it
	 * crosses an existing letter or the puzzle has no words yet.
	 */
	private boolean NewCheckWord(Puzzle puzzle, WordPosition wordPosition, String word) {

		boolean found = false;
		boolean intersects = false;

		if (wordPosition.Direction == 0) {

			// Example: "CAT" at (2,5) needs (1,5) and (5,5) empty, and each cell from (2,5) to
			// (4,5) matching or else empty with empty cells above and below.
			if (wordPosition.X != 0
					&& puzzle.getCell(wordPosition.X - 1, wordPosition.Y) != ' ')
				return found;

			for (int i = 0; i < word.length(); i++) {

				char c = puzzle.getCell(wordPosition.X + i, wordPosition.Y);

				if (c != ' ')
					intersects = true;

				if (c != ' ' && c != word.charAt(i))
					return found;
				else if (c == ' ') {
					// Only newly filled cells need empty side neighbours; a crossing cell belongs
					// to a perpendicular word, so it may have neighbours.
					if (    (wordPosition.Y != 0 && puzzle.getCell(wordPosition.X + i, wordPosition.Y - 1) != ' ')
						 || (puzzle.getCell(wordPosition.X + i, wordPosition.Y + 1) != ' '))
						return found;
				}
			}

			if (wordPosition.X + (word.length()) < puzzle.getWidth()
					&& puzzle.getCell(wordPosition.X + (word.length()),
							wordPosition.Y) != ' ')
				return found;
		}
		else {

			// Vertical case: the same rules with rows and columns swapped.
			if (wordPosition.Y != 0
					&& puzzle.getCell(wordPosition.X, wordPosition.Y - 1) != ' ')
				return found;

			for (int i = 0; i < word.length(); i++) {

				char c = puzzle.getCell(wordPosition.X, wordPosition.Y + i);

				if (c != ' ')
					intersects = true;

				if (c != ' ' && c != word.charAt(i))
					return found;
				else if (c == ' ') {
					if (   (wordPosition.X != 0 && puzzle
									.getCell(wordPosition.X - 1, wordPosition.Y + i) != ' ')
					 		|| (puzzle.getCell(wordPosition.X + 1, wordPosition.Y + i) != ' '))
						return found;
				}
			}

			if (wordPosition.Y + (word.length()) < puzzle.getHeight()
					&& puzzle.getCell(wordPosition.X, wordPosition.Y
							+ (word.length())) != ' ')
				return found;
		}

		// A spot that clashes with nothing but crosses nothing is rejected once words exist, so
		// each checked word touches an earlier one.
		if (intersects || puzzle.getWords().size() <= 0)
			found = true;

		return found;
	}

	/**
	 * Tries 500 random spots, then falls back to the exhaustive scan, which may return null.
	 */
	private WordPosition NewFindWordPosition(Puzzle puzzle, String word) {

		// nextInt throws when the word is longer than a side, because the bound becomes zero or
		// negative.
		int maxPosX = puzzle.getWidth() - (word.length());
		int maxPosY = puzzle.getHeight() - (word.length());
		WordPosition wordPosition = new WordPosition();
		for (int j = 0; j < 500; j++) {

			wordPosition.X = randomizer.nextInt(maxPosX + 1);
			wordPosition.Y = randomizer.nextInt(maxPosY + 1);

			// While fewer than three words exist, X and Y are both shifted by width / 5 and then
			// clamped back. Example: width 15 and a 12-letter word give maxPosX 3; X = 2 becomes
			// 5, and since 5 + 12 > 15 it is clamped to 3.
			if (puzzle.getWords().size() < 3 && wordPosition.X < puzzle.getWidth() / 5)
			{
				wordPosition.X = wordPosition.X + puzzle.getWidth() / 5;
			}
			
			if (wordPosition.X + (word.length()) > puzzle.getWidth())
				wordPosition.X = puzzle.getWidth() - (word.length());

			if (puzzle.getWords().size() < 3 && wordPosition.Y < puzzle.getHeight() / 5)
				wordPosition.Y = wordPosition.Y + puzzle.getWidth() / 5;

			if (wordPosition.Y + (word.length()) > puzzle.getHeight())
				wordPosition.Y = puzzle.getHeight() - (word.length());

			wordPosition.Direction = randomizer.nextInt(2);

			if (NewCheckWord(puzzle, wordPosition, word))
				return wordPosition;

		}
		
		wordPosition = NewFindWordPositionTryAll(puzzle, word);

		return wordPosition;
	}

	/**
	 * Scans x, then y, then direction 0 before 1, and returns the first valid spot, so the result
	 * is fixed for a given grid and word.
	 */
	private WordPosition NewFindWordPositionTryAll(Puzzle puzzle, String word) {

		int maxPosX = puzzle.getWidth() - (word.length());
		int maxPosY = puzzle.getHeight() - (word.length());
		WordPosition wordPosition = new WordPosition();
		
		for (int x = 0; x <= maxPosX; x++)
			for (int y = 0; y <= maxPosY; y++)
				for (int d = 0; d <= 1; d++) {
					wordPosition.X = x;
					wordPosition.Y = y;
					wordPosition.Direction = d;

					if (NewCheckWord(puzzle, wordPosition, word))
						return wordPosition;
				}

		return null;
	}

	/**
	 * Places the two title words horizontally and vertically at their own start points, then grows
	 * the puzzle around them as NewCreatePuzzle does but with the TITLE_ATTEMPTS budget. The title
	 * words are added to the solved list only when filler is true.
	 */
	public void NewCreateTitlePuzzle(Puzzle puzzle, boolean filler, PuzzleWord word1,
			PuzzleWord word2)
	{
		int maxFail = TITLE_ATTEMPTS;

		PlaceWord(puzzle, word1, word1.getStartPoint(), true);
		PlaceWord(puzzle, word2, word2.getStartPoint(), false);

		boolean stillGoing = true;
		int failed = 0;
		while (stillGoing) {
			// failed is a net count: it rises each pass and falls back on each success, so only
			// failed placements accumulate.
			failed++;
			String word = NewPickWord(puzzle, false);

			WordPosition wordPosition = NewFindWordPosition(puzzle, word);

			if (wordPosition != null) {

				PuzzleWord puzzleWord = new PuzzleWord(new Point(wordPosition.X,
						wordPosition.Y), word);

				PlaceWord(puzzle, puzzleWord, puzzleWord.getStartPoint(),
						(wordPosition.Direction == 0));
				failed--;
			}

			// The title words already count toward the size test.
			if (failed > maxFail && puzzle.getWords().size() > 0)
				stillGoing = false;

		}

		if (filler) {
			// Continues from the main phase's count, maxFail + 1, so small words get about 3 *
			// maxFail further net failures.
			while (failed < maxFail * 4) {
				failed++;
				String word = NewPickWord(puzzle, true);

				WordPosition wordPosition = NewFindWordPositionTryAll(puzzle, word);

				if (wordPosition != null) {

					PuzzleWord puzzleWord = new PuzzleWord(new Point(wordPosition.X,
							wordPosition.Y), word);

					PlaceWord(puzzle, puzzleWord, puzzleWord.getStartPoint(),
							(wordPosition.Direction == 0));
					failed--;
				}
			}
			
			puzzle.getSolvedWords().add(word1);
			puzzle.getSolvedWords().add(word2);
		}
	}

	/**
	 * Fills an empty puzzle: long or normal words go at random spots until net failures pass
	 * ATTEMPTS. Then, if filler is set, small words go at the first valid scan position until the
	 * count reaches four times ATTEMPTS.
	 */
	private void NewCreatePuzzle(Puzzle puzzle, boolean filler) {
		int maxFail = ATTEMPTS;

		boolean stillGoing = true;
		int failed = 0;
		while (stillGoing) {
			failed++;
			String word = NewPickWord(puzzle, false);

			WordPosition wordPosition = NewFindWordPosition(puzzle, word);

			if (wordPosition != null) {

				PuzzleWord puzzleWord = new PuzzleWord(new Point(wordPosition.X,
						wordPosition.Y), word);

				PlaceWord(puzzle, puzzleWord, puzzleWord.getStartPoint(),
						(wordPosition.Direction == 0));
				failed--;
			}

			if (failed > maxFail && puzzle.getWords().size() > 0)
				stillGoing = false;

		}

		if (filler) {
			while (failed < maxFail * 4) {
				failed++;
				String word = NewPickWord(puzzle, true);

				WordPosition wordPosition = NewFindWordPositionTryAll(puzzle, word);

				if (wordPosition != null) {

					PuzzleWord puzzleWord = new PuzzleWord(new Point(wordPosition.X,
							wordPosition.Y), word);

					PlaceWord(puzzle, puzzleWord, puzzleWord.getStartPoint(),
							(wordPosition.Direction == 0));
					failed--;
				}
			}
		}
	}

}
