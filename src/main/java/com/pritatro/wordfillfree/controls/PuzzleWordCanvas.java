package com.pritatro.wordfillfree.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.pritatro.wordfillfree.Global;
import com.pritatro.wordfillfree.model.Puzzle;
import com.pritatro.wordfillfree.model.PuzzleWord;

import java.util.ArrayList;

/**
 * Draws the puzzle's words as left-aligned text that wraps into rows, and stores each word's
 * rectangle in wordControlList for hit testing.
 */
public class PuzzleWordCanvas extends View {
	int screenWidth = 240;
	int blockSize;
	
	private ArrayList<PuzzleWordVisualInfo> wordControlList;
	private Puzzle puzzle;
	Paint lightTextPaint;
	Paint darkTextPaint;
	Rect textRect;
	Rect textRect2;
	private float scale;
	
	int calculatedHeight=0;

	/**
	 * Maximal height for allowed canvas. Font size will be i.e. decreased to be
	 * fit in this height.
	 */
	public int maxCanvasHeight = 0;
	/**
	 * Text size in pixels. onDraw lowers it in 1 px steps, and the lower size stays until
	 * InitializePuzzle sets it again.
	 */
	float textSizePx = 0;
	float textSize = 0;

	public PuzzleWordCanvas(Context context) {
		super(context);
		init();
	}

	public PuzzleWordCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		wordControlList = new ArrayList<PuzzleWordVisualInfo>();
		screenWidth = getResources().getDisplayMetrics().widthPixels;

		lightTextPaint = new Paint();
		lightTextPaint.setColor(Color.WHITE);
		lightTextPaint.setTextAlign(Paint.Align.LEFT);
		lightTextPaint.setAntiAlias(true);

		darkTextPaint = new Paint();
		darkTextPaint.setColor(Color.GRAY);
		darkTextPaint.setTextAlign(Paint.Align.LEFT);
		darkTextPaint.setAntiAlias(true);

		textRect = new Rect();
		textRect2 = new Rect();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		boolean isOk = false;
		boolean firstWord = true;
		

