package com.obvafen.AnimalFace.camera.commonsware.cwac.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * CameraHost with plain answers: the back camera, preview restarted after each picture, and the
 * JPEG saved in the pictures folder and handed to the media scanner. When the context is a
 * MediaScannerConnection.OnScanCompletedListener (e.g. the activity), it gets the scan's result.
 */
public class SimpleCameraHost implements CameraHost {
  private static final String TAG = "SimpleCameraHost";

  private Context ctxt;
  private boolean useFullBleedPreview = false;

  public SimpleCameraHost(Context _ctxt) {
    this.ctxt = _ctxt;
  }

  public Context getContext() {
    return ctxt;
  }

  @Override
  public int getCameraId() {
    int facing = useFrontFacingCamera() ? Camera.CameraInfo.CAMERA_FACING_FRONT
        : Camera.CameraInfo.CAMERA_FACING_BACK;
    Camera.CameraInfo info = new Camera.CameraInfo();

    for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
      Camera.getCameraInfo(i, info);
      if (info.facing == facing) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public boolean useFrontFacingCamera() {
    return false;
  }

  @Override
  public boolean useSingleShotMode() {
    return false;
  }

  @Override
  public boolean useFullBleedPreview() {
    return useFullBleedPreview;
  }

  @Override
  public boolean mirrorFFC() {
    return false;
  }

  @Override
  public Camera.Parameters adjustPreviewParameters(Camera.Parameters parameters) {
    return parameters;
  }

  @Override
  public Camera.Parameters adjustPictureParameters(PictureTransaction xact,
                                                   Camera.Parameters parameters) {
    return parameters;
  }

  @Override
  public void saveImage(PictureTransaction xact, Bitmap bitmap) {
  }

  /**
   * Writes the JPEG to a new file in the pictures folder, then has the media scanner scan it.
   * Nothing is scanned when the file cannot be written.
   */
  @Override
  public void saveImage(PictureTransaction xact, byte[] image) {
    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    dir.mkdirs();
    String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date())
        + ".jpg";
    File photo = new File(dir, name);

    try {
      FileOutputStream fos = new FileOutputStream(photo);
      try {
        fos.write(image);
      } finally {
        fos.close();
      }
    } catch (IOException e) {
      Log.e(TAG, "Cannot save the picture to " + photo, e);
      return;
    }

    MediaScannerConnection.OnScanCompletedListener listener = null;
    if (ctxt instanceof MediaScannerConnection.OnScanCompletedListener) {
      listener = (MediaScannerConnection.OnScanCompletedListener) ctxt;
    }
    MediaScannerConnection.scanFile(ctxt, new String[] { photo.getPath() },
        new String[] { "image/jpeg" }, listener);
  }

  @Override
  public void autoFocusAvailable() {
  }

  @Override
  public void autoFocusUnavailable() {
  }

  @Override
  public void onCameraSuccess() {
  }

  @Override
  public void onCameraFail(FailureReason reason) {
    Log.e(TAG, "Camera failure: " + reason);
  }

  @Override
  public void onAutoFocus(boolean success, Camera camera) {
  }

  /**
   * Sets options on an existing host and hands it back.
   */
  public static class Builder {
    private SimpleCameraHost host;

    public Builder(SimpleCameraHost host) {
      this.host = host;
    }

    public Builder useFullBleedPreview(boolean useFullBleedPreview) {
      host.useFullBleedPreview = useFullBleedPreview;
      return this;
    }

    public SimpleCameraHost build() {
      return host;
    }
  }
}
