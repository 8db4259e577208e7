/*
 * Callback pair asked to show or hide some view.
 */
package com.obvafen.AnimalFace;

public interface OnViewVisibilityListener {

    public void show();

    public void hide();
}
