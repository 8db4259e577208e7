/*
 * Returns a source bitmap and, for a given Effect, a ValueChangeListener.
 */
package com.obvafen.AnimalFace;

import android.graphics.Bitmap;

public interface Source {
	public ValueChangeListener useTool(EditPhotoActivity.Effect tool);
	public Bitmap getSourceBitmap();
}
