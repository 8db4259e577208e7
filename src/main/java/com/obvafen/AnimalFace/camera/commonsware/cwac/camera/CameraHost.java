package com.obvafen.AnimalFace.camera.commonsware.cwac.camera;

import android.graphics.Bitmap;
import android.hardware.Camera;

/**
 * What a CameraView asks of its owner: which camera to open, how to set it up, and what to do
 * with the pictures it takes. Autofocus results arrive through onAutoFocus.
 */
public interface CameraHost extends Camera.AutoFocusCallback {
  /**
   * Why the camera could not be used.
   */
  public enum FailureReason {
    NO_CAMERAS_REPORTED, UNKNOWN
  }

  /**
   * Id of the camera to open, or -1 when the device has none of the wanted kind.
   */
  public int getCameraId();

  public boolean useFrontFacingCamera();

  /**
   * True to leave the preview stopped after a picture.
   */
  public boolean useSingleShotMode();

  /**
   * True to fill the whole view with the preview, cropping what overflows; false to fit it
   * inside the view.
   */
  public boolean useFullBleedPreview();

  /**
   * True to mirror the pictures of the front-facing camera.
   */
  public boolean mirrorFFC();

  public Camera.Parameters adjustPreviewParameters(Camera.Parameters parameters);

  public Camera.Parameters adjustPictureParameters(PictureTransaction xact,
                                                   Camera.Parameters parameters);

  /**
   * Called off the main thread when the transaction asked for a Bitmap.
   */
  public void saveImage(PictureTransaction xact, Bitmap bitmap);

  /**
   * Called off the main thread with the JPEG when the transaction asked for the bytes.
   */
  public void saveImage(PictureTransaction xact, byte[] image);

  public void autoFocusAvailable();

  public void autoFocusUnavailable();

  public void onCameraSuccess();

  public void onCameraFail(FailureReason reason);
}
