package com.obvafen.AnimalFace.gesturedetectors;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Reports how far the fingers moved between two touch events. The focus is the average position
 * of the fingers on the screen, so with one finger it is that finger. When a finger goes down or
 * up the focus is taken again, so adding or lifting a finger does not count as a move.
 */
public class MoveGestureDetector {

	/**
	 * Receives a move for every ACTION_MOVE of a gesture.
	 */
	public interface OnMoveGestureListener {
		public boolean onMove(MoveGestureDetector detector);
	}

	/**
	 * Listener that ignores moves; override onMove.
	 */
	public static class SimpleOnMoveGestureListener implements OnMoveGestureListener {
		@Override
		public boolean onMove(MoveGestureDetector detector) {
			return false;
		}
	}

	private final OnMoveGestureListener mListener;
	private final PointF mPrevFocus = new PointF();
	private final PointF mFocusDelta = new PointF();
	private boolean mInProgress;

	public MoveGestureDetector(Context context, OnMoveGestureListener listener) {
		mListener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			setFocus(mPrevFocus, event, -1);
			mFocusDelta.set(0, 0);
			mInProgress = true;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger going up still appears in this event; the focus is taken without it.
			setFocus(mPrevFocus, event, event.getActionIndex());
			mFocusDelta.set(0, 0);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mInProgress) {
				PointF focus = new PointF();
				setFocus(focus, event, -1);
				mFocusDelta.set(focus.x - mPrevFocus.x, focus.y - mPrevFocus.y);
				mPrevFocus.set(focus);
				mListener.onMove(this);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mInProgress = false;
			mFocusDelta.set(0, 0);
			break;
		}
		return true;
	}

	/**
	 * Movement of the focus since the previous event, in pixels.
	 */
	public PointF getFocusDelta() {
		return mFocusDelta;
	}

	/**
	 * Sets out to the average position of the event's pointers, leaving out the one at skipIndex
	 * (-1 for none).
	 */
	private static void setFocus(PointF out, MotionEvent event, int skipIndex) {
		float sumX = 0, sumY = 0;
		int count = 0;
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i == skipIndex) continue;
			sumX += event.getX(i);
			sumY += event.getY(i);
			count++;
		}
		if (count > 0) {
			out.set(sumX / count, sumY / count);
		}
	}
}
