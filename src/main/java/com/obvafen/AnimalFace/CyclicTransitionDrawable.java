package com.obvafen.AnimalFace;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;

/**
 * Shows its drawables one at a time: it cross-fades from each drawable to the next, holds the
 * next one for a pause, and loops back to the first after the last.
 */
public class CyclicTransitionDrawable extends LayerDrawable {

    private int mTransitionMillis;
    private int mPauseMillis;
    private long mStartTime;
    private boolean mRunning = false;

    private final Runnable mInvalidate = new Runnable() {
        @Override
        public void run() {
            invalidateSelf();
        }
    };

    public CyclicTransitionDrawable(Drawable[] drawables) {
        super(drawables);
    }

    /**
     * Starts the loop now. Each step is a cross-fade of transitionMillis followed by a pause of
     * pauseMillis on the drawable faded in.
     */
    public void startTransition(int transitionMillis, int pauseMillis) {
        mTransitionMillis = transitionMillis;
        mPauseMillis = pauseMillis;
        mStartTime = SystemClock.uptimeMillis();
        mRunning = true;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        int count = getNumberOfLayers();
        if (count == 0) {
            return;
        }
        if (!mRunning || count == 1) {
            getDrawable(0).draw(canvas);
            return;
        }

        long step = mTransitionMillis + mPauseMillis;
        long elapsed = SystemClock.uptimeMillis() - mStartTime;
        int from = (int) ((elapsed / step) % count);
        int to = (from + 1) % count;
        long inStep = elapsed % step;

        if (inStep < mTransitionMillis) {
            int alpha = (int) (255 * inStep / mTransitionMillis);
            drawWithAlpha(canvas, getDrawable(from), 255 - alpha);
            drawWithAlpha(canvas, getDrawable(to), alpha);
            // Keep redrawing until the fade is over
            invalidateSelf();
        } else {
            getDrawable(to).draw(canvas);
            // Wake up again when the pause ends
            unscheduleSelf(mInvalidate);
            scheduleSelf(mInvalidate, SystemClock.uptimeMillis() + (step - inStep));
        }
    }

    /**
     * The alpha is put back afterwards, because drawables from the same resource share it.
     */
    private void drawWithAlpha(Canvas canvas, Drawable drawable, int alpha) {
        drawable.setAlpha(alpha);
        drawable.draw(canvas);
        drawable.setAlpha(255);
    }
}
