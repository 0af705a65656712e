/*
 * Shows a single word laid out horizontally. UpdateWord copies the given word's text into a new
 * word at the origin with delta (1,0). It initializes the held PuzzleWordControl, widens its
 * bounds by one pixel, and then requests a new layout and a redraw. onMeasure sizes the view from
 * the same block size, and onDraw hands the canvas to the control.
 */
package com.pritatro.wordfillfree.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.pritatro.wordfillfree.model.Point;
import com.pritatro.wordfillfree.model.PuzzleWord;

public class WordControlCanvas extends View {
	private PuzzleWordControl wordControl = null;
	int blockSize = 30;
	private Canvas canvas;

	public WordControlCanvas(Context context) {
		super(context);
		init();
	}

	public WordControlCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setBlockSize(int size) {
		blockSize = size;
	}

	private void init() {
		setWillNotDraw(false); // call onDraw() even when there are no children

		wordControl = new PuzzleWordControl();
		wordControl.ShowEmpty = false;
	}

	@Override
	protected void onMeasure(int parentWidth, int parentHeight) {
		// With no word yet, the view reserves the width of 13 blocks, so 30 px blocks give 391 ×
		// 31.
		if (wordControl.getPuzzleWord() != null) {
			setMeasuredDimension(wordControl.getPuzzleWord().getText().length()
					* blockSize + 1, blockSize + 1);
		} else {
			setMeasuredDimension(13 * blockSize + 1, blockSize + 1);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		this.canvas = canvas;

		wordControl.draw(canvas);
	}

	public void UpdateWord(PuzzleWord puzzleWord, int blockSize) {
		this.blockSize = blockSize;

		PuzzleWord word = new PuzzleWord(new Point(0.0, 0.0),
				puzzleWord.getText());
		word.setDirectionDelta(new Point(1.0, 0.0));

		wordControl.InitializeWord(word, this.blockSize);
		// InitializeWord set the bounds to length × blockSize by blockSize; the extra pixel makes
		// room for the closing border line.
		wordControl.setBounds(0, 0, word.getText().length() * this.blockSize
				+ 1, blockSize + 1);

		requestLayout();
		invalidate();

	}

	/**
	 * After the OnDraw is performed actual width will be determined. This is
	 * important in measuring layout when there are applied calculations based
	 * on real width of canvas.
	 * */
	public int GetActualWidth() {
		// Reads the control's bounds, so it returns 0 until UpdateWord has set them.
		return wordControl.getBounds().width();
	}

}
