/*
 * Builds one game round from the user's preferences and, when it ends, records its result in the
 * user's history. The constructor copies the grid size and language from the preferences, then has
 * PuzzleCreator build a square puzzle from that language's word list. The caller sets the elapsed
 * time with setGameTime before calling AddGameAsSolvedPuzzle, which turns the time, size and count
 * of solved words into a SolvedPuzzle added to Global.User.
 */
package com.pritatro.wordfillfree.model;

import com.pritatro.wordfillfree.Global;
import com.pritatro.wordfillfree.helpers.PuzzleCreator;
import com.pritatro.wordfillfree.helpers.WordDictionaryManager;

import java.io.Serializable;

public class Game implements Serializable {
    private int size;
    private String language;
    private Puzzle puzzle;

    public Puzzle getPuzzle() {
        return puzzle;
    }

    private long gameTime;

    public Game(User user) {
        this.size = user.getPreferences().getPuzzleSize();
        this.language = user.getPreferences().getLanguage();
        // size and language must be set first, because CreatePuzzle reads both fields.
        this.puzzle = CreatePuzzle();
    }

    private Puzzle CreatePuzzle() {
        PuzzleCreator puzzleCreator = PuzzleCreator.getInstance();
        return puzzleCreator.Create(size, size, WordDictionaryManager.GetWords(language));
    }

    public long getGameTime(){
        return  gameTime;
    }

    public void setGameTime(long milliseconds){
        gameTime = milliseconds;
    }

    public void AddGameAsSolvedPuzzle() {
        SolvedPuzzle sPuzzle = new SolvedPuzzle();
        sPuzzle.setDuration(this.gameTime);
        sPuzzle.setSize(this.size);
        sPuzzle.setSolvedWords(this.getPuzzle().getSolvedWords().size());
        // The hints flag is read from Global.User's current preferences, not from the User passed
        // to the constructor.
        sPuzzle.setUsedHints(Global.User.getPreferences().isShowHints());
        Global.User.AddSolvedPuzzle(sPuzzle);
    }
}
