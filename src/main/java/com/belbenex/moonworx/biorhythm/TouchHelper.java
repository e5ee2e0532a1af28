package com.belbenex.moonworx.biorhythm;

public class TouchHelper {
    public enum DIRECTION { none, left, right }

	public static DIRECTION getSlope(float x1, float y1, float x2, float y2) {
        // The y difference is taken as y1 - y2 because screen y grows downward, so an upward swipe
        // gives a positive angle.
        Double slope = Math.toDegrees(Math.atan2(y1 - y2, x2 - x1));
        // Within 45 degrees of horizontal counts as left or right, and steeper swipes give none.
        if(slope >= 135 && slope <= 180 || slope < -135 && slope > -180) {
            return DIRECTION.left;
        } else if(slope > -45 && slope <= 45) {
            return DIRECTION.right;
        } else {
            return DIRECTION.none;
        }
    }

}
