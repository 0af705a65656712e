/*
 * Draws one puzzle word as a row or column of square blocks, with one letter per block, separator
 * lines and two long borders. InitializeWord must run before draw. It sets the block size and text
 * size, and it sets the bounds from the word's start point and direction delta. draw then steps
 * from the top-left of the bounds by dx and dy once per letter. The block math assumes a delta of
 * (1,0) or (0,1). ShowEmpty and ForceText, set by the owner, choose the paints and decide whether
 * letters are drawn.
 */
package com.pritatro.wordfillfree.controls;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.pritatro.wordfillfree.Global;
import com.pritatro.wordfillfree.GlobalSystem;
import com.pritatro.wordfillfree.model.Point;
import com.pritatro.wordfillfree.model.PuzzleWord;

public class PuzzleWordControl extends Drawable {
	private PuzzleWord puzzleWord;
	private int blockSize;
	/**
	 * When true, draw uses black lines and a dark grey block background, and it hides the letters
	 * unless ForceText is also set.
	 */
	public boolean ShowEmpty = false;
	public boolean ShowMargin = false;
	/**
	 * Makes letters appear even when ShowEmpty is true, drawn in the light grey paint instead of
	 * white.
	 */
	public boolean ForceText = false;


	Rect blockRect = new Rect();
	private final Paint backGroundPaint = new Paint();
	private final Paint lightLinePaint;
	private final Paint darkLinePaint;

	private final Paint filledTextBackgroundPaint;
	private final Paint emptyTextBackgroundPaint;

	private final Paint lightTextPaint;
	private final Paint darkTextPaint;

	public PuzzleWord getWord() {
		return puzzleWord;
	}

	public PuzzleWord getPuzzleWord() {
		return puzzleWord;
	}

	public PuzzleWordControl() {

		backGroundPaint.setStyle(Paint.Style.FILL);
		backGroundPaint.setColor(0xFF0000FF);

		// Background Paints
		lightLinePaint = new Paint();
		lightLinePaint.setColor(Color.WHITE);

		darkLinePaint = new Paint();
		darkLinePaint.setColor(Color.BLACK);

		filledTextBackgroundPaint = new Paint();
		filledTextBackgroundPaint.setColor(GlobalSystem.colorAccent);
		emptyTextBackgroundPaint = new Paint();
		emptyTextBackgroundPaint.setColor(Color.DKGRAY);

		// Text paints
		lightTextPaint = new Paint();
		lightTextPaint.setColor(Color.WHITE);
		lightTextPaint.setTextAlign(Paint.Align.CENTER);
		lightTextPaint.setAntiAlias(true);
		lightTextPaint.setTypeface(Global.segoeTypeFace);

		darkTextPaint = new Paint();
		darkTextPaint.setColor(Color.LTGRAY);
		darkTextPaint.setTextAlign(Paint.Align.CENTER);
		darkTextPaint.setAntiAlias(true);
		darkTextPaint.setTypeface(Global.segoeTypeFace);
	}

