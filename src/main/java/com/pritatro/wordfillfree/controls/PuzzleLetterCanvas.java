/*
 * A custom View that draws a puzzle as three layers of PuzzleWordControl: empty word slots,
 * highlighted possible slots, and solved words, painted in that order so solved words sit on top.
 * InitializePuzzle must be called first, because it sets the puzzle and the cell size that the
 * measuring, sizing and control layout all depend on. Solved words are added and removed one at a
 * time, each followed by a redraw. MarkPossibleWordsFor fills the highlight layer. Touch helpers
 * hit-test solved-word bounds or pick the empty slot whose bounds overlap a region the most.
 */
package com.pritatro.wordfillfree.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.pritatro.wordfillfree.model.Point;
import com.pritatro.wordfillfree.model.Puzzle;
import com.pritatro.wordfillfree.model.PuzzleWord;

import java.util.ArrayList;

public class PuzzleLetterCanvas extends View {

	private Puzzle puzzle; 
	private ArrayList<PuzzleWordControl> wordControlList;
	private ArrayList<PuzzleWordControl> solvedWordControlList;
	private ArrayList<PuzzleWordControl> possibilityWordControlList;
	
	/**
	 * Used as the square measured size while no puzzle is set.
	 */
	int screenWidth = 240;
	/**
	 * Pixel size of one cell, derived in InitializePuzzle.
	 */
	int blockSize;
	public PuzzleLetterCanvas(final Context context) {
		super(context);
		init();
	}


	public PuzzleLetterCanvas(final Context context, final AttributeSet attrs) {
		super(context, attrs);		
		init();
	}

	private void init() {
		wordControlList = new ArrayList<PuzzleWordControl>();
		solvedWordControlList = new ArrayList<PuzzleWordControl>();
		possibilityWordControlList  = new ArrayList<PuzzleWordControl>();
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(puzzle == null)
			setMeasuredDimension(screenWidth,screenWidth);
		else{
			// One pixel is added past the last cell edge in each dimension.
			setMeasuredDimension(GetActualWidth() + 1,GetActualHeight() + 1);
		}
	}
	
	@Override
    protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
            	 
		Log.d("Drawing", "drawing PuzzleLetterCanvas");

