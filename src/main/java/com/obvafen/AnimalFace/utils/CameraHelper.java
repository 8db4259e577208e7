package com.obvafen.AnimalFace.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;

/**
 * Thin access to android.hardware.Camera for CameraActivity: counting, opening and describing
 * the cameras, and the preview turn for the current display.
 */
public class CameraHelper {
    /**
     * The context is taken for the caller's sake; these calls need none.
     */
    public CameraHelper(final Context context) {
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    public Camera openCamera(final int id) {
        return Camera.open(id);
    }

    public void getCameraInfo(final int cameraId, final CameraInfo2 cameraInfo) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        cameraInfo.facing = info.facing;
        cameraInfo.orientation = info.orientation;
    }

    /**
     * Clockwise degrees that turn camera cameraId's picture upright on the activity's display,
     * e.g. 90 for a back camera mounted at 90 on a display in its natural rotation.
     */
    public int getCameraDisplayOrientation(final Activity activity, final int cameraId) {
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }

        CameraInfo2 info = new CameraInfo2();
        getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * Facing (Camera.CameraInfo.CAMERA_FACING_BACK or _FRONT) and mounting orientation of a
     * camera.
     */
    public static class CameraInfo2 {
        public int facing;
        public int orientation;
    }
}
