package com.pritatro.wordfillfree.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.pritatro.wordfillfree.model.Point;
import com.pritatro.wordfillfree.model.PuzzleWord;

/**
 * Draws a single word that can be laid out horizontally or vertically and
 * notifies a listener when its animation ends.
 * */
public class WordDragControlCanvas extends View {
	private PuzzleWordControl wordControl = null;
	int blockSize = 30;
	private Canvas canvas;
	private OnAnimationFinishedListener afListener=null;

	public WordDragControlCanvas(Context context) {
		super(context);
		init();
	}

	public WordDragControlCanvas(Context context, AttributeSet attrs) {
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

		if (wordControl.getPuzzleWord() != null) {
			// An X of exactly 1.0 means across. Any other delta is measured as a vertical column.
			if (wordControl.getPuzzleWord().getDirectionDelta().X == 1.0) {
				setMeasuredDimension(wordControl.getPuzzleWord().getText().length()
						* blockSize + 1, blockSize + 1);
			} else {
				setMeasuredDimension(
						blockSize + 1, 
						wordControl.getPuzzleWord().getText().length()
								* blockSize + 1);
			}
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

		// The copy keeps the source direction but starts at the origin.
		word.setDirectionDelta(new Point(puzzleWord.getDirectionDelta().X,
				puzzleWord.getDirectionDelta().Y));

		wordControl.InitializeWord(word, this.blockSize);

		UpdateBounds();

		requestLayout();
		invalidate();

	}

	/**
	 * Changes the direction of the copy held by the control, not the word given to UpdateWord. No
	 * invalidate() is issued here, only a new layout for the turned size.
	 */
	public void UpdateWordDirection(Point point) {
		wordControl.getWord().setDirectionDelta(point);
		UpdateBounds();
		requestLayout();
	}

	/**
	 * Same rule as onMeasure: a row or a column of blocks plus one pixel for the closing line.
	 */
	private void UpdateBounds() {

		if (wordControl.getWord().getDirectionDelta().X == 1.0) {
			wordControl.setBounds(0, 0, wordControl.getWord().getText()
					.length() * blockSize + 1, blockSize + 1);
		} else {
			wordControl.setBounds(0, 0, blockSize + 1,
					wordControl.getWord().getText().length() * blockSize + 1);
		}

	}

	/**
	 * After the OnDraw is performed actual width will be determined. This is
	 * important in measuring layout when there are applied calculations based
	 * on real width of canvas.
	 * */
	public int GetActualWidth() {
		return wordControl.getBounds().width();
	}
	
	/**
	 * Tells the listener, if one is set, that the view's animation has ended.
	 */
	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		
		if (this.afListener != null) {
			afListener.onAnimationFinished();
		}
	}
	
	public interface OnAnimationFinishedListener {
		void onAnimationFinished();
	}
	
	/**
	 * Replaces any previous listener. Passing null stops the notices.
	 */
	public void setOnAnimationFinishedListtener(OnAnimationFinishedListener listener) {
		this.afListener = listener;
	}

}
