/*
 * Serializable pair of double coordinates, used for grid cells and direction steps.
 */
package com.pritatro.wordfillfree.model;

import java.io.Serializable;

public class Point implements Serializable {

    public double X;
    public double Y;

    public Point(double x, double y){
        X = x;
        Y = y;
    }
}
