/*
 * Five difficulty levels, each holding an int from 0 up to 4 that matches its declaration order.
 */
package com.pritatro.wordfillfree.model;

import java.io.Serializable;

public enum PuzzleDifficulty implements Serializable {
    ExtraSmall(0),
    Small(1),
    Medium(2),
    Large (3),
    ExtraLarge(4);

    private int value;
    PuzzleDifficulty(int value) {
        this.value = value;
    }

    public int getValue(){
        return value;
    }
}
