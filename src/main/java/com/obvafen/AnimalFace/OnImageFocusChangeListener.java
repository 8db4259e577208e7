/*
 * Callback told when an image's focus state changes to a new ImageState.
 */
package com.obvafen.AnimalFace;

public interface OnImageFocusChangeListener {

    public void onChange(ImageState state);
}