	@Override
	public void draw(Canvas canvas) {

		if (puzzleWord != null) {

			Paint linePaint = lightLinePaint;

			// The stroke is density rounded to the nearest pixel, so it is 2 px at density 1.5.
			// Only the white line paint gets this width; the black line paint keeps its default
			// width.
			lightLinePaint.setStrokeWidth((int) (GlobalSystem.Density + 0.5f));

			Paint textPaint = lightTextPaint;
			Paint textBackgroundPaint = filledTextBackgroundPaint;

			if (ShowEmpty) {
				linePaint = darkLinePaint;
				textBackgroundPaint = emptyTextBackgroundPaint;
			}

			if (ForceText) {
				textPaint = darkTextPaint;
			}

			// The delta is truncated to int, so a horizontal word (1,0) moves only along x, by
			// blockSize for each letter.
			int dx = (int) puzzleWord.getDirectionDelta().X;
			int dy = (int) puzzleWord.getDirectionDelta().Y;

			Rect r = getBounds();
			Rect textRect2 = new Rect();
			textPaint.getTextBounds("A", 0, 1, textRect2);

			float tx, ty;
			int letterIndex = 0;

			for (char l : puzzleWord.getText().toCharArray()) {
				// Each block's top-left is the bounds origin plus letterIndex blocks along the
				// direction; with blockSize 30 and a horizontal word, letter 2 starts at r.left +
				// 60.
				ty = r.top + letterIndex * dy * blockSize;
				tx = r.left + letterIndex * dx * blockSize;

				blockRect.left = (int) (tx);
				blockRect.top = (int)(ty);
				blockRect.right = (int)(tx) + blockSize;
				blockRect.bottom = (int) (ty) + blockSize;

				canvas.drawRect(blockRect, textBackgroundPaint);

				// Text
				if (!ShowEmpty || ForceText) {
					// This overwrites blockRect. That is fine because the block background is
					// already drawn.
					textPaint.getTextBounds(String.valueOf(l), 0, 1, blockRect);

					tx = tx + blockSize / 2 + 0.5f;

					// Center the letter vertically in its block
					ty = ty + -textRect2.top;
					// The baseline comes from the bounds of "A" and not of the letter itself, so
					// every letter in the word shares one baseline. With blockSize 30 and an "A"
					// spanning top -15 to bottom 0, ty = top + 15 + 7 = top + 22.
					ty = ty + (blockSize - (textRect2.bottom - textRect2.top)) / 2;

					canvas.drawText(String.valueOf(l), tx, ty + 1, textPaint);
				}

				letterIndex++;
			}

			int word_length = puzzleWord.getText().toCharArray().length;

			// Draw block separators
			for (int i = 0; i <= word_length; i++) {
				// Draws word_length + 1 short lines across the word, one at each block edge. Each
				// line runs one blockSize perpendicular to the direction, because its end point
				// swaps dx and dy.
				canvas.drawLine(r.left + i * dx * blockSize, r.top + i * dy
						* blockSize, r.left + (i * dx + dy) * blockSize, r.top
						+ (i * dy + dx) * blockSize, linePaint);
			}

			// Draw first long border
			canvas.drawLine(r.left, r.top, r.left + word_length * dx * blockSize,
					r.top + word_length * dy * blockSize, linePaint);
			// Draw opposite long border
			canvas.drawLine(r.left + blockSize * dy, r.top + blockSize * dx,
					r.left + (word_length * dx + dy) * blockSize + dx, r.top
							+ (word_length * dy + dx) * blockSize + dy,
					linePaint);
		}

	}

	@Override
	public int getOpacity() {
		// Reports opaque regardless of alpha, because setAlpha and setColorFilter do nothing.
		return PixelFormat.OPAQUE;
	}

	@Override
	public void setAlpha(int arg0) {
	}

	@Override
	public void setColorFilter(ColorFilter arg0) {
	}

	/**
	 * Must be called before draw and before any bounds-based sizing. It replaces the word and
	 * resizes both text paints.
	 */
	public void InitializeWord(PuzzleWord word, int size) {
		int wordLength = word.getText().length();
		this.blockSize = size;

		puzzleWord = word;

		// Text size is four pixels smaller than the block, so a 30 px block uses 26 px text.
		darkTextPaint.setTextSize(size - 4);
		lightTextPaint.setTextSize(size - 4);

		// Determine text bounds (real bounds. not on full screen width or
		// height)
		Point p = word.getStartPoint();
		int dx = (int) puzzleWord.getDirectionDelta().X;
		int dy = (int) puzzleWord.getDirectionDelta().Y;

		// Bounds are in pixels: start cell × size, extended by wordLength blocks along the
		// direction and one block across it. A start of (2,3), horizontal, length 5, size 30 gives
		// (60, 90, 210, 120).
		setBounds((int) (p.X * size), (int) (p.Y * size), (int) ((p.X + dy
				+ wordLength * dx)
				* size), (int) ((p.Y + dx + wordLength * dy) * size));

		Rect r = getBounds();
		Log.d("Position", "Word:" + puzzleWord.getText() + "["
				+ String.valueOf(p.X) + "," + String.valueOf(p.Y) + "] ("
				+ String.valueOf(dx) + "," + String.valueOf(dy) + ")    "
				+ String.valueOf(r.left) + "," + String.valueOf(r.top) + "  -  "
				+ String.valueOf(r.right) + "," + String.valueOf(r.bottom));

	}

	/**
	 * Turns the empty background white. It only shows while ShowEmpty is true, since otherwise the
	 * filled paint is used.
	 */
	public void MarkAsPossibility() {
		// Do some emphasize on it.
		emptyTextBackgroundPaint.setColor(Color.WHITE);
	}

}
