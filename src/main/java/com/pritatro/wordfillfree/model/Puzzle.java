/*
 * Holds a crossword-style grid of characters together with two lists of words. The first list
 * holds the slots the puzzle defines; the second holds the words the player has entered. Blank
 * cells hold a space. RebuildGrid redraws the grid from the entered words only. CanPlaceAt checks
 * a new entry against that grid, so the grid has to be rebuilt after the entered words change for
 * the check to see the current letters. GetCorrectWords compares the entries with the slots, and
 * the slot lookups find the words that pass through a cell by their bounding boxes.
 */
package com.pritatro.wordfillfree.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Puzzle implements Serializable {

    public Puzzle() {
        // Only the two lists are created here; cells stays null until the sized constructor
        // allocates it, so getCell and setCell need that constructor.
        init();

    }

    public Puzzle(int width, int height){
        init();
        this.width = width;
        this.height = height;
        // The array has one extra row and one extra column, so a 15-by-15 puzzle gets a 16-by-16
        // array whose last row and column are never read by RebuildGrid.
        char[][] newArray = new char[width + 1][height + 1];
        for(int i=0;i<(width+1);i++){
            for(int j=0;j<(height+1);j++){
                newArray[i][j] = ' ';
            }
        }
        cells = newArray;
    }

    public int getWidth() {
        return width;
    }

    private int width;

    public int getHeight() {
        return height;
    }

    private int height;
    private char[][] cells;

    /**
     * The slots that make up the puzzle, filled through addWord.
     */
    private List<PuzzleWord> words;

    public List<PuzzleWord> getWords(){
        return words;
    }

    public void SortWords(){
    }

    public List<PuzzleWord> getSolvedWords(){
        return solvedWords;
    }

    /**
     * The words the player has entered; this list is read by RebuildGrid, GetCorrectWords and
     * FindSolvedWord.
     */
    private List<PuzzleWord> solvedWords;


    private void init(){
        words = new ArrayList<PuzzleWord>();
        solvedWords = new ArrayList<PuzzleWord>();
    }

    public char getCell(int x, int y){
        // x indexes the first dimension and y the second; an index outside 0..width by 0..height
        // throws ArrayIndexOutOfBoundsException.
        return cells[x][y];
    }

    public void setCell(int x, int y, char value) {
        cells[x][y] = value;
    }

    public void RebuildGrid(){
        // The clear covers only x < width and y < height, leaving the extra row and column as they
        // are.
        for (int x = 0; x < getWidth(); x++){
            for (int y = 0; y < getHeight(); y++){
                setCell(x,y,' ');
            }
        }
        // Entered words are written in list order, so where two words share a cell the letter from
        // the later one remains.
        for (PuzzleWord word : solvedWords){
            for (int i = 0; i < word.getText().length(); i++) {
                // Each letter i goes at start plus i times the delta: "DOG" from (1,2) with delta
                // (0,1) fills (1,2), (1,3) and (1,4).
                setCell((int)(word.getStartPoint().X + word.getDirectionDelta().X*i) , (int)(word.getStartPoint().Y + word.getDirectionDelta().Y*i), word.getText().charAt(i));
            }
        }
    }

    public boolean CanPlaceAt(Point p, PuzzleWord word) {

        boolean wordFound = false;
        // A slot counts as a match when its start, direction and length are equal to the word's;
        // the slot's own text is not compared, so any word of the right length can fill it.
        for(PuzzleWord w: words)
            if (w.getStartPoint().X == p.X &&
                w.getStartPoint().Y == p.Y &&
                w.getDirectionDelta().X == word.getDirectionDelta().X &&
                w.getDirectionDelta().Y == word.getDirectionDelta().Y &&
                w.getText().length() == word.getText().length())
               wordFound = true;

        if (wordFound){
            for (int i = 0; i < word.getText().length(); i++) {
                int x = (int) (p.X + i * word.getDirectionDelta().X);
                int y = (int) (p.Y + i * word.getDirectionDelta().Y);

                // A cell passes when it is blank or already holds the same letter. For example,
                // "CAT" placed across from (2,0) passes at i=1 if (3,0) already holds 'A' from a
                // crossing word.
                if (getCell(x, y) != ' ' && getCell(x, y) != word.getText().charAt(i))
                    return false;

            }
            return true;
        }
        return false;
    }

    public PuzzleWord GetWordSlotAt(Point p) {
        for (PuzzleWord word : words){
            // The test uses the box between the start and end points, which suits words that run
            // right or down. A cell where an across word and a down word cross is inside both
            // boxes, and only the first of them in list order is returned.
            if (word.getStartPoint().X <= p.X
                    && word.getEndPoint().X >= p.X
                    && word.getStartPoint().Y <= p.Y
                    && word.getEndPoint().Y >= p.Y)
                return word;
        }
        return null;
    }

    public List<PuzzleWord> GetWordSlotsAt(Point p) {
        ArrayList<PuzzleWord> resultList = new ArrayList<PuzzleWord>();

        for (PuzzleWord w : words){

            // Collects every slot whose box holds p, in list order, so a crossing cell gives both
            // the across and the down slot.
            if (w.getStartPoint().X <= p.X
                    && w.getEndPoint().X >= p.X
                    && w.getStartPoint().Y <= p.Y
                    && w.getEndPoint().Y >= p.Y)
                resultList.add(w);
        }
        return resultList;
    }

    public ArrayList<PuzzleWord> GetCorrectWords() {
        ArrayList<PuzzleWord> resultList = new ArrayList<PuzzleWord>();
        for (PuzzleWord sw : solvedWords) {
            for (PuzzleWord w : words){
                // An entry is correct only when its start, its direction and its exact text all
                // match a slot; the break stops one entry from adding more than one slot.
                if (w.getStartPoint().X == sw.getStartPoint().X &&
                    w.getStartPoint().Y == sw.getStartPoint().Y &&
                    w.getDirectionDelta().X == sw.getDirectionDelta().X &&
                    w.getDirectionDelta().Y == sw.getDirectionDelta().Y &&
                    w.getText().equals(sw.getText())){

                    resultList.add(w);
                    break;
                }
            }
        }
        return resultList;
    }

    public class PuzzleWordComparable implements Comparator<PuzzleWord>
    {
        @Override
        public int compare(PuzzleWord o1, PuzzleWord o2)
        {
            // Orders words alphabetically by their normalized uppercase text; as an inner class,
            // an instance needs an enclosing Puzzle.
            return o1.getText().compareTo(o2.getText());
        }
    };


    public PuzzleWord FindSolvedWord(PuzzleWord w)
    {
        // Matches on text alone and returns the first entered word that matches, whatever its
        // position.
        for (PuzzleWord word : solvedWords)
            if (word.getText().equals(w.getText()))
                return word;

        return null;
    }

    public void addWord(PuzzleWord w) {
        words.add(w);
    }
}
