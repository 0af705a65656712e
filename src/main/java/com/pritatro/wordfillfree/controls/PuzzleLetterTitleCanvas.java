/*
 * A simpler version of the puzzle canvas, used to draw a puzzle in a title style: every slot is
 * drawn with ForceText set, and solved words are drawn over the slots. It has no highlight layer
 * and no hit testing. InitializePuzzle must be called before measuring can use the real size, and
 * before GetActualWidth or GetActualHeight, which read the puzzle. AddSolvedWord appends to the
 * slot layer and redraws.
 */
package com.pritatro.wordfillfree.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.pritatro.wordfillfree.model.Puzzle;
import com.pritatro.wordfillfree.model.PuzzleWord;

import java.util.ArrayList;

public class PuzzleLetterTitleCanvas extends View {

	private Puzzle puzzle; 
	private ArrayList<PuzzleWordControl> wordControlList;
	private ArrayList<PuzzleWordControl> solvedWordControlList;
	
	int screenWidth = 240;
	int blockSize;
	public PuzzleLetterTitleCanvas(final Context context) {
		super(context);
		init();
	}


	public PuzzleLetterTitleCanvas(final Context context, final AttributeSet attrs) {
		super(context, attrs);		
		init();
	}

	private void init() {
		wordControlList = new ArrayList<PuzzleWordControl>();
		solvedWordControlList = new ArrayList<PuzzleWordControl>();
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The 240 default is used until a puzzle is set. InitializePuzzle never changes this
		// field.
		if(puzzle == null)
			setMeasuredDimension(screenWidth,screenWidth);
		else{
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
		for(PuzzleWordControl wordControl : solvedWordControlList){
			wordControl.draw(canvas);
		}
    }
	
	
    public void InitializePuzzle(final Puzzle puzzle, final int screenWidth) {
        this.puzzle = puzzle;
        
        // Integer division again, e.g. 300 / 6 - 1 = 49 pixels per cell.
        blockSize = screenWidth / puzzle.getWidth() - 1;
        
        wordControlList.clear();
        solvedWordControlList.clear();
        
        for(PuzzleWord w : this.puzzle.getWords()){
        	
        	PuzzleWordControl wc = new PuzzleWordControl();
	    	wc.ShowEmpty = true;
	    	// ForceText is set only on these slot controls, not on the solved-word controls.
	    	wc.ForceText = true;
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
    	// The added control goes into the slot layer, so it is drawn before the solved words
    	// created at initialization.
    	wordControlList.add(wc);
    	
    	invalidate();
    }
    
    /**
     * This is the same calculation as in the puzzle canvas: vertical words span their length in
     * rows, other words one row, scaled by blockSize.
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
     * A horizontal word spans its length in columns and any other word one column. The widest end
     * in pixels is returned, or 0 if there are no words.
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


}
