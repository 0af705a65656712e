/*
 * Runs one word-fill puzzle screen: each resume loads the saved game (or starts a new one), sizes
 * the letter grid and word list, and starts a half-second timer that writes elapsed time back into
 * the game. Every touch on the root layout goes through OnTouch, which drives a drag cycle.
 * MouseDown copies the grabbed word into dragSource, MouseMove makes the drag canvas follow the
 * finger, and MouseUp tries to drop it into a grid slot before StopDragging resets the shared drag
 * state. A second finger rotates the dragged word. When every puzzle word is placed, FinishPuzzle
 * scores the puzzle, records it and slides in the congratulations page.
 */
package com.pritatro.wordfillfree;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritatro.gameservice.client.GameServiceConnection;
import com.pritatro.gameservice.client.GameServiceError;
import com.pritatro.gameservice.client.GameServiceScore;
import com.pritatro.wordfillfree.controls.PuzzleLetterCanvas;
import com.pritatro.wordfillfree.controls.PuzzleWordCanvas;
import com.pritatro.wordfillfree.controls.PuzzleWordControl;
import com.pritatro.wordfillfree.controls.PuzzleWordVisualInfo;
import com.pritatro.wordfillfree.controls.WordDragControlCanvas;
import com.pritatro.wordfillfree.controls.WordFeedbackCanvas;
import com.pritatro.wordfillfree.helpers.GameStorageHelper;
import com.pritatro.wordfillfree.helpers.ScreenCalculationHelper;
import com.pritatro.wordfillfree.helpers.SoundController;
import com.pritatro.wordfillfree.model.Game;
import com.pritatro.wordfillfree.model.PuzzleWord;
import com.pritatro.wordfillfree.model.SolvedPuzzle;

import java.util.List;

