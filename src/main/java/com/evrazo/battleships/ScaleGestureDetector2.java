package com.evrazo.battleships;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

// Pinch zoom for GameView and LocationView: hands on to Android's ScaleGestureDetector
public class ScaleGestureDetector2 {

    public interface OnScaleGestureListener {
        boolean onScale(ScaleGestureDetector2 detector);
        boolean onScaleBegin(ScaleGestureDetector2 detector);
        void onScaleEnd(ScaleGestureDetector2 detector);
    }

    private final ScaleGestureDetector detector;

    public ScaleGestureDetector2(Context context, final OnScaleGestureListener listener) {
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            public boolean onScale(ScaleGestureDetector d) {
                return listener.onScale(ScaleGestureDetector2.this);
            }

            public boolean onScaleBegin(ScaleGestureDetector d) {
                return listener.onScaleBegin(ScaleGestureDetector2.this);
            }

            public void onScaleEnd(ScaleGestureDetector d) {
                listener.onScaleEnd(ScaleGestureDetector2.this);
            }
        });
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    public float getScaleFactor() {
        return detector.getScaleFactor();
    }

    public float getFocusX() {
        return detector.getFocusX();
    }

    public float getFocusY() {
        return detector.getFocusY();
    }
}
