/*
 * Records the result of one finished game, built by Game.AddGameAsSolvedPuzzle. It holds the grid
 * side length, whether hints were on when the game was recorded, how many words were entered, and
 * the time taken in milliseconds.
 */
package com.pritatro.wordfillfree.model;

import java.io.Serializable;

public class SolvedPuzzle implements Serializable {
    private int size;

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    private boolean usedHints;

    public boolean isUsedHints() {
        return usedHints;
    }

    public void setUsedHints(boolean usedHints) {
        this.usedHints = usedHints;
    }

    public int getSolvedWords() {
        return solvedWords;
    }

    public void setSolvedWords(int solvedWords) {
        this.solvedWords = solvedWords;
    }

    private int solvedWords;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    private long duration;
}
