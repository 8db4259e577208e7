package com.obvafen.AnimalFace.gesturedetectors;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Reports how far the line between two fingers turned between two touch events. The line runs
 * from the first finger on the screen to the second. It works while at least two fingers are
 * down; when a finger goes down or up the line is taken again from the first two remaining.
 */
public class RotateGestureDetector {

	/**
	 * Receives a turn for every ACTION_MOVE with two or more fingers down.
	 */
	public interface OnRotateGestureListener {
		public boolean onRotate(RotateGestureDetector detector);
	}

	/**
	 * Listener that ignores turns; override onRotate.
	 */
	public static class SimpleOnRotateGestureListener implements OnRotateGestureListener {
		@Override
		public boolean onRotate(RotateGestureDetector detector) {
			return false;
		}
	}

	private final OnRotateGestureListener mListener;
	private float mPrevAngle;
	private float mDelta;
	private boolean mInProgress;

	public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
		mListener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			mDelta = 0;
			mInProgress = event.getPointerCount() >= 2;
			if (mInProgress) {
				mPrevAngle = angle(event, -1);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger going up still appears in this event; the line is taken without it.
			mDelta = 0;
			mInProgress = event.getPointerCount() - 1 >= 2;
			if (mInProgress) {
				mPrevAngle = angle(event, event.getActionIndex());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mInProgress && event.getPointerCount() >= 2) {
				float angle = angle(event, -1);
				float delta = mPrevAngle - angle;
				// Keep the shortest turn, so crossing the ±180° line gives a small step.
				if (delta > 180f) delta -= 360f;
				else if (delta < -180f) delta += 360f;
				mDelta = delta;
				mPrevAngle = angle;
				mListener.onRotate(this);
			}
			break;
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mInProgress = false;
			mDelta = 0;
			break;
		}
		return true;
	}

	/**
	 * Degrees the line turned since the previous event: previous angle minus current angle, where
	 * angles grow clockwise on screen (y points down). A clockwise turn of the fingers gives a
	 * negative value.
	 */
	public float getRotationDegreesDelta() {
		return mDelta;
	}

	/**
	 * Angle in degrees of the line from the first to the second pointer, leaving out the one at
	 * skipIndex (-1 for none).
	 */
	private static float angle(MotionEvent event, int skipIndex) {
		int first = -1, second = -1;
		for (int i = 0; i < event.getPointerCount() && second < 0; i++) {
			if (i == skipIndex) continue;
			if (first < 0) first = i;
			else second = i;
		}
		double dx = event.getX(second) - event.getX(first);
		double dy = event.getY(second) - event.getY(first);
		return (float) Math.toDegrees(Math.atan2(dy, dx));
	}
}