		// Determine space and margins.
		float widthSpace = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 8,
				getResources().getDisplayMetrics());

		float heightSpace = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 8,
				getResources().getDisplayMetrics());

		// Every row uses the bounds of "A" as its height, so words with descenders do not change
		// the row spacing.
		lightTextPaint.getTextBounds("A", 0, 1, textRect2);

		// First calculate dimensions and apply correct measurement if necessary
		int maxCheckCount = 0;

		// Lays out the words without drawing. While the height is over maxCanvasHeight, the text
		// shrinks by 1 px and the layout runs again, for at most 20 passes. A maxCanvasHeight of 0
		// turns shrinking off.
		while (!isOk) {
			firstWord = true;
			float curY = 0;
			float curX = widthSpace / 2;
			float lastY = 0;
			float lastX = 0;
			float lastWidth = 0;

			if (puzzle == null)
				return;

			int index = 0;

			for (PuzzleWord word : puzzle.getWords()) {
				lightTextPaint.getTextBounds(word.getText(), 0, word.getText()
						.length(), textRect);

				// The first word stays at the start position. Every later word goes after the
				// previous one.
				if (firstWord) {
					firstWord = false;

				} else {
					// lastWidth already includes one widthSpace, so words are two spaces apart.
					// With a 16 px space, a word at x 8 with right bound 100 puts the next word at
					// 8 + 116 + 16 = 140.
					curX = lastX + lastWidth + widthSpace;
					curY = lastY;
					float width = textRect.right - textRect.left;
					float height = textRect2.bottom - textRect2.top;

					// Moves to a new row when the word would pass screenWidth. The row step is the
					// height of "A" plus heightSpace.
					if (curX + width > screenWidth) {
						curX = widthSpace / 2;
						curY = curY + height + heightSpace;
					}
				}

				float width = textRect.right + widthSpace;
				// textRect2.top is negative (above the baseline), so this baseline puts the top of
				// capital letters at curY.
				float curYfinal = curY - textRect2.top;
				lastY = curY;
				lastX = curX;
				lastWidth = width;

				Paint textPaint = lightTextPaint;

				if (puzzle.FindSolvedWord(word) != null) {
					textPaint = darkTextPaint;
				}

				// This needs the list built by InitializePuzzle, with entries in the same order as
				// getWords().
				PuzzleWordVisualInfo newWord = wordControlList.get(index);

				newWord.Top = curY;
				// The hit area reaches half a space to the left and past the word on the right, so
				// taps between words still find a word.
				newWord.Left = curX - widthSpace / 2; // Literally use left
														// border rectangular
														// word space
				newWord.Right = curX + width + widthSpace;
				newWord.Bottom = textRect.bottom + curY - textRect.top;
				// Ends as the bottom of the last word, which lies in the lowest row.
				calculatedHeight = (int) newWord.Bottom;

				index++;
			}

			Log.d("WordCanvas:", "maxHeight: " + String.valueOf(maxCanvasHeight) + "  calculated: " + String.valueOf(calculatedHeight));
			maxCheckCount += 1;

			// If font size is to big we will measure again but than with lowere font size.
			if (maxCanvasHeight != 0 && calculatedHeight > maxCanvasHeight && maxCheckCount < 20) {

				// Reduce font size 
				textSizePx -= 1;

				lightTextPaint.setTextSize(textSizePx);
				darkTextPaint.setTextSize(textSizePx);
				lightTextPaint.getTextBounds("A", 0, 1, textRect2);
				
				Log.d("WordCanvas", "textSizePx: " + String.valueOf(textSizePx));
				
				isOk = false;
			} else {
				isOk = true;
			}

		}

		// Now when all is ok perform last drawings etc.
		float curY = 0;
		float curX = widthSpace / 2;
		float lastY = 0;
		float lastX = 0;
		float lastWidth = 0;
		firstWord = true;

		if (puzzle != null) {

			int index = 0;

			for (PuzzleWord word : puzzle.getWords()) {
				lightTextPaint.getTextBounds(word.getText(), 0, word.getText()
						.length(), textRect);

				if (firstWord) {
					firstWord = false;

				} else {
					curX = lastX + lastWidth + widthSpace;
					curY = lastY;
					float width = textRect.right - textRect.left;
					float height = textRect2.bottom - textRect2.top;

					if (curX + width > screenWidth) {
						curX = widthSpace / 2;
						curY = curY + height + heightSpace;
					}
				}

				float width = textRect.right + widthSpace;
				float curYfinal = curY - textRect2.top;
				lastY = curY;
				lastX = curX;
				lastWidth = width;

				// Draw text
				Paint textPaint = lightTextPaint;

				if (puzzle.FindSolvedWord(word) != null) {
					textPaint = darkTextPaint;
				}

				// Solved words are drawn in gray at the baseline worked out above.
				canvas.drawText(word.getText(), curX, curYfinal, textPaint);

				PuzzleWordVisualInfo newWord = wordControlList.get(index);

				newWord.Top = curY;
				newWord.Left = curX - widthSpace / 2; // Literally use left
														// border rectangular
														// word space
				newWord.Right = curX + width + widthSpace;
				newWord.Bottom = textRect.bottom + curY - textRect.top;
				calculatedHeight = (int) newWord.Bottom;

				index++;
			}
		}
	}

	/**
	 * Must be called before the first draw. The base size is 23 dp, or 20 dp for puzzles 15 wide
	 * and 18 dp for 18 wide. It makes one visual info entry per word, and onDraw reads them by
	 * index.
	 */
	public void InitializePuzzle(Puzzle inPuzzle, int width) {
		this.screenWidth = width;

		puzzle = inPuzzle;
		// For example, 1080 / 15 - 1 = 71.
		blockSize = screenWidth / puzzle.getWidth() - 1;
		
		textSize = 23;
		if (puzzle.getWidth() >= 15) {
			textSize = 20;			
		}
		if (puzzle.getWidth() >= 18) {
			textSize = 18;			
		}
		
		scale = getResources().getDisplayMetrics().density;
		// Converts dp to px and rounds: 20 dp at density 2.625 gives 52.5 + 0.5, so 53.
		textSizePx = (int) (textSize * scale + 0.5f);

		lightTextPaint.setTextSize(textSizePx);
		lightTextPaint.setTextAlign(Paint.Align.LEFT);
		lightTextPaint.setTypeface(Global.segoeTypeFace);

		darkTextPaint.setTextSize(textSizePx);
		darkTextPaint.setTextAlign(Paint.Align.LEFT);
		darkTextPaint.setTypeface(Global.segoeTypeFace);

		PuzzleWordVisualInfo newWord;

		wordControlList.clear();
		for (PuzzleWord word : puzzle.getWords()) {
			newWord = new PuzzleWordVisualInfo();
			newWord.word = word;
			wordControlList.add(newWord);
		}

	}

	/***
	 * Return PuzzleWordVisualInfo that is displayed at specified position.
	 * Returns null if is nothing at that position.
	 * 
	 * @param mousePosition
	 * @return PuzzleWordVisualInfo
	 */
	public PuzzleWordVisualInfo GetWordVisualInfoAtPosition(Point mousePosition) {
		PuzzleWordVisualInfo word = null;

		// The first match wins. The vertical test allows 2 px above and below.
		for (PuzzleWordVisualInfo curWord : wordControlList) {

			if (mousePosition.x >= curWord.Left
					&& mousePosition.x <= curWord.Right
					&& mousePosition.y >= curWord.Top - 2.0f
					&& mousePosition.y <= curWord.Bottom + 2.0f) {
				word = curWord;
				return word;
			}

		}

		return word;
	}

	/**
	 * After the OnDraw is performed, actual height will be determined. This is
	 * important in measuring layout when there are applied calculations based
	 * on real height of canvas.
	 * */

	public int GetActualHeight() {
		return calculatedHeight;
	}
}
