package com.obvafen.AnimalFace.camera.commonsware.cwac.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Owns the android.hardware.Camera of a CameraFragment: opens the host's camera in onResume,
 * runs the preview on the PreviewStrategy's widget while its surface exists, takes pictures and
 * releases the camera in onPause. The widget is sized to the preview's aspect ratio, filling the
 * view (full bleed) or fitting inside it, as the host says.
 */
public class CameraView extends ViewGroup {
  private static final String TAG = "CameraView";

  private PreviewStrategy previewStrategy;
  private CameraHost host = null;
  private Camera camera = null;
  private int cameraId = -1;
  private Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
  private Camera.Size previewSize = null;
  private int displayOrientation = 0;
  private boolean surfaceReady = false;
  private boolean inPreview = false;
  private boolean isDetectingFaces = false;

  public CameraView(Context context) {
    super(context);
    previewStrategy = new SurfacePreviewStrategy(this);
    addView(previewStrategy.getWidget());
  }

  public CameraHost getHost() {
    return host;
  }

  public void setHost(CameraHost host) {
    this.host = host;
  }

  /**
   * Opens the host's camera. The preview starts here if the surface already exists, otherwise
   * once it is created. A missing or busy camera goes to host.onCameraFail.
   */
  public void onResume() {
    if (camera != null) {
      return;
    }
    cameraId = host.getCameraId();
    if (cameraId < 0) {
      host.onCameraFail(CameraHost.FailureReason.NO_CAMERAS_REPORTED);
      return;
    }
    try {
      camera = Camera.open(cameraId);
    } catch (RuntimeException e) {
      Log.e(TAG, "Cannot open camera " + cameraId, e);
      camera = null;
      host.onCameraFail(CameraHost.FailureReason.UNKNOWN);
      return;
    }
    Camera.getCameraInfo(cameraId, cameraInfo);
    previewSize = null;
    host.onCameraSuccess();
    if (surfaceReady) {
      startPreview();
    }
  }

  public void onPause() {
    if (camera != null) {
      stopPreview();
      camera.release();
      camera = null;
    }
  }

  void previewCreated() {
    surfaceReady = true;
  }

  void previewReset() {
    surfaceReady = true;
    stopPreview();
    startPreview();
  }

  void previewDestroyed() {
    surfaceReady = false;
    stopPreview();
  }

  public boolean isAutoFocusAvailable() {
    return inPreview;
  }

  /**
   * The result goes to the host's onAutoFocus.
   */
  public void autoFocus() {
    if (inPreview) {
      camera.autoFocus(host);
    }
  }

  public void startFaceDetection() {
    if (inPreview && !isDetectingFaces
        && camera.getParameters().getMaxNumDetectedFaces() > 0) {
      if (host instanceof Camera.FaceDetectionListener) {
        camera.setFaceDetectionListener((Camera.FaceDetectionListener) host);
      }
      camera.startFaceDetection();
      isDetectingFaces = true;
    }
  }

  public void stopFaceDetection() {
    if (camera != null && isDetectingFaces) {
      camera.stopFaceDetection();
      isDetectingFaces = false;
    }
  }

  /**
   * Shoots with the transaction's flash mode and the host's picture parameters, then puts the
   * preview parameters back and, unless the host wants single shots, restarts the preview. The
   * image goes to xact's host on a background thread. The preview must be running.
   */
  public void takePicture(final PictureTransaction xact) {
    if (!inPreview) {
      throw new IllegalStateException("The preview is not running, so no picture can be taken");
    }
    Camera.Parameters params = camera.getParameters();
    final String previewParams = params.flatten();

    params.setRotation(getPictureRotation());
    if (xact.flashMode != null) {
      params.setFlashMode(xact.flashMode);
    }
    camera.setParameters(xact.host.adjustPictureParameters(xact, params));

    // The camera stops its preview by itself when it takes a picture.
    inPreview = false;
    isDetectingFaces = false;
    camera.takePicture(null, null, new Camera.PictureCallback() {
      @Override
      public void onPictureTaken(final byte[] data, Camera c) {
        if (camera != null) {
          Camera.Parameters restored = camera.getParameters();
          restored.unflatten(previewParams);
          camera.setParameters(restored);
          if (!xact.host.useSingleShotMode() && surfaceReady) {
            camera.startPreview();
            inPreview = true;
          }
        }
        final boolean mirror = xact.host.mirrorFFC()
            && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        new Thread(new Runnable() {
          @Override
          public void run() {
            deliverImage(xact, data, mirror);
          }
        }).start();
      }
    });
  }