		for(PuzzleWordControl wordControl : wordControlList){
			wordControl.draw(canvas);
		}
		for(PuzzleWordControl wordControl : possibilityWordControlList){
			wordControl.draw(canvas);
		}
		for(PuzzleWordControl wordControl : solvedWordControlList){
			wordControl.draw(canvas);
		}
    }
	
	
    public void InitializePuzzle(final Puzzle puzzle, final int screenWidth) {
    	// The field stays at 240, while blockSize and padding below use the screenWidth argument.
    	this.screenWidth = 240;
        this.puzzle = puzzle;
        
        // This uses integer division, e.g. screenWidth 480 and puzzle width 10 give 480/10 - 1 =
        // 47.
        blockSize = screenWidth / puzzle.getWidth() - 1;
        
        wordControlList.clear();
        solvedWordControlList.clear();
        possibilityWordControlList.clear();
        
        for(PuzzleWord w : this.puzzle.getWords()){
        	
        	PuzzleWordControl wc = new PuzzleWordControl();
	    	// Slots are drawn empty, while the controls for already solved words keep
	    	// PuzzleWordControl's default ShowEmpty.
	    	wc.ShowEmpty = true;
        	wc.InitializeWord(w, blockSize);
        	
        	
        	wordControlList.add(wc);
        }

        for(PuzzleWord w : this.puzzle.getSolvedWords()){
        	PuzzleWordControl wc = new PuzzleWordControl();        	
        	wc.InitializeWord(w, blockSize);
        	solvedWordControlList.add(wc);
        }
        
        //center horizontal
        int xpadding = (screenWidth - GetActualWidth()) / 2 ;
        
        this.setPadding(xpadding, 0, xpadding, 0);
        
        
    }
    
   public void AddSolvedWord(PuzzleWord solvedWord){

    	PuzzleWordControl wc = new PuzzleWordControl();
    	wc.ShowEmpty = false;
    	wc.InitializeWord(solvedWord, blockSize);
    	solvedWordControlList.add(wc);
    	
    	invalidate();
    }
    
    
    /**
     * The control is found by text alone, so with duplicate texts the first matching solved
     * control is removed.
     */
    public void RemoveSolvedWord(PuzzleWord solvedWord){

    	PuzzleWordControl wc = GetSolvedWordControl(solvedWord);
    	
    	if(wc != null){
    		solvedWordControlList.remove(wc);
    	}

    	invalidate();
    }
    
    /**
     * Highlights each empty slot of the same length whose direction matches and where the puzzle
     * reports the word can be placed, then repeats the check with the direction swapped. Results
     * add to any earlier marks until UnmarkPossibleWords, and no invalidate is called here.
     */
    public void MarkPossibleWordsFor(final PuzzleWord word){

    	// Only the copy's direction is swapped below, so the caller's word keeps its own
    	// direction.
    	PuzzleWord wordCopy = new PuzzleWord();
    	wordCopy.setStartPoint(word.getStartPoint());
    	wordCopy.setText(word.getText());
    	wordCopy.setDirectionDelta(word.getDirectionDelta());
    	
    	ArrayList<PuzzleWordControl>  wordsToMark = new ArrayList<PuzzleWordControl>();
    	
    	for (PuzzleWordControl wc :wordControlList )
    	{
    		final PuzzleWord puzzleWord = wc.getPuzzleWord();
    		
    		if(puzzleWord.getText().length() == wordCopy.getText().length()){

    			Point pwdd = puzzleWord.getDirectionDelta();
    			Point wcdd  = wordCopy.getDirectionDelta();
    			
    			if(pwdd.X == wcdd.X  && pwdd.Y == wcdd.Y ){
    				if(puzzle.CanPlaceAt(puzzleWord.getStartPoint(),wordCopy)){
    					
    	    			wordsToMark.add(wc);
    				}
    			}
    		}
    	}
    	
    	//TODO: dit is een hack om voor een woord dat bv 4x5 aangegeven is ook 5x4 aan te geven
        wordCopy.setDirectionDelta(new Point(wordCopy.getDirectionDelta().X == 0 ? 1 : 0, wordCopy.getDirectionDelta().Y == 0 ? 1 : 0 ));

    	for (PuzzleWordControl wc : wordControlList)
    	{
    		final PuzzleWord puzzleWord = wc.getPuzzleWord();
    		
    		if(puzzleWord.getText().length() == wordCopy.getText().length()){

    			Point pwdd = puzzleWord.getDirectionDelta();
    			Point wcdd  = wordCopy.getDirectionDelta();
    			
    			if(pwdd.X == wcdd.X  && pwdd.Y == wcdd.Y ){
    				if(puzzle.CanPlaceAt(puzzleWord.getStartPoint(),wordCopy)){
    					
    	    			wordsToMark.add(wc);
    				}
    			}
    		}
    	}
    	
    	for(PuzzleWordControl wc : wordsToMark){
    		// A fresh control is built for each match, so the empty-slot layer itself is left
    		// unchanged.
    		PuzzleWordControl wordControl = new PuzzleWordControl();
    		wordControl.ShowEmpty=true;
    		wordControl.InitializeWord(wc.getPuzzleWord(), blockSize);
    		possibilityWordControlList.add(wordControl);
    		wordControl.MarkAsPossibility();
    	}
    }
    
    public void UnmarkPossibleWords(){
    	// This does not call invalidate, so the highlights stay on screen until the next redraw.
    	possibilityWordControlList.clear();
    	
    }
    
    /**
     * A vertical word ends at start.Y plus its length, while any other word takes one row. For
     * example, start Y 2, vertical length 5 and blockSize 40 give (2+5)*40 = 280. The result is
     * the largest end over all words, and is 0 for no words.
     */
    public int GetActualHeight(){
    	
    	double actualHeight = 0;

        for(PuzzleWord w : puzzle.getWords()){
        	double endY = (w.getStartPoint().Y + (w.getDirectionDelta().Y * w.getText().length())) * blockSize;
        	
        	if(w.getDirectionDelta().Y == 0){
				endY = (w.getStartPoint().Y + 1) * blockSize; 
			}
        	
        	if(endY > actualHeight)
        		actualHeight = endY;
        }
        
        return (int)actualHeight;
    }
    

    /**
     * This mirrors GetActualHeight on the X axis: a horizontal word spans its length, and any
     * other word spans one column.
     */
    public int GetActualWidth(){
    	
    	double actualWidth = 0;

        for(PuzzleWord w : puzzle.getWords()){
        	double endX = (w.getStartPoint().X + (w.getDirectionDelta().X * w.getText().length())) * blockSize;
        	
        	if(w.getDirectionDelta().X == 0){
				endX = (w.getStartPoint().X + 1) * blockSize; 
			}
        	
        	if(endX > actualWidth)
        		actualWidth = endX;
        }
        
        return (int)actualWidth;
    }


	/**
	 * Returns the first solved control whose bounds contain the point, edges included, or null.
	 * The point must be in the same coordinates as those bounds.
	 */
	public PuzzleWordVisualInfo GetWordVisualInfoAtPosition(final android.graphics.Point mousePosition) {
		
		for(PuzzleWordControl wc : this.solvedWordControlList){
			
			Rect wordRect = wc.getBounds();
			
			Log.d("Position", "Checking Word:" + wc.getPuzzleWord().getText() + "  "+ String.valueOf(wordRect.left)+","+String.valueOf(wordRect.top)+ "  -  "+String.valueOf(wordRect.right)+","+String.valueOf(wordRect.bottom));
			
			if(mousePosition.x >= wordRect.left && mousePosition.x <= wordRect.right){
				if(mousePosition.y >= wordRect.top && mousePosition.y <= wordRect.bottom){
					
					PuzzleWordVisualInfo wvi = new PuzzleWordVisualInfo();
					wvi.Left= wordRect.left;
					wvi.Right= wordRect.right;
					wvi.Top= wordRect.top;
					wvi.Bottom= wordRect.bottom;
					wvi.word=wc.getPuzzleWord();
					wvi.IsPlacedWordControl = true;
					
					return wvi;
				}
			}
		}
		
		return null;
	}

	/**
	 * Matches on text equality and returns the first hit, or null if there is none.
	 */
	public PuzzleWordControl GetSolvedWordControl(final PuzzleWord word) {
		
		for (PuzzleWordControl wc : this.solvedWordControlList )
		{
			if(wc.getPuzzleWord().getText().equals(word.getText())) {
				return wc;
			}
		}
		return null;
	}

	/**
	 * Only empty slots with exactly the given direction count. A later slot wins only with a
	 * strictly larger overlap, so ties keep the earlier one, and null comes back when no slot
	 * overlaps at all.
	 */
	public PuzzleWordControl GetWordAtRegionInDirection(Point start, Point end, Point direction) {

		int maxOverlap = 0;
		PuzzleWordControl controlWithMaxOverlap = null;
		for (PuzzleWordControl wordControl : wordControlList) {

			if (wordControl.getPuzzleWord().getDirectionDelta().X == direction.X
					&& wordControl.getPuzzleWord().getDirectionDelta().Y == direction
							.Y) {
				int overlap = GetWordOverlapAtRegion(wordControl, start, end);
				if (overlap > maxOverlap) {
					maxOverlap = overlap;
					controlWithMaxOverlap = wordControl;
				}
			}
		}
		return controlWithMaxOverlap;
	}



	/**
	 * Computes the inclusive pixel overlap area of the control's bounds with the start/end
	 * rectangle, or 0 if they are disjoint. For example, word x 10..50 against region x 30..80
	 * takes the first branch: 50 - 30 + 1 = 21 columns, which is then multiplied by the rows
	 * worked out the same way.
	 */
	private int GetWordOverlapAtRegion(PuzzleWordControl word,  Point start, Point end) {
		
		int overLap = 0;
		
		Point wordStart = new Point(word.getBounds().left, word.getBounds().top);
		Point wordEnd = new Point(word.getBounds().right, word.getBounds().bottom);
		
		if((wordStart.X <= end.X && wordEnd.X >= start.X) 
		&& (wordStart.Y <= end.Y && wordEnd.Y >= start.Y)){
			
			double xOverlap = 0;
			double yOverlap = 0;
			
			if(wordStart.X < start.X ){
				
				if(wordEnd.X < end.X )
				 xOverlap = wordEnd.X - start.X + 1;
				else
				 xOverlap = end.X - start.X + 1;
			}
			else{
				if(end.X < wordEnd.X )
				 xOverlap = end.X - wordStart.X + 1;
				else
				 xOverlap = wordEnd.X - wordStart.X + 1;
			}
			
			if(wordStart.Y < start.Y ){
				if(wordEnd.Y < end.Y )
				 yOverlap = wordEnd.Y - start.Y + 1;
				else
				 yOverlap = end.Y - start.Y + 1;
			}
			else{

				if(end.Y < wordEnd.Y )
				 yOverlap = end.Y - wordStart.Y + 1;
				else
				 yOverlap = wordEnd.Y - wordStart.Y + 1;
			}
			
			overLap = (int) (xOverlap * yOverlap) ;
			
		}
		
		return overLap;
	}

}