public class GameActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_game);
		
		// Cleared so that onPause keeps saving progress until FinishPuzzle sets it.
		gameFinished = false;

		// InitUI fills the view fields that InitGame, the touch handlers and the timer read, so it
		// must run before any of them.
		InitUI();
		pageContainer = (RelativeLayout)findViewById(R.id.layout);
		// Returning true consumes the down event, so the layout keeps receiving the MOVE and UP
		// events of the same gesture.
		pageContainer.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				OnTouch(v, event);
				return true;
			}
		});
	}

	private void InitUI()
	{
		int screenWidth = ScreenCalculationHelper.GetScreenWidth(this);
		headerContainer = (RelativeLayout)findViewById(R.id.headerContainer);
		timerView = (TextView)findViewById(R.id.textViewTime);
		letterCanvasContainer = (RelativeLayout)findViewById(R.id.lettercanvascontainer);
		feedbackCanvas = (WordFeedbackCanvas)findViewById(R.id.wordFeedbackCanvas);
		dragWordCanvas = (WordDragControlCanvas)findViewById(R.id.wordDragControl);
		tapTextView = (TextView)findViewById(R.id.tapTextView);
		sepLine = findViewById(R.id.seperatorLine);
		sepLineBottom = findViewById(R.id.seperatorLinebottom2);

		// Makes the grid container a square as wide as the screen, matching the width passed to
		// the canvases in InitGame.
		letterCanvasContainer.getLayoutParams().height = screenWidth;
		letterCanvasContainer.getLayoutParams().width = screenWidth;

		// For example, a 720 px wide screen gives 36 px feedback blocks.
		feedbackBlockSize = screenWidth / 20;
		feedbackCanvas.setBlockSize((int)feedbackBlockSize);
		feedbackCanvas.requestLayout();
		// Created once and reused by every drag, which overwrites it with set() or field writes.
		dragRelativeStartPoint = new Point();
		
		congratsPage = (RelativeLayout)findViewById(R.id.congratspage);
		
		TextView tvCongrats = (TextView)findViewById(R.id.textViewCongrats);
		tvCongrats.setTypeface(Global.segoeTypeFace);
		
		congratsPuzzlePoints = (TextView)findViewById(R.id.textViewCongratsPoints);
		congratsPuzzlePoints.setTypeface(Global.segoeTypeFace);
		TextView tvCongratsPointsText = (TextView)findViewById(R.id.textViewCongratsPointsText);
		tvCongratsPointsText.setTypeface(Global.segoeTypeFace);
		
		congratsPuzzleTime = (TextView)findViewById(R.id.textViewCongratsTime);
		congratsPuzzleTime.setTypeface(Global.segoeTypeFace);
		TextView tvCongratsTimeText = (TextView)findViewById(R.id.textViewCongratsTimeText);
		tvCongratsTimeText.setTypeface(Global.segoeTypeFace);
		
		TextView tvSolved = (TextView)findViewById(R.id.textViewSolved);
		tvSolved.setTypeface(Global.segoeTypeFace);
		
		anotherGameButton = (Button)findViewById(R.id.anothergamebutton);
		anotherGameButton.setTypeface(Global.segoeTypeFace);
		backToMenuButton = (Button)findViewById(R.id.backtomenubutton);
		backToMenuButton.setTypeface(Global.segoeTypeFace);
		buyGameButton = (Button)findViewById(R.id.buygamebutton);
		buyGameButton.setTypeface(Global.segoeTypeFace);
		continueGameButton = (Button)findViewById(R.id.continueplaybutton);
		continueGameButton.setTypeface(Global.segoeTypeFace);
		
		//Init events;
		
		anotherGameButton.setOnClickListener(anotherGameListener);	
		backToMenuButton.setOnClickListener(backToMenuListener);
		buyGameButton.setOnClickListener(buyGameListener);
		
		letterCanvas = (PuzzleLetterCanvas)findViewById(R.id.lettercanvas);
		wordCanvas = (PuzzleWordCanvas)findViewById(R.id.wordcanvas);
		
		// Stays hidden until FinishPuzzle slides it in.
		congratsPage.setVisibility(View.GONE);
	}

	/**
	 * Wall-clock milliseconds when the timer last started; the runnable adds the time since then
	 * to storedStopWatchTime.
	 */
	private long starttime = 0;

	/**
	 * Requires game to be loaded, so it is only called from onResume after LoadGame.
	 */
	private void InitGame()
	{
		int screenWidth = ScreenCalculationHelper.GetScreenWidth(this);

		//Screen width minus one for linewidth
		blockSize = (screenWidth / game.getPuzzle().getWidth()) -1;
		
		// Drag cells are slightly larger than grid cells: with density 2.0 this is 72 + (int)4.5 =
		// 76 px.
		dragBlockSize = (screenWidth / game.getPuzzle().getWidth())  + (int) (2 * GlobalSystem.Density + 0.5f);

		letterCanvas.InitializePuzzle(game.getPuzzle(), screenWidth);
		wordCanvas.InitializePuzzle(game.getPuzzle(), screenWidth);

		starttime = System.currentTimeMillis();

		StartTimer();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The game is reloaded on every resume, so the state saved in onPause is what play
		// continues from.
		game = GameStorageHelper.LoadGame(this);
		// A save that cannot be read back gives a new puzzle instead of no game at all.
		if (game == null)
			game = new Game(Global.User);
		
		// Keeps earlier play time. If 90,000 ms were saved, five seconds after resuming the game
		// time reads 95,000 ms.
		storedStopWatchTime = game.getGameTime();
		
		
		InitGame();
		
		if (Global.User.getPreferences().isUseMusic())
			SoundController.startMusic();
		
		super.onStart();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Canvas positions on screen are only meaningful after layout, so the word list height is
		// measured here.
		super.onWindowFocusChanged(hasFocus);
		// The layout is measured by the time the window gets focus.
		if (hasFocus)
			UpdateWordCanvasSize();
	}

	@Override
	public void onPause()
	{
		// Stopped before saving, so the saved game time is whatever the last tick wrote.
		StopTimer();

		// A finished puzzle is not saved again, so a completed game does not come back on the next
		// resume.
		if (!gameFinished)
			GameStorageHelper.SaveGame(this, game);
		
		GameStorageHelper.SaveUserData(this, Global.User);
		

		Context context = getApplicationContext();
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

		// Checks the task's top activity: music stops only when another package comes to the
		// front, so moving between this app's own screens keeps it playing.
		List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1);

		if (!taskInfo.isEmpty())
		{
			ComponentName topActivity = taskInfo.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName()))
			{
				SoundController.stopMusic();
			}
		}


		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Limits the word list to the space between its own top and the bottom separator. For example,
	 * a canvas at y=900 and a line at y=1500 give a maximum height of 600 px.
	 */
	private void UpdateWordCanvasSize()
	{
		int[] wordCanvasLoc = new int[2];
		wordCanvas.getLocationOnScreen(wordCanvasLoc);

		int[] bottomLineLoc = new int[2];
		sepLineBottom.getLocationOnScreen(bottomLineLoc);

		this.wordCanvas.maxCanvasHeight = bottomLineLoc[1]-wordCanvasLoc[1];
		
		Log.d("WordCanvas", "WC Pos: " + String.valueOf(wordCanvasLoc[1]));
		Log.d("WordCanvas", "Line Pos: " + String.valueOf(bottomLineLoc[1]));
		Log.d("WordCanvas", "Max Height: " + String.valueOf(this.wordCanvas.maxCanvasHeight));
		
		this.wordCanvas.invalidate();
	}

	/**
	 * Raw coordinates are relative to the screen, so every hit test here compares them with
	 * getLocationOnScreen results. getAction() is not masked; the second-pointer constant already
	 * carries pointer index 1, so it matches directly.
	 */
	private void OnTouch(View v, MotionEvent event)
	{
		Point mousePoint = new Point();
		mousePoint.x = (int)event.getRawX();
		mousePoint.y = (int)event.getRawY();
		
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			MouseDown(mousePoint);
		
		// Second finger down (pointer index 1) rotates the dragged word
		if (event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN)
			RotateDrag();
		
		if (event.getAction() == MotionEvent.ACTION_UP)
			MouseUp(mousePoint);
		if (event.getAction() == MotionEvent.ACTION_MOVE)
			MouseMove(mousePoint);
	}

	/**
	 * Offset of the touch point inside the drag visual, in pixels, so the grabbed spot stays under
	 * the finger while moving and rotating.
	 */
	private Point dragRelativeStartPoint;

	/**
	 * A copy of the grabbed word; it can be rotated and repositioned without touching the puzzle's
	 * own word.
	 */
	private PuzzleWord dragSource;
	private View dragVisual;
	
	/**
	 * Hit-tests the word list first and then the letter grid, converting the touch into
	 * canvas-local coordinates in mousePointCheck before asking each canvas for the word under it.
	 */
	private void MouseDown(Point mousePoint)
	{
		PuzzleWordVisualInfo hitWord = null;
		Point mousePointCheck = new Point(mousePoint.x, mousePoint.y);
		
		if (IsMousePositionOn(mousePoint, wordCanvas))
		{
			int[] canvasLoc = new int[2];
			wordCanvas.getLocationOnScreen(canvasLoc);

			mousePointCheck.x -= canvasLoc[0];
			mousePointCheck.y -= canvasLoc[1];

			hitWord = wordCanvas.GetWordVisualInfoAtPosition(mousePointCheck);

			if (hitWord != null)
			{
				// A word already placed in the grid cannot be dragged again from the list; it has
				// to be picked up from the grid.
				if (game.getPuzzle().FindSolvedWord(hitWord.word) != null)
				{
					hitWord = null;
				}
			}
		}

		if (IsMousePositionOn(mousePoint, letterCanvas))
		{
			int[] canvasLoc = new int[2];
			letterCanvas.getLocationOnScreen(canvasLoc);
			Log.d("Position:", "LetterCanvas: " + String.valueOf(canvasLoc[0] +", " +String.valueOf(canvasLoc[1])));
			Log.d("Position", "Mouse: " + String.valueOf(mousePointCheck.x) + ", " + String.valueOf(mousePointCheck.y));
			
			mousePointCheck.x -= canvasLoc[0];
			mousePointCheck.y -= canvasLoc[1];

			Log.d("Position", "Checkposition: " + String.valueOf(mousePointCheck.x) + ", " + String.valueOf(mousePointCheck.y));
			hitWord = letterCanvas.GetWordVisualInfoAtPosition(mousePointCheck);

			if (hitWord != null)
			{
				// Picking a word off the grid removes it from the solved words at once. If MouseUp
				// then finds no valid slot, nothing adds it back.
				RemoveSolvedWord(hitWord.word);
			}
		}

		if (hitWord != null)
		{
			dragSource = new PuzzleWord();
			dragSource.setStartPoint(hitWord.word.getStartPoint());
			dragSource.setText(hitWord.word.getText());
			
			// Only a word taken from the grid keeps its direction; a word from the list keeps
			// whatever a new PuzzleWord starts with.
			if (hitWord.IsPlacedWordControl)
				dragSource.setDirectionDelta(new com.pritatro.wordfillfree.model.Point(hitWord.word.getDirectionDelta().X, hitWord.word.getDirectionDelta().Y));
			
			dragWordCanvas.UpdateWord(this.dragSource, (int)this.dragBlockSize);
			dragVisual = dragWordCanvas;
			

			dragVisual.setClickable(false);
			dragWordCanvas.setVisibility(View.VISIBLE);

			// For example, a touch at local (130,40) on a word whose box starts at (100,20) gives
			// an offset of (30,20). The margins below then put that point of the visual under the
			// finger.
			dragRelativeStartPoint.set((int)(mousePointCheck.x - hitWord.Left), (int)(mousePointCheck.y - hitWord.Top));
			RelativeLayout.LayoutParams dragParams = (RelativeLayout.LayoutParams) dragWordCanvas.getLayoutParams();
			dragParams.setMargins(mousePoint.x - dragRelativeStartPoint.x, mousePoint.y - dragRelativeStartPoint.y, 0, 0);
			dragWordCanvas.setLayoutParams(dragParams);
			
			dragWordCanvas.invalidate();
			
			// Gates MouseMove and MouseUp, so touches that started on empty space do nothing.
			isDragging = true;			
			
			feedbackCanvas.setVisibility(View.VISIBLE);
			feedbackCanvas.UpdateWord(hitWord.word, (int)feedbackBlockSize);
			
			if (Global.User.getPreferences().isUseSoundFX())
				SoundController.playSound(SoundController.SOUND_DOWN);

			// Hint marks are cleared again in StopDragging.
			if (Global.User.getPreferences().isShowHints())
			{
				letterCanvas.MarkPossibleWordsFor(dragSource);
				letterCanvas.invalidate();
			}
		}
	}

	private boolean isDragging = false;

	/**
	 * Moves the drag visual by changing its layout margins. While the finger is over the grid, the
	 * tap text covers the word list area; it hides again once the finger is back over the list.
	 */
	private void MouseMove(Point mousePoint)
	{
		if (isDragging)
		{
			RelativeLayout.LayoutParams dragParams = (RelativeLayout.LayoutParams) dragWordCanvas.getLayoutParams();
			dragParams.setMargins(mousePoint.x - dragRelativeStartPoint.x, mousePoint.y - dragRelativeStartPoint.y, 0, 0);
			dragWordCanvas.setLayoutParams(dragParams);
		
			if (IsMousePositionOn(mousePoint, letterCanvasContainer))
			{
				// Sized from the word canvas top down to the bottom separator, the same span
				// UpdateWordCanvasSize uses.
				int textViewHeight = this.sepLineBottom.getTop()-this.wordCanvas.getTop();

				tapTextView.setHeight(textViewHeight);
				tapTextView.setVisibility(View.VISIBLE);
			}
			if (IsMousePositionOn(mousePoint, wordCanvas))
			{
				tapTextView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Takes the drag visual's screen rectangle and converts both corners into letter-canvas
	 * coordinates. The canvas picks a slot in that region running in the drag word's direction,
	 * and the puzzle decides whether the word fits there.
	 */
	private void MouseUp(Point mousePoint)
	{
		if (isDragging)
		{
			int[] dragCanvasPos = new int[2];
			dragVisual.getLocationOnScreen(dragCanvasPos);
	
			double tTop = dragCanvasPos[1];
			double tLeft = dragCanvasPos[0];
			double tRight = tLeft + dragVisual.getMeasuredWidth();
			double tBottom = tTop + dragVisual.getMeasuredHeight();
	
			com.pritatro.wordfillfree.model.Point startPoint = new com.pritatro.wordfillfree.model.Point(tLeft, tTop);
			com.pritatro.wordfillfree.model.Point endPoint = new com.pritatro.wordfillfree.model.Point(tRight, tBottom);
	
			letterCanvas.getLocationOnScreen(dragCanvasPos);
	
			tTop = dragCanvasPos[1];
			tLeft = dragCanvasPos[0];
	
			startPoint.X -= tLeft;
			startPoint.Y -= tTop;
	
			endPoint.X -= tLeft;
			endPoint.Y -= tTop;
	
			PuzzleWordControl wordControl = letterCanvas.GetWordAtRegionInDirection(startPoint, endPoint, dragSource.getDirectionDelta());
	
			boolean placed = false;
			
			if (wordControl != null)
			{
				com.pritatro.wordfillfree.model.Point puzzleWordGridPoint = wordControl.getPuzzleWord().getStartPoint();
	
				// Check if dragSource might be placed at

				if (game.getPuzzle().CanPlaceAt(puzzleWordGridPoint, dragSource))
				{
					if (Global.User.getPreferences().isUseSoundFX())
						SoundController.playSound(SoundController.SOUND_PLACED);
					
					// A new Point is built, so dragSource does not share the slot word's start
					// point object.
					dragSource.setStartPoint(new com.pritatro.wordfillfree.model.Point(puzzleWordGridPoint.X, puzzleWordGridPoint.Y));
					// It may be placed
					AddSolvedWord(dragSource);
	
					placed = true;
				}
			}

			if (!placed)
			{
				if (Global.User.getPreferences().isUseSoundFX())
					SoundController.playSound(SoundController.SOUND_UP);
			}
		}
		
		// Runs on every up event, even when no drag was active, so overlays and hint marks always
		// end hidden.
		StopDragging();
	}

	/**
	 * Blocks a second rotation while the 400 ms animation is still running.
	 */
	boolean busyRotating = false;
	
	/**
	 * Rotates the visual around the touch offset, so the grabbed spot stays put. A horizontal word
	 * (X == 1) turns +90 degrees and any other turns -90. The animation is visual only (fillAfter
	 * false); FinishRotate changes the actual direction afterwards.
	 */
	private void RotateDrag()
	{
		if (!busyRotating && dragSource != null)
		{
			busyRotating = true;
			
			Animation ani;
			if (dragSource.getDirectionDelta().X == 1.0)
				ani = new RotateAnimation(0, 90, dragRelativeStartPoint.x, dragRelativeStartPoint.y);
			else
				ani = new RotateAnimation(0, -90, dragRelativeStartPoint.x, dragRelativeStartPoint.y);
			
			ani.setFillAfter(false);
			ani.setDuration(400);
			// The flag is released and the real direction change applied only when the drag canvas
			// reports the animation finished.
			dragWordCanvas.setOnAnimationFinishedListtener(new WordDragControlCanvas.OnAnimationFinishedListener() {
				
				@Override
				public void onAnimationFinished() {
					busyRotating = false;
					FinishRotate();
				}
			});
			dragVisual.startAnimation(ani);
			
			if (Global.User.getPreferences().isUseSoundFX())
				SoundController.playSound(SoundController.SOUND_ROTATE);
		}
	}
	
	/**
	 * Toggles the direction between (1,0) and (0,1), then remaps the touch offset into the rotated
	 * shape using the old measured size. For example, a 300×60 horizontal visual held at (250,30)
	 * becomes vertical with offset (60-30, 250) = (30,250); turning it back gives (250, 60-30) =
	 * (250,30).
	 */
	private void FinishRotate()
	{
		dragVisual.invalidate();
		
		if (dragSource.getDirectionDelta().X == 0)
			dragSource.setDirectionDelta(new com.pritatro.wordfillfree.model.Point(1.0, 0.0));
		else
			dragSource.setDirectionDelta(new com.pritatro.wordfillfree.model.Point(0.0, 1.0));
		
		int oldX = dragRelativeStartPoint.x;
		int oldY = dragRelativeStartPoint.y;
		
		if (dragSource.getDirectionDelta().X == 0)
		{
			dragRelativeStartPoint.x = dragVisual.getMeasuredHeight() - dragRelativeStartPoint.y;
			dragRelativeStartPoint.y = oldX;
		}
		else
		{
			dragRelativeStartPoint.y = dragVisual.getMeasuredWidth() - dragRelativeStartPoint.x;
			dragRelativeStartPoint.x = oldY;
		}
		
		RelativeLayout.LayoutParams dragParams = (RelativeLayout.LayoutParams) dragWordCanvas.getLayoutParams();
		// Shifts the margins by the old offset minus the new one, so the grabbed spot keeps its
		// screen position; with the example above, left grows by 250 - 30 = 220.
		dragParams.setMargins(dragVisual.getLeft() + oldX - dragRelativeStartPoint.x, dragVisual.getTop() + oldY - dragRelativeStartPoint.y, 0, 0);
		dragWordCanvas.setLayoutParams(dragParams);
		
		dragWordCanvas.UpdateWordDirection(dragSource.getDirectionDelta());
		dragWordCanvas.invalidate();
		
		feedbackCanvas.UpdateWord(dragSource, (int)feedbackBlockSize);
	}

	/**
	 * Resets every drag overlay and the isDragging flag. dragSource keeps its last value.
	 */
	private void StopDragging()
	{
		feedbackCanvas.setVisibility(View.INVISIBLE);
		feedbackCanvas.invalidate();
		
		letterCanvas.UnmarkPossibleWords();
		letterCanvas.invalidate();
		
		dragWordCanvas.setVisibility(View.INVISIBLE);

		isDragging = false;

		tapTextView.setVisibility(View.GONE);
	}

	/**
	 * Uses strict comparisons, so a touch exactly on an edge counts as outside. Measured sizes are
	 * used, so a view that has not been measured yet never matches.
	 */
	private boolean IsMousePositionOn(Point mousePosition, View element)
	{
		int[] canvasPos = new int[2];
		element.getLocationOnScreen(canvasPos);

		double tTop = canvasPos[1];
		double tLeft = canvasPos[0];
		double tRight = tLeft + element.getMeasuredWidth();
		double tBottom = tTop + element.getMeasuredHeight();

		return (mousePosition.x > tLeft && mousePosition.x < tRight && mousePosition.y > tTop && mousePosition.y < tBottom);
	}

	private PuzzleLetterCanvas letterCanvas;
	private PuzzleWordCanvas wordCanvas;
	private RelativeLayout pageContainer;// Another for easy handling motion
											// events
	private RelativeLayout headerContainer;
	private RelativeLayout letterCanvasContainer;
	private WordFeedbackCanvas feedbackCanvas;
	private WordDragControlCanvas dragWordCanvas;
	private TextView tapTextView;
	private View sepLine;
	private View sepLineBottom;

	/**
	 * Cell sizes in pixels: blockSize and dragBlockSize come from InitGame, feedbackBlockSize from
	 * InitUI.
	 */
	float blockSize;
	float feedbackBlockSize;
	float dragBlockSize;
	
	/**
	 * Replaced on every onResume by the stored game or a new one.
	 */
	private Game game;
	
	/**
	 * The timer runnable reposts itself only while this is true.
	 */
	private boolean timerActive = false;
	private TextView timerView;
	
	private boolean gameFinished = false;
	
	/**
	 * Adds the word, rebuilds the grid and redraws. The puzzle counts as finished when the solved
	 * count equals the word count. The only caller passes dragSource itself, so the added word and
	 * solvedWord are the same object.
	 */
	private	void AddSolvedWord(PuzzleWord solvedWord)
	{
		game.getPuzzle().getSolvedWords().add(dragSource);
		game.getPuzzle().RebuildGrid();
		letterCanvas.AddSolvedWord(solvedWord);
		
		wordCanvas.invalidate();
		
		if (game.getPuzzle().getSolvedWords().size() == game.getPuzzle().getWords().size())
		{
			//Finished
			FinishPuzzle();
		}
	}
	
	/**
	 * Looks up the stored entry that matches the given word with FindSolvedWord and removes that
	 * entry, then rebuilds the grid so the slot is free again.
	 */
	private void RemoveSolvedWord(PuzzleWord solvedWord)
	{
		PuzzleWord sword = game.getPuzzle().FindSolvedWord(solvedWord);
		game.getPuzzle().getSolvedWords().remove(sword);
		game.getPuzzle().RebuildGrid();
		letterCanvas.RemoveSolvedWord(solvedWord);
		
		wordCanvas.invalidate();
	}
	
	/**
	 * Each solved word scores length² × puzzle width / 5. The compound += narrows each sum to int.
	 * On a 10-wide puzzle, a 4-letter word adds 32 and a 3-letter word adds 18; on a 7-wide puzzle
	 * a 4-letter word adds 22.4, truncated with the running total.
	 */
	private void FinishPuzzle()
	{
		gameFinished = true;
		StopTimer();
		
		int puzzlePoints =0;
		
		for (PuzzleWord w : game.getPuzzle().getSolvedWords())
		{
			puzzlePoints += w.getText().length() * w.getText().length() * game.getPuzzle().getWidth() / 5.0;
		}
		
		Global.User.setPuzzlePoints(Global.User.getPuzzlePoints() + puzzlePoints);
		
		SolvedPuzzle sPuzzle = new SolvedPuzzle();
		sPuzzle.setDuration(game.getGameTime());
		sPuzzle.setSize(game.getPuzzle().getWidth());
		sPuzzle.setSolvedWords(game.getPuzzle().getSolvedWords().size());
		sPuzzle.setUsedHints(Global.User.getPreferences().isShowHints());
		
		Global.User.AddSolvedPuzzle(sPuzzle);
		
		// Submits the user's total points rather than this puzzle's; the callback ignores the
		// result and any error.
		Global.gameServiceConnection.SubmitScore(0, 0, Global.User.getGuid(), (int)Global.User.getPuzzlePoints(), new GameServiceConnection.OnLoadScoresCompletedCallback() {
			@Override
			public void onLoadScoresCompleted(List<GameServiceScore> scores,
					GameServiceError error) {
			}
		});
		
		SoundController.playSound(SoundController.SOUND_APPLAUSE);
		
		// Slides the page up from below the screen over one second; fillAfter keeps it at its
		// final position.
		int screenHeight = ScreenCalculationHelper.GetScreenHeight(this);
		Animation ani = new TranslateAnimation(0, 0, screenHeight, 0);
		ani.setDuration(1000);
		ani.setFillAfter(true);
		congratsPage.startAnimation(ani);
		congratsPage.setVisibility(View.VISIBLE);
		
		congratsPuzzlePoints.setText(String.valueOf(puzzlePoints));
		congratsPuzzleTime.setText(MilliSecondsToTimeText(game.getGameTime()));
	}
	
	/**
	 * Posts with no delay, so the display updates at once and then about every 500 ms.
	 */
	private void StartTimer()
	{
		timerActive = true;
		gameTimeHandler.postDelayed(gameTimeRunnable, 0);
	}
	
	/**
	 * Clears the flag and removes any pending post, so no tick runs after a pause.
	 */
	private void StopTimer()
	{
		timerActive = false;
		gameTimeHandler.removeCallbacks(gameTimeRunnable);
	}
	
	/**
	 * Game time already played when this session's timer started.
	 */
	private long storedStopWatchTime = 0;
	
	/**
	 * Splits milliseconds into hours, minutes and seconds. For example, 3,725,000 ms is 3725 s, or
	 * 62 min 5 s, which becomes "1:02:05".
	 */
	private String MilliSecondsToTimeText(long millisecs)
	{
		int secondsDelta = (int)(millisecs/1000);
		
		int minutes = secondsDelta/60;
		int seconds = secondsDelta % 60;
		
		int hours = minutes/60;
		
		minutes = minutes % 60;
		
		return String.format("%d:%02d:%02d", hours, minutes, seconds);
	}
	
	/**
	 * Created while the activity is constructed, so it posts to that thread's looper and the
	 * runnable can update views.
	 */
	Handler gameTimeHandler = new Handler();
	Runnable gameTimeRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Recomputed from the wall clock on every tick instead of adding 500 ms, so late ticks
			// do not build up drift.
			game.setGameTime(storedStopWatchTime + System.currentTimeMillis()-starttime);
			
			timerView.setText(MilliSecondsToTimeText(game.getGameTime()));
			if (timerActive)
				gameTimeHandler.postDelayed(this, 500);
		}
	};
	
	// Congrats-page vars
		private RelativeLayout congratsPage;
		private TextView congratsPuzzlePoints;
		private TextView congratsPuzzleTime;
		private Button anotherGameButton;
		private Button backToMenuButton;
		private Button buyGameButton;
		private Button continueGameButton;
		
		/**
		 * Deletes the saved game, opens the creation screen with CLEAR_TOP and finishes this
		 * activity.
		 */
		private View.OnClickListener anotherGameListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GameStorageHelper.RemoveGame(GameActivity.this.getApplication());
				Intent intent = new Intent(GameActivity.this, GameCreationActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(intent);
	            
	            GameActivity.this.finish();
			}
		};
		/**
		 * Deletes the saved game and opens the main screen. This activity is not finished here;
		 * CLEAR_TOP closes it only when MainActivity already sits lower in the same task.
		 */
		private View.OnClickListener backToMenuListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GameStorageHelper.RemoveGame(GameActivity.this.getApplication());
				Intent intent = new Intent(GameActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(intent);
			}
		};
		
		/**
		 * Tries the store app's market: link first and falls back to the web page when no activity
		 * handles that scheme.
		 */
		private View.OnClickListener buyGameListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
				    startActivity(new Intent(Intent.ACTION_VIEW, 
				      Uri.parse("market://details?id=" + Global.PAIDAPPNAME)));
				} catch (ActivityNotFoundException anfe) {
				    startActivity(
				        new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + Global.PAIDAPPNAME)));
				}
			}
		};
}
