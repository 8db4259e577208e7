/*
 * Drives the CWAC-based camera screen under Robolectric, using the host camera and media-scanner
 * shadows from Cameras. Each test first clears those shadows' static state and then builds the
 * activity. It then delivers the preview surface callbacks by hand and reaches the live Camera
 * through the CameraView's "camera" field. The tests cover shutter, flip, recreation, flash,
 * timer, gallery and open-failure paths. The surface callbacks are sent again after every camera
 * switch or recreation before the new camera's preview is checked.
 */
package com.obvafen.AnimalFace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.obvafen.AnimalFace.camera.commonsware.cwac.camera.CameraView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The camera screen on the app's CWAC-Camera code. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Cameras.HostCamera.class, Cameras.HostScanner.class})
public class AdvancedCameraTest {

    @Before
    public void setUp() {
        // The shadows keep busy flags, the last flash mode and scanned paths in static fields that
        // outlive a test, so they are cleared before each one.
        Cameras.reset();
    }

    private static AdvancedCameraActivity build() {
        AdvancedCameraActivity activity = Robolectric.buildActivity(AdvancedCameraActivity.class).setup().get();
        // Runs whatever the activity posted to the main looper during creation, so the camera
        // state is settled before a test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Makes the preview surface, as the system does once the window shows. */
    private static void createSurface(Activity activity) {
        SurfaceView surface = find(activity, SurfaceView.class);
        // Every registered holder callback gets surfaceCreated and then surfaceChanged with a
        // 480x800 size, the order the system uses for a new surface.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
            callback.surfaceChanged(surface.getHolder(), 0, 480, 800);
        }
    }

    // Walks down the first-child chain from camera_content until a view of the wanted type turns
    // up. If the chain ends first, getChildAt returns null and the cast or the loop fails.
    private static <T extends View> T find(Activity activity, Class<T> type) {
        View view = activity.findViewById(R.id.camera_content);
        while (!type.isInstance(view)) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        return type.cast(view);
    }

    private static Camera camera(Activity activity) {
        // Reads the current camera each time, because a flip or recreation replaces the instance;
        // tests call this again instead of keeping an old value.
        return ReflectionHelpers.getField(find(activity, CameraView.class), "camera");
    }

    private static AdvancedCameraActivity startPreview() {
        Phone.setUp();
        AdvancedCameraActivity activity = build();
        createSurface(activity);
        return activity;
    }

    @Test
    public void shutterFocusesSavesScansAndOpensTheCropScreen() throws Exception {
        AdvancedCameraActivity activity = startPreview();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera(activity)).isPreviewing());

        // The crop intent's data equals the uri HostScanner answers with, so the scanned result of
        // the saved picture is what gets handed on to cropping.
        assertEquals(Cameras.HostScanner.SCANNED, Cameras.shoot(activity, camera(activity)).getData());
        assertTrue(new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next()).exists());
        assertTrue(activity.findViewById(R.id.take_picture_btn).isEnabled());
    }

    @Test
    public void flipSwitchesToTheFrontCameraAndBack() {
        AdvancedCameraActivity activity = startPreview();
        Camera back = camera(activity);
        // The flip needs a looper pass and fresh surface callbacks before the front camera (id 1)
        // is open and previewing, and by then the back camera is released.
        activity.findViewById(R.id.camera_flip_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        createSurface(activity);
        assertTrue(shadowOf(back).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera(activity)).isPreviewing());

        // Flipping again reopens id 0; only the opened id is checked, so no new surface is needed
        // here.
        activity.findViewById(R.id.camera_flip_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void theChosenCameraOutlivesARecreationAndALateFocus() throws Exception {
        Phone.setUp();
        ActivityController<AdvancedCameraActivity> controller =
                Robolectric.buildActivity(AdvancedCameraActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        createSurface(controller.get());
        Camera back = camera(controller.get());
        // The shutter asks the back camera to focus, then the flip releases it before the focus
        // answer comes in.
        controller.get().findViewById(R.id.take_picture_btn).performClick();
        controller.get().findViewById(R.id.camera_flip_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The late focus success on the released camera must not take a picture: the takePicture
        // shadow would have recorded a flash mode, so null proves none was taken.
        shadowOf(back).invokeAutoFocusCallback(true, back);
        assertNull(Cameras.HostCamera.pictureFlashMode);

        // After recreation the front camera (id 1) is reopened, not the default back one.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        createSurface(controller.get());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera(controller.get())).isPreviewing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void topRowFitsThePhone() {
        Cameras.topRowFits(startPreview());
    }

    @Test
    public void galleryPicksAPictureToCrop() {
        Cameras.pickFromGallery(startPreview());
    }

    @Test
    public void timerCountsDownBeforeShootingAndASecondPressCancels() throws Exception {
        AdvancedCameraActivity activity = startPreview();
        Cameras.cancelCountdown(activity, camera(activity));
        Cameras.countDown(activity, camera(activity));
    }

    @Test
    public void flashButtonTogglesItsIconAndThePicturesFlashMode() throws Exception {
        Phone.setUp();
        AdvancedCameraActivity activity = build();
        Camera cam = camera(activity);
        // The flash is set to off before the preview starts, so the presses go off to auto and
        // then back to off.
        Camera.Parameters params = cam.getParameters();
        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        cam.setParameters(params);
        createSurface(activity);

        activity.findViewById(R.id.flash_btn).performClick();
        assertEquals(R.drawable.flash_auto, Cameras.icon(activity, R.id.flash_btn));
        Cameras.shoot(activity, cam);
        assertEquals(Camera.Parameters.FLASH_MODE_AUTO, Cameras.HostCamera.pictureFlashMode);

        activity.findViewById(R.id.flash_btn).performClick();
        assertEquals(R.drawable.flash_off, Cameras.icon(activity, R.id.flash_btn));
        Cameras.shoot(activity, cam);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, Cameras.HostCamera.pictureFlashMode);
    }

    @Test
    public void aCameraThatCannotOpenGivesTheToastAndCloses() {
        // Only one camera is listed here, front-facing at index 0, before Phone.setUp is called.
        // The flip button is hidden and the screen gives the toast and finishes.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        AdvancedCameraActivity activity = build();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.camera_flip_btn).getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sorry, but you cannot use the camera"));
        assertTrue(activity.isFinishing());

        Phone.setUp();
        // With busy set, every open throws. The flip button stays visible this time, yet the
        // result is the same toast and finish.
        Cameras.HostCamera.busy = true;
        // Clears the first toast so the next check only passes if the second build shows its own.
        ShadowToast.reset();
        activity = build();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_flip_btn).getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sorry, but you cannot use the camera"));
        assertTrue(activity.isFinishing());
    }
}
