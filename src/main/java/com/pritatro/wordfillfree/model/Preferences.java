/*
 * Holds one user's settings and turns the chosen difficulty into a grid side length. The field
 * initializers give the defaults: language "EN", difficulty Large, hints and vibration off. The
 * constructor then turns hints, music and sound effects on, so a new instance starts with all
 * three on and vibration off. Game reads getPuzzleSize and getLanguage when it builds a puzzle,
 * and reads isShowHints again when it records the finished game.
 */
package com.pritatro.wordfillfree.model;

import java.io.Serializable;

public class Preferences implements Serializable {
    private String language = "EN";

    private boolean doNotStoreOnline;

    private PuzzleDifficulty difficulty = PuzzleDifficulty.Large;

    private boolean showHints = false;
    private boolean vibrationFeedback = false;
    private boolean useSoundFX;
    private boolean useMusic;

    /**
     * Side length of the square grid, from 11 for ExtraSmall to 18 for ExtraLarge. The default
     * difficulty, Large, gives 16.
     */
    public int getPuzzleSize(){
        // Only this switch sets the sizes; the numeric values in PuzzleDifficulty are not used
        // here.
        switch (difficulty)
        {
            case ExtraSmall:
                return 11;
            case ExtraLarge:
                return 18;
            case Large:
                return 16;
            case Medium:
                return 15;
            case Small:
            // Small shares this branch with default, so any constant that has no case of its own
            // also gets 13.
            default:
                return 13;
        }

    }


    public Preferences(){
        // This runs after the field initializers, so it replaces the false given to showHints
        // above.
        showHints = true;
        vibrationFeedback = false;
        useMusic = true;
        useSoundFX = true;
    }

    public String getLanguage(){
        return language;
    }

    public void SetLanguage(String value){
        this.language = value;
    }

    public boolean isDoNotStoreOnline() {
        return doNotStoreOnline;
    }

    public void setDoNotStoreOnline(boolean doNotStoreOnline) {
        this.doNotStoreOnline = doNotStoreOnline;
    }

    public PuzzleDifficulty getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(PuzzleDifficulty difficulty) {
        this.difficulty = difficulty;
    }

    public boolean isShowHints() {
        return showHints;
    }

    public void setShowHints(boolean showHints) {
        this.showHints = showHints;
    }

    public boolean isVibrationFeedback() {
        return vibrationFeedback;
    }

    public void setVibrationFeedback(boolean vibrationFeedback) {
        this.vibrationFeedback = vibrationFeedback;
    }

    public boolean isUseSoundFX() {
        return useSoundFX;
    }

    public void setUseSoundFX(boolean useSoundFX) {
        this.useSoundFX = useSoundFX;
    }

    public boolean isUseMusic() {
        return useMusic;
    }

    public void setUseMusic(boolean useMusic) {
        this.useMusic = useMusic;
    }
}
