package com.pritatro.wordfillfree.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.pritatro.wordfillfree.model.Point;
import com.pritatro.wordfillfree.model.PuzzleWord;

/**
 * Shows one word across, in a view always sized for 13 blocks.
 */
public class WordFeedbackCanvas extends View {
	private PuzzleWordControl wordControl = null;
	int blockSize = 30;
	private Canvas canvas;

	public WordFeedbackCanvas(Context context) {
		super(context);
		init();
	}

	public WordFeedbackCanvas(Context context, AttributeSet attrs) {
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
		// Always 13 blocks wide, whatever the word's length.
		setMeasuredDimension(13 * blockSize + 1, blockSize + 1);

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
		// Always drawn across, whatever the source word's direction.
		word.setDirectionDelta(new Point(1.0, 0.0));

		wordControl.InitializeWord(word, this.blockSize);
		// Adds one pixel so the closing lines fit.
		wordControl.setBounds(0, 0, word.getText().length() * this.blockSize
				+ 1, blockSize + 1);
		invalidate();
	}

	/**
	 * After the OnDraw is performed actual width will be determined. This is
	 * important in measuring layout when there are applied calculations based
	 * on real width of canvas.
	 * */
	public int GetActualWidth() {
		return wordControl.getBounds().width();
	}

}
