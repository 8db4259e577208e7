/*
 * Callback that receives the Uri of a finished crop.
 */
package com.obvafen.AnimalFace;

import android.net.Uri;

public interface ICrop {

    public void onCrop(Uri croppedUri);
}
