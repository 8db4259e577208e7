/*
 * Holds the parts shared by both camera screens' tests: two Robolectric shadows and step helpers.
 * HostCamera overrides Camera's static open calls and its setParameters and takePicture. Its
 * static fields are shared by all instances and outlive a test, so reset must run before each one.
 * HostScanner records scanned paths and posts a fixed uri answer to the main looper. The step
 * helpers press buttons, answer autofocus and poll the main looper through waitFor until the
 * activity has reacted.
 */
package com.obvafen.AnimalFace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.util.concurrent.Callable;

/** Host parts and shared steps of the two camera screens' tests. */
public final class Cameras {

    private Cameras() {
    }

    /** Each control of the top row has a width and ends inside the screen. */
    static void topRowFits(Activity activity) {
        // The decor view's width serves as the screen width.
        int screen = activity.getWindow().getDecorView().getWidth();
        for (int id : new int[] {R.id.back_btn, R.id.magazin_btn, R.id.flash_btn, R.id.timer_btn, R.id.camera_flip_btn}) {
            View control = activity.findViewById(id);
            int[] at = new int[2];
            control.getLocationInWindow(at);
            // at[0] is the control's left edge in window pixels, so its right edge is that plus
            // the width.
            assertTrue(control.getWidth() > 0 && at[0] + control.getWidth() <= screen);
        }
    }

    /**
     * The device camera; notes each picture's flash mode, refuses to open while busy (all cameras,
     * or the one with busyId), and refuses settings with a flash mode that it does not list.
     */
    @Implements(Camera.class)
    public static class HostCamera extends ShadowCamera {
        static boolean busy;
        /**
         * -1 matches no camera id, so only busy or a real id set by a test makes open fail.
         */
        static int busyId = -1;
        /**
         * Stays null until a picture is taken, which tests use to prove no picture happened.
         */
        static String pictureFlashMode;
        static boolean refusedSettings;

        @Implementation
        protected static Camera open() {
            // The no-argument open goes through the id path so the busy checks apply to it too.
            return open(0);
        }

        @Implementation
        protected static Camera open(int id) {
            if (busy || id == busyId) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            // Hands over to the regular shadow open, which keeps ShadowCamera's last-opened id up
            // to date.
            return ShadowCamera.open(id);
        }

        @Implementation
        @Override
        protected void setParameters(Camera.Parameters params) {
            // Refuses only a flash mode on a camera that lists no supported modes, such as the
            // front camera stripped in the CameraActivity test.
            if (params.getFlashMode() != null && params.getSupportedFlashModes() == null) {
                refusedSettings = true;
                throw new RuntimeException("setParameters failed");
            }
            super.setParameters(params);
        }

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            // Read before the picture is taken, so the recorded mode is the one set at shutter
            // time.
            pictureFlashMode = getParameters().getFlashMode();
            super.takePicture(shutter, raw, jpeg);
        }
    }

    /** The media scanner: records the path and answers with a media-store uri on the main thread. */
    @Implements(MediaScannerConnection.class)
    public static class HostScanner extends ShadowMediaScannerConnection {
        static final Uri SCANNED = Uri.parse("content://media/external/images/media/42");

        @Implementation
        protected static void scanFile(Context context, final String[] paths, String[] mimeTypes,
                                       final MediaScannerConnection.OnScanCompletedListener callback) {
            // The base shadow gets a null callback, so it only records the paths and the answer is
            // sent here instead.
            ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, null);
            if (callback != null) {
                // Posted, not called, so the answer arrives on a later main-looper pass. Only the
                // first path is reported.
                new Handler(Looper.getMainLooper()).post(() -> callback.onScanCompleted(paths[0], SCANNED));
            }
        }
    }

    static void reset() {
        // Restores the defaults the fields are declared with, since shadows do not reinitialise
        // static state between tests.
        HostCamera.busy = false;
        HostCamera.busyId = -1;
        HostCamera.refusedSettings = false;
        HostCamera.pictureFlashMode = null;
        ShadowMediaScannerConnection.reset();
    }

    /** Runs the main looper until done says so, for at most ten seconds. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // Sleeps 20 ms of real time between looper passes so background work can finish. After ten
        // seconds the loop stops, and the final assert fails if done never held.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    static int icon(Activity activity, int id) {
        // Gives the resource id the button's current drawable was made from, so an icon can be
        // compared with R.drawable values.
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static String timerText(Activity activity) {
        return ((TextView) activity.findViewById(R.id.timer_text)).getText().toString();
    }

    /** Shutter, focus done, then the saved picture scanned; returns the crop screen's intent. */
    static Intent shoot(final Activity activity, Camera cam) throws Exception {
        activity.findViewById(R.id.take_picture_btn).performClick();
        // The shutter must ask for focus first; the picture is only taken after the focus success
        // is delivered.
        assertTrue(shadowOf(cam).hasRequestedAutoFocus());
        shadowOf(cam).invokeAutoFocusCallback(true, cam);
        // Saving and scanning finish asynchronously, so this waits until some activity has been
        // started and then checks it is the crop screen.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropPhotoActivity.class.getName(), crop.getComponent().getClassName());
        return crop;
    }

    /** Gallery button, the picker's answer, then the crop screen on the picked picture. */
    static void pickFromGallery(Activity activity) {
        activity.findViewById(R.id.gallery_btn).performClick();
        // The gallery is started for a result with ACTION_PICK. Its answer is fed back, and the
        // crop screen must get that same uri as its data.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropPhotoActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(picked, crop.getData());
    }

    /** Timer presses cycle 5/10/15/off/5; the shutter then counts down and focuses at zero. */
    static void countDown(final Activity activity, final Camera cam) throws Exception {
        // In the tests cancelCountdown runs first and leaves the timer off, so the presses give 5,
        // 10, 15, off and then 5 again.
        for (String expected : new String[] {"5", "10", "15", "", "5"}) {
            activity.findViewById(R.id.timer_btn).performClick();
            assertEquals(expected, timerText(activity));
        }
        activity.findViewById(R.id.take_picture_btn).performClick();
        // While counting, the timer button shows the cancel icon.
        assertEquals(R.drawable.timer_cancel, icon(activity, R.id.timer_btn));
        // Text "4" shows the count has started without focus being requested yet. Focus comes only
        // once the count ends, and the text is then cleared.
        waitFor(() -> "4".equals(timerText(activity)));
        assertFalse(shadowOf(cam).hasRequestedAutoFocus());
        waitFor(() -> shadowOf(cam).hasRequestedAutoFocus());
        assertEquals("", timerText(activity));
    }

    /** A timer press during the countdown stops it: no picture a tick later. */
    static void cancelCountdown(final Activity activity, Camera cam) throws Exception {
        // One press sets the 5-second timer, and the shutter starts the count.
        activity.findViewById(R.id.timer_btn).performClick();
        activity.findViewById(R.id.take_picture_btn).performClick();
        waitFor(() -> "4".equals(timerText(activity)));
        // A second timer press during the count clears the text, shows the off icon and enables
        // the shutter again.
        activity.findViewById(R.id.timer_btn).performClick();
        assertEquals("", timerText(activity));
        assertEquals(R.drawable.timer_off, icon(activity, R.id.timer_btn));
        assertTrue(activity.findViewById(R.id.take_picture_btn).isEnabled());
        // Waits 1.2 s of real time and runs the looper. Neither the text nor a focus request
        // changes, so no tick was left pending.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", timerText(activity));
        assertFalse(shadowOf(cam).hasRequestedAutoFocus());
    }
}