  private static void deliverImage(PictureTransaction xact, byte[] data, boolean mirror) {
    Bitmap bitmap = null;
    if (mirror || xact.needBitmap) {
      bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
    }
    if (mirror && bitmap != null) {
      Matrix flip = new Matrix();
      flip.preScale(-1, 1);
      bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), flip, false);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
      data = out.toByteArray();
    }
    if (xact.needBitmap && bitmap != null) {
      xact.host.saveImage(xact, bitmap);
    }
    if (xact.needByteArray) {
      xact.host.saveImage(xact, data);
    }
  }

  private void startPreview() {
    if (camera == null || inPreview || !surfaceReady) {
      return;
    }
    displayOrientation = getDisplayOrientation();
    camera.setDisplayOrientation(displayOrientation);

    Camera.Parameters params = camera.getParameters();
    if (previewSize == null) {
      previewSize = choosePreviewSize(params);
    }
    params.setPreviewSize(previewSize.width, previewSize.height);
    camera.setParameters(host.adjustPreviewParameters(params));

    try {
      previewStrategy.attach(camera);
    } catch (IOException e) {
      Log.e(TAG, "Cannot show the preview", e);
      host.onCameraFail(CameraHost.FailureReason.UNKNOWN);
      return;
    }
    camera.startPreview();
    inPreview = true;
    host.autoFocusAvailable();
    requestLayout();
  }

  private void stopPreview() {
    if (inPreview) {
      inPreview = false;
      host.autoFocusUnavailable();
      stopFaceDetection();
      camera.stopPreview();
    }
  }

  /**
   * Display rotation in degrees (0, 90, 180 or 270).
   */
  private int getDisplayRotation() {
    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    switch (wm.getDefaultDisplay().getRotation()) {
      case Surface.ROTATION_90:
        return 90;
      case Surface.ROTATION_180:
        return 180;
      case Surface.ROTATION_270:
        return 270;
      default:
        return 0;
    }
  }

  /**
   * Clockwise turn of the preview so it shows upright on the current display.
   */
  private int getDisplayOrientation() {
    int degrees = getDisplayRotation();
    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      return (360 - (cameraInfo.orientation + degrees) % 360) % 360;
    }
    return (cameraInfo.orientation - degrees + 360) % 360;
  }

  /**
   * JPEG rotation for a device held as the display is turned.
   */
  private int getPictureRotation() {
    int deviceOrientation = (360 - getDisplayRotation()) % 360;
    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      return (cameraInfo.orientation - deviceOrientation + 360) % 360;
    }
    return (cameraInfo.orientation + deviceOrientation) % 360;
  }

  /**
   * The supported preview size whose shape is nearest to this view's, the larger one on a tie.
   * Before the view has a size, the camera's current preview size.
   */
  private Camera.Size choosePreviewSize(Camera.Parameters params) {
    List<Camera.Size> sizes = params.getSupportedPreviewSizes();
    int width = getWidth();
    int height = getHeight();
    if (sizes == null || sizes.isEmpty() || width == 0 || height == 0) {
      return params.getPreviewSize();
    }
    if (displayOrientation == 90 || displayOrientation == 270) {
      int swap = width;
      width = height;
      height = swap;
    }
    double target = (double) width / height;
    Camera.Size best = null;
    double bestDiff = Double.MAX_VALUE;
    for (Camera.Size size : sizes) {
      double diff = Math.abs((double) size.width / size.height - target);
      if (best == null || diff < bestDiff - 0.001
          || (Math.abs(diff - bestDiff) <= 0.001 && size.width * size.height > best.width * best.height)) {
        best = size;
        bestDiff = diff;
      }
    }
    return best;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
    int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
    setMeasuredDimension(width, height);

    int[] child = getChildSize(width, height);
    getChildAt(0).measure(MeasureSpec.makeMeasureSpec(child[0], MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(child[1], MeasureSpec.EXACTLY));
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int width = r - l;
    int height = b - t;
    int[] child = getChildSize(width, height);
    int left = (width - child[0]) / 2;
    int top = (height - child[1]) / 2;
    getChildAt(0).layout(left, top, left + child[0], top + child[1]);
  }

  /**
   * Size of the preview widget: the preview's aspect ratio scaled to cover the view in full
   * bleed, or to fit inside it otherwise. The whole view until a preview size is known.
   */
  private int[] getChildSize(int width, int height) {
    if (previewSize == null || width == 0 || height == 0) {
      return new int[] { width, height };
    }
    int previewWidth = previewSize.width;
    int previewHeight = previewSize.height;
    if (displayOrientation == 90 || displayOrientation == 270) {
      previewWidth = previewSize.height;
      previewHeight = previewSize.width;
    }
    boolean cover = host != null && host.useFullBleedPreview();
    // width / previewWidth against height / previewHeight, cross-multiplied
    boolean widthLimits = (long) width * previewHeight < (long) height * previewWidth;
    if (widthLimits != cover) {
      return new int[] { width, (int) ((long) previewHeight * width / previewWidth) };
    }
    return new int[] { (int) ((long) previewWidth * height / previewHeight), height };
  }
}
