/*
 * One word with its position and direction on the grid. setText keeps the raw string and a
 * normalized form, and every position calculation uses the normalized form.
 */
package com.pritatro.wordfillfree.model;

import java.io.Serializable;

public class PuzzleWord implements Serializable {
    public String fixedText;
    private String originalText;

    public String getText(){
        // A word with no text set counts as "", so getEndPoint and the length checks in Puzzle do
        // not fail on a null.
        if (fixedText == null)
            return "";
        return fixedText;
    }

    public Point getStartPoint() {
        return startPoint;
    }
    public void setStartPoint(Point startPoint){
        this.startPoint = startPoint;
    }

    private Point startPoint;

    public Point getEndPoint(){
        // End = start + delta × (length − 1): "CAT" starting at (2,3) with delta (1,0) ends at
        // (4,3). With empty text the result is one step back from the start.
        return new Point(
            startPoint.X + directionDelta.X * (getText().length() - 1),
            startPoint.Y + directionDelta.Y * (getText().length() - 1) );

    }

    public Point getDirectionDelta() {
        return directionDelta;
    }

    public void setDirectionDelta(Point directionDelta) {
        this.directionDelta = directionDelta;
    }

    /**
     * By default a word runs one cell to the right for each letter.
     */
    private Point directionDelta = new Point(1,0);

    public void setText(String text) {
        originalText = text;
        // The text must be non-null. It is uppercased, and spaces, hyphens, apostrophes and
        // periods are dropped, so "Ice-cream" becomes "ICECREAM".
        String result = originalText.toUpperCase().replaceAll(" ", "").replaceAll("-", "");
        result = result.replaceAll("'", "").replaceAll("\\.", "");
        // Each Unicode replacement character becomes "E".
        result = result.replaceAll("\ufffd", "E");
        fixedText = result;
    }

    public PuzzleWord() {

    }

    public PuzzleWord(Point startPoint, String fixedText){
        this.startPoint = startPoint;
        this.originalText = fixedText;
        this.setText(fixedText);
    }

}
