/*
 * Exercises the start screen under Robolectric: each test launches RootActivity through start(),
 * clicks the gallery or camera button, then reads the intents, toasts and dialogs the shadows
 * recorded. Most tests call Phone.setUp() before launching, since the activity reads device state
 * as it is created; the one test that skips it expects the camera button to be hidden. The last
 * test drives CyclicTransitionDrawable on its own against the main looper's clock and samples the
 * colour it draws.
 */
package com.obvafen.AnimalFace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.obvafen.AnimalFace.tools.Toasts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The start screen, and the first step of a gallery pick. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    /**
     * setup() takes the activity through create, start and resume, so its views exist and are laid
     * out before a test touches them.
     */
    private RootActivity start() {
        return Robolectric.buildActivity(RootActivity.class).setup().get();
    }

    @Test
    public void startScreenAnimatesThePreviewAndCachesThumbnails() throws Exception {
        Phone.setUp();
        RootActivity activity = start();
        Drawable preview = ((ImageView) activity.findViewById(R.id.preview_image)).getDrawable();
        assertTrue(preview instanceof CyclicTransitionDrawable);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_btn).getVisibility());

        File face = new File(activity.getFilesDir(), "tiger1_1.png");
        File frame = new File(activity.getFilesDir(), "frame_2_16.png");
        // The two thumbnail files appear after start() returns, so the test polls every 100 ms
        // until both are non-empty. It gives up after 20 seconds and lets the asserts below fail.
        long deadline = System.currentTimeMillis() + 20000;
        while (!(face.length() > 0 && frame.length() > 0) && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertTrue(face.length() > 0);
        assertTrue(frame.length() > 0);
    }

    @Test
    public void galleryPicksAnImageAndOpensTheCropScreen() {
        Phone.setUp();
        RootActivity activity = start();
        activity.findViewById(R.id.gallery_btn).performClick();
        // The gallery button starts the picker for a result. receiveResult below hands that same
        // intent back, so the activity's result handler sees it answered with the picked Uri.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropPhotoActivity.class.getName(), crop.getComponent().getClassName());
    }

    @Test
    public void galleryWithoutAPickerShowsAToast() {
        Phone.setUp();
        RootActivity activity = start();
        // With activity checking on, Robolectric throws ActivityNotFoundException for any intent
        // nothing resolves, which simulates a device with no picker. The assert below then expects
        // the no_view_app toast instead of a crash.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.gallery_btn).performClick();
        assertEquals(activity.getString(R.string.no_view_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraOpensTheCameraScreen() {
        Phone.setUp();
        RootActivity activity = start();
        activity.findViewById(R.id.camera_btn).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdvancedCameraActivity.class.getName(), camera.getComponent().getClassName());
    }

    @Test
    public void cameraButtonIsHiddenWithoutACamera() {
        RootActivity activity = start();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.camera_btn).getVisibility());
    }

    @Test
    public void withoutOpenGlEs2BothButtonsApologise() {
        Phone.setUp();
        ConfigurationInfo old = new ConfigurationInfo();
        // The version is packed with the major number in the upper 16 bits and the minor in the
        // lower 16, so 0x10001 reads as 1.1, below OpenGL ES 2.0.
        old.reqGlEsVersion = 0x10001;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(old);
        RootActivity activity = start();
        for (int id : new int[] {R.id.gallery_btn, R.id.camera_btn}) {
            activity.findViewById(id).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Sorry"));
            dialog.dismiss();
            // After the apology is dismissed, neither button may have started any activity.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void previewFadesToTheNextPictureThenPausesAndLoops() {
        CyclicTransitionDrawable drawable = new CyclicTransitionDrawable(new Drawable[] {
                new ColorDrawable(Color.RED), new ColorDrawable(Color.BLUE)});
        drawable.setBounds(0, 0, 4, 4);
        // The trace below expects red at the start, both channels mixed 500 ms in, pure blue at
        // 2000 ms, and red back in the picture by 4000 ms, showing that the cycle loops to the
        // first drawable.
        drawable.startTransition(1000, 2000);
        assertEquals(Color.RED, pixel(drawable));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        int half = pixel(drawable);
        assertTrue(Color.red(half) > 0 && Color.blue(half) > 0);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(Color.BLUE, pixel(drawable));
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertTrue(Color.red(pixel(drawable)) > 0);
    }

    /**
     * Draws into a fresh 4x4 bitmap matching the bounds set above and reads an inner pixel.
     */
    private static int pixel(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(1, 1);
    }
}
