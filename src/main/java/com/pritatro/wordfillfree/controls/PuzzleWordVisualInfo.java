/*
 * Holds a word and its hit rectangle in pixels; PuzzleWordCanvas onDraw fills it and
 * GetWordVisualInfoAtPosition reads it.
 */
package com.pritatro.wordfillfree.controls;

import com.pritatro.wordfillfree.model.PuzzleWord;

/** 
 * Visual info about word on PuzzleWordCanvas.
 */
public class PuzzleWordVisualInfo {
	public PuzzleWord word;
	public float Top;
	public float Left;
	public float Bottom;
	public float Right;
	
	public boolean IsPlacedWordControl = false;
}
