/*
 * Drives the GPUImage camera screen, CameraActivity, with the same host shadows and shared steps
 * as the other camera screen. start builds the activity and sends surfaceCreated to the GL
 * surface's holder callbacks. The current Camera is then read by reflection through
 * mCameraLoader.mCameraInstance. Tests cover the shutter and the saved file's name, flipping and
 * falling back from a busy front camera, flash icons and modes, a front camera without flash, a
 * picture that cannot be written, and a single busy camera.
 */
package com.obvafen.AnimalFace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The GPUImage camera screen, started directly as nothing in the app opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Cameras.HostCamera.class, Cameras.HostScanner.class})
public class CameraActivityTest {

    @Before
    public void setUp() {
        // Clears the shadows' static flags and the scanned paths left by earlier tests.
        Cameras.reset();
    }

    /** The screen, its GL surface made as the system would (the GL thread itself left out). */
    private static CameraActivity start() {
        Phone.setUp();
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        GLSurfaceView view = (GLSurfaceView) activity.findViewById(R.id.camera_gl_surface);
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            // The view is one of its own holder callbacks and is skipped. Only surfaceCreated is
            // sent; unlike the other camera test, no surfaceChanged follows.
            if (callback != view) {
                callback.surfaceCreated(view.getHolder());
            }
        }
        return activity;
    }

    private static Camera camera(CameraActivity activity) {
        // Two reflective reads are needed because the camera sits inside the loader object, and
        // the instance changes after a flip.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mCameraLoader"), "mCameraInstance");
    }

    @Test
    public void shutterFocusesSavesTheAppNamedJpegAndOpensTheCropScreen() throws Exception {
        CameraActivity activity = start();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera(activity)).isPreviewing());

        assertEquals(Cameras.HostScanner.SCANNED, Cameras.shoot(activity, camera(activity)).getData());
        // The picture is saved as "Animal Face.jpg" at the root of external storage, and that
        // exact path is what the scanner recorded.
        File jpeg = new File(Environment.getExternalStorageDirectory(), "Animal Face.jpg");
        assertTrue(jpeg.exists());
        assertEquals(jpeg.getPath(), ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertTrue(activity.findViewById(R.id.take_picture_btn).isEnabled());
    }

    @Test
    public void flipSwitchesToTheFrontCamera() {
        CameraActivity activity = start();
        Camera back = camera(activity);
        // Here the flip takes effect at once, with no looper pass or new surface needed before the
        // front camera (id 1) previews.
        activity.findViewById(R.id.camera_flip_btn).performClick();
        assertTrue(shadowOf(back).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera(activity)).isPreviewing());
    }

    @Test
    public void aBusyFrontCameraFallsBackToTheDefaultOne() {
        CameraActivity activity = start();
        // Only camera id 1 fails to open. The screen stays open and some camera is previewing
        // instead of the toast-and-finish path.
        Cameras.HostCamera.busyId = 1;
        activity.findViewById(R.id.camera_flip_btn).performClick();
        assertFalse(activity.isFinishing());
        assertTrue(shadowOf(camera(activity)).isPreviewing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void topRowFitsThePhone() {
        Cameras.topRowFits(start());
    }

    @Test
    public void galleryPicksAPictureToCrop() {
        Cameras.pickFromGallery(start());
    }

    @Test
    public void timerCountsDownBeforeShootingAndASecondPressCancels() throws Exception {
        CameraActivity activity = start();
        Cameras.cancelCountdown(activity, camera(activity));
        Cameras.countDown(activity, camera(activity));
    }

    @Test
    public void flashButtonTogglesItsIconAndThePicturesFlashMode() throws Exception {
        // Declaring the flash feature makes the flash button visible. On this screen a press goes
        // from off to on, not to auto.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flash_btn).getVisibility());

        activity.findViewById(R.id.flash_btn).performClick();
        assertEquals(R.drawable.flash_on, Cameras.icon(activity, R.id.flash_btn));
        Cameras.shoot(activity, camera(activity));
        assertEquals(Camera.Parameters.FLASH_MODE_ON, Cameras.HostCamera.pictureFlashMode);

        activity.findViewById(R.id.flash_btn).performClick();
        assertEquals(R.drawable.flash_off, Cameras.icon(activity, R.id.flash_btn));
        Cameras.shoot(activity, camera(activity));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, Cameras.HostCamera.pictureFlashMode);
    }

    @Test
    public void aFrontCameraWithoutFlashTakesThePictureSettings() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // Opens the front camera directly, strips both flash keys from its parameters and releases
        // it again.
        Camera front = Camera.open(1);
        front.getParameters().remove("flash-mode-values");
        front.getParameters().remove("flash-mode");
        front.release();
        CameraActivity activity = start();
        activity.findViewById(R.id.camera_flip_btn).performClick();
        // On the front camera the flash button is hidden, and because HostCamera.setParameters
        // never refused, the activity sent no flash mode that the camera does not list.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.flash_btn).getVisibility());
        Cameras.shoot(activity, camera(activity));
        assertFalse(Cameras.HostCamera.refusedSettings);
    }

    @Test
    public void aPictureThatCannotBeWrittenIsNotCropped() throws Exception {
        final CameraActivity activity = start();
        // A directory made at the picture's path means the JPEG cannot be written there.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Animal Face.jpg").mkdirs());
        Camera cam = camera(activity);
        activity.findViewById(R.id.take_picture_btn).performClick();
        shadowOf(cam).invokeAutoFocusCallback(true, cam);
        // The shutter button is enabled again once the failed save has finished. Then nothing is
        // started and nothing is scanned.
        Cameras.waitFor(() -> activity.findViewById(R.id.take_picture_btn).isEnabled());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
    }

    @Test
    public void aSingleBusyCameraHidesFlipGivesTheToastAndCloses() {
        // Only one back camera is listed and every open throws. The flip button is hidden, the
        // camera_not_init toast shows and the screen finishes.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Cameras.HostCamera.busy = true;
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.camera_flip_btn).getVisibility());
        assertEquals(activity.getString(R.string.camera_not_init), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
