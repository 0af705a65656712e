/*
 * Holds a player's profile: a name, an id string, an account flag, points, preferences and a
 * history of finished games. Preferences start as a new Preferences instance, and the achievement
 * lists and game history start empty. Game reads the preferences when it builds a puzzle, and it
 * adds to the history through AddSolvedPuzzle on the global user.
 */
package com.pritatro.wordfillfree.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class User implements Serializable {
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    private String userName;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    private String guid;

    private boolean hasPritatroAccount;
    public boolean isHasPritatroAccount() {
        return hasPritatroAccount;
    }

    public void setHasPritatroAccount(boolean hasPritatroAccount) {
        this.hasPritatroAccount = hasPritatroAccount;
    }

    public long getPuzzlePoints() {
        return puzzlePoints;
    }

    public void setPuzzlePoints(long puzzlePoints) {
        this.puzzlePoints = puzzlePoints;
    }

    private long puzzlePoints;

    private List<Achievement> achievements = new ArrayList<Achievement>();

    public Preferences getPreferences() {
        return preferences;
    }

    public void setPreferences(Preferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Never null on a new User, so Game can read it right away; setPreferences can still replace
     * it with null.
     */
    private Preferences preferences = new Preferences();

    private List<Achievement> reachedAchievements = new ArrayList<Achievement>();

    private List<SolvedPuzzle> solvedPuzzles = new ArrayList<SolvedPuzzle>();


    public void AddSolvedPuzzle(SolvedPuzzle sPuzzle) {
         // Appends entries in the order they arrive, without checking for duplicates or null.
         this.solvedPuzzles.add(sPuzzle);
    }
}
