/*
 * The two focus states an image can report: nothing selected, or selected.
 */
package com.obvafen.AnimalFace;

public enum ImageState {
    EMPTY,
    SELECTED
}
