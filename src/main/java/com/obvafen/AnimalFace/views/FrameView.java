package com.obvafen.AnimalFace.views;

import android.content.Context;
import android.widget.ImageView;

/**
 * Overlay that shows the chosen frame over the photo. The editor sets the frame as this view's
 * background; the photo is square and as wide as the overlay container, so the view is a square
 * of its width. It takes no touches, so they reach the faces and the photo below.
 */
public class FrameView extends ImageView {

	public FrameView(Context context) {
		super(context);
		setClickable(false);
		setFocusable(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		setMeasuredDimension(width, width);
	}
}
