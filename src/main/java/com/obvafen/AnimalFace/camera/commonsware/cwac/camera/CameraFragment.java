package com.obvafen.AnimalFace.camera.commonsware.cwac.camera;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment around a CameraView. The host must be set (setHost) before the view is created. The
 * camera is open from onResume to onPause. The host is read back with getCameraHost, because the
 * support Fragment's own getHost() is final and returns the hosting activity.
 */
public class CameraFragment extends Fragment implements CameraHostProvider {
  private CameraView cameraView = null;
  private CameraHost host = null;
  private boolean landscapeLocked = false;
  private int unlockedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    cameraView = new CameraView(getActivity());
    cameraView.setHost(getCameraHost());
    return cameraView;
  }

  @Override
  public void onResume() {
    super.onResume();
    if (cameraView != null) {
      cameraView.onResume();
    }
  }

  @Override
  public void onPause() {
    if (cameraView != null) {
      cameraView.onPause();
    }
    super.onPause();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    cameraView = null;
  }

  @Override
  public CameraHost getCameraHost() {
    return host;
  }

  public void setHost(CameraHost host) {
    this.host = host;
    if (cameraView != null) {
      cameraView.setHost(host);
    }
  }

  /**
   * See CameraView.takePicture: the preview must be running.
   */
  public void takePicture(PictureTransaction xact) {
    cameraView.takePicture(xact);
  }

  public boolean isAutoFocusAvailable() {
    return cameraView != null && cameraView.isAutoFocusAvailable();
  }

  public void autoFocus() {
    cameraView.autoFocus();
  }

  public void startFaceDetection() {
    if (cameraView != null) {
      cameraView.startFaceDetection();
    }
  }

  public void stopFaceDetection() {
    if (cameraView != null) {
      cameraView.stopFaceDetection();
    }
  }

  /**
   * true keeps the activity in landscape; false gives back the orientation it had before.
   */
  public void lockToLandscape(boolean enable) {
    Activity activity = getActivity();
    if (activity == null || enable == landscapeLocked) {
      return;
    }
    if (enable) {
      unlockedOrientation = activity.getRequestedOrientation();
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    } else {
      activity.setRequestedOrientation(unlockedOrientation);
    }
    landscapeLocked = enable;
  }
}
