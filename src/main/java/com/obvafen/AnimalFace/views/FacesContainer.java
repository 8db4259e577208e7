/*
 * A FrameLayout that turns off the will-not-draw flag in every constructor, so that the view's own
 * onDraw is called even when it has no background.
 */
package com.obvafen.AnimalFace.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FacesContainer extends FrameLayout {

    public FacesContainer(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public FacesContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public FacesContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }
}
