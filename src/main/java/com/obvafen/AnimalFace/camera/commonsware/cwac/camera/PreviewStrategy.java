/*
 * Contract for a camera preview: it exposes its view and binds to either a MediaRecorder or a
 * Camera.
 */
package com.obvafen.AnimalFace.camera.commonsware.cwac.camera;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.View;

import java.io.IOException;

public interface PreviewStrategy {
  public View getWidget();
  public void attach(MediaRecorder r);
  public void attach(Camera c) throws IOException;
}
