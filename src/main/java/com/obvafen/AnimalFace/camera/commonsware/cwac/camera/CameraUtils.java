package com.obvafen.AnimalFace.camera.commonsware.cwac.camera;

import android.hardware.Camera;

import java.util.List;

public class CameraUtils {
  /**
   * The first of modes that the camera supports, or null when it supports none of them (or
   * reports no flash modes at all).
   */
  public static String findBestFlashModeMatch(Camera.Parameters params, String... modes) {
    List<String> supported = params.getSupportedFlashModes();

    if (supported != null) {
      for (String mode : modes) {
        if (supported.contains(mode)) {
          return mode;
        }
      }
    }
    return null;
  }
}
