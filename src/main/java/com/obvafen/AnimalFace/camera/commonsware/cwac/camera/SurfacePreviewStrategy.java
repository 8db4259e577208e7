/*
 * Puts the camera preview on a SurfaceView and reports the surface's life to the CameraView:
 * creation marks the surface ready, every change stops and restarts the preview, and destruction
 * stops it. Camera.setPreviewDisplay throws IOException, which CameraView.startPreview handles.
 */
package com.obvafen.AnimalFace.camera.commonsware.cwac.camera;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;

/**
 * Shows the preview on a SurfaceView and tells the CameraView when its surface comes and goes.
 */
class SurfacePreviewStrategy implements PreviewStrategy, SurfaceHolder.Callback {
  private final CameraView cameraView;
  private final SurfaceView widget;

  SurfacePreviewStrategy(CameraView cameraView) {
    this.cameraView = cameraView;
    widget = new SurfaceView(cameraView.getContext());
    // Registered here so that every surface event of the widget reaches the CameraView.
    widget.getHolder().addCallback(this);
  }

  @Override
  public View getWidget() {
    return widget;
  }

  @Override
  public void attach(MediaRecorder r) {
    r.setPreviewDisplay(widget.getHolder().getSurface());
  }

  @Override
  public void attach(Camera c) throws IOException {
    c.setPreviewDisplay(widget.getHolder());
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    cameraView.previewCreated();
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    // Also marks the surface ready, then restarts the preview.
    cameraView.previewReset();
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    cameraView.previewDestroyed();
  }
}
