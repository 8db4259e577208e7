/*
 * Callback that lets a component run its own back-navigation step.
 */
package com.obvafen.AnimalFace;

public interface OnBackPressedListener {

    public void doBack();
}
