/*
 * Turns a fling on the image screen into paging: a horizontal travel of more than 100 px leftward
 * calls the activity's runLeft, rightward its runRight, and a shorter fling is left unhandled.
 */
package com.dorrelor.android.task;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Swipes in ImageViewActivity: a left swipe shows the next image, a right swipe the previous one.
 */
public class ImageViewGestureListener extends GestureDetector.SimpleOnGestureListener {
    private static final int MIN_DISTANCE = 100;
    private final ImageViewActivity activity;

    public ImageViewGestureListener(ImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling can arrive without its down event; with no start point to measure from, it is
        // not taken.
        if (e1 == null) return false;
        float dx = e2.getX() - e1.getX();
        if (dx < -MIN_DISTANCE) {
            activity.runLeft();
            return true;
        }
        if (dx > MIN_DISTANCE) {
            activity.runRight();
            return true;
        }
        return false;
    }
}
