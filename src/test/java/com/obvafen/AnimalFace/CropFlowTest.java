/*
 * Drives the crop screen as a user would and reads back the JPEG it writes. Each test builds a
 * crop intent the way the app does, or goes through the gallery pick from the start screen, then
 * clicks menu items or sends touches, and samples the saved square near its corners. setUp
 * prepares the emulated phone and fixes the result file that every test writes to and checks. The
 * 400×200 picture fits the 320 px frame at scale 1.6, so a frame pixel is 0.625 picture pixels,
 * which is how each expected corner colour is worked out.
 */
package com.obvafen.AnimalFace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obvafen.AnimalFace.crop.CropImageIntentBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * The crop screen, and the end of a gallery pick (picked photo → crop → editor). The picture is
 * 400×200: red left quarter, blue right quarter, between them green over yellow. Fitted to the
 * 320 px square frame, the frame covers just the middle half: green on top, yellow below.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropFlowTest {

    /**
     * Doubles as the crop output size passed to CropImageIntentBuilder, so the saved picture must
     * be SIDE×SIDE.
     */
    private static final int SIDE = 320; // the emulated screen's width, the output size

    private File mResult;

    @Before
    public void setUp() {
        Phone.setUp();
        // The same name ChoosePhotoActivity uses for its crop result, so the gallery test can
        // compare the editor's Uri with this file.
        mResult = new File(Environment.getExternalStorageDirectory(), ChoosePhotoActivity.CroppedImageParams.NAME);
    }

    @Test
    public void pickedPhotoIsCutSquareUnderTheFrameAndOpensTheEditor() throws Exception {
        final byte[] png = picture();
        // The Uri only has to match the one registered with the content resolver below; each read
        // gets a fresh stream over the same PNG bytes.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png));
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        root.findViewById(R.id.gallery_btn).performClick();
        // The gallery button is expected to start a pick for a result; answering it with the
        // registered Uri makes the start screen open the crop screen next.
        Intent pick = shadowOf(root).getNextStartedActivityForResult().intent;
        shadowOf(root).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        CropPhotoActivity crop = Robolectric.buildActivity(CropPhotoActivity.class,
                shadowOf(root).getNextStartedActivity()).setup().get();
        shadowOf(crop).clickMenuItem(R.id.done);

        Intent edit = shadowOf(crop).getNextStartedActivity();
        assertEquals(EditPhotoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(Uri.fromFile(mResult), edit.getParcelableExtra(PhotoFilterActivity.IMAGE_KEY));
        assertTrue(crop.isFinishing());
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap out = BitmapFactory.decodeFile(mResult.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(SIDE, out.getWidth());
        assertEquals(SIDE, out.getHeight());
        // At scale 1.6 the frame covers picture x 100..300, so the samples at frame x 8 and 311
        // land near picture x 105 and 294, both inside the green and yellow middle.
        assertColors(out, Color.GREEN, Color.GREEN, Color.YELLOW, Color.YELLOW);
    }

    @Test
    public void rotateTurnsThePictureUnderTheFrame() throws Exception {
        // The file form of the picture, opened directly instead of through the start screen.
        CropPhotoActivity crop = start(pictureFile(), Uri.fromFile(mResult)).get();
        shadowOf(crop).clickMenuItem(R.id.rotate);
        shadowOf(crop).clickMenuItem(R.id.done);

        // Turned clockwise: the former bottom (yellow) is on the left, the former top on the right.
        Bitmap out = BitmapFactory.decodeFile(mResult.getPath());
        assertEquals(SIDE, out.getWidth());
        assertEquals(SIDE, out.getHeight());
        // Rotating leaves the same 320 px square output, only its content turns.
        assertColors(out, Color.YELLOW, Color.GREEN, Color.YELLOW, Color.GREEN);
    }

    @Test
    public void dragMovesThePictureFromWhereItWasFitted() throws Exception {
        CropPhotoActivity crop = start(pictureFile(), Uri.fromFile(mResult)).get();
        View image = crop.findViewById(R.id.image);
        long down = SystemClock.uptimeMillis();
        // Down at x 200, two moves of 40 px each to x 120, then a lift in place, giving an 80 px
        // drag left at a fixed height.
        float[] xs = {200, 160, 120, 120};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            // Each event shares the down time and is 10 ms after the previous one, so the view
            // sees one continuous gesture.
            image.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, actions[i], xs[i], 150, 0));
        }
        // An 80 frame pixel drag is 50 picture pixels, moving the frame from picture x 100..300 to
        // 150..350: frame x 8 lands near 155 (green or yellow) and 311 near 344 (blue).
        shadowOf(crop).clickMenuItem(R.id.done);

        // 80 px to the left, and no more: the blue right quarter now shows on the right.
        assertColors(BitmapFactory.decodeFile(mResult.getPath()),
                Color.GREEN, Color.BLUE, Color.YELLOW, Color.BLUE);
    }

    @Test
    public void anUnreadablePhotoToastsAndCloses() throws Exception {
        File notAPicture = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        try (FileOutputStream stream = new FileOutputStream(notAPicture)) {
            stream.write("not a picture".getBytes("UTF-8"));
        }
        // Two failing sources: a file that does not exist and a file that exists but is not an
        // image; both must take the same path.
        for (Uri source : new Uri[] {Uri.fromFile(new File(notAPicture.getParent(), "gone.png")),
                Uri.fromFile(notAPicture)}) {
            // Cleared each round so the second round cannot pass on the first round's toast.
            ShadowToast.reset();
            CropPhotoActivity crop = start(source, Uri.fromFile(mResult)).get();
            assertEquals("Cannot open the photo.", ShadowToast.getTextOfLatestToast());
            assertTrue(crop.isFinishing());
            assertNull(shadowOf(crop).getNextStartedActivity());
        }
    }

    @Test
    public void anUnwritableResultToastsAndStays() throws Exception {
        // The parent directory is never created, so writing the result fails while the source
        // still loads.
        File nowhere = new File(Environment.getExternalStorageDirectory(), "missing-dir/" + mResult.getName());
        CropPhotoActivity crop = start(pictureFile(), Uri.fromFile(nowhere)).get();
        shadowOf(crop).clickMenuItem(R.id.done);
        assertEquals(crop.getString(R.string.cannot_select_area), ShadowToast.getTextOfLatestToast());
        // On a failed write the screen stays open, so the user can try again.
        assertFalse(crop.isFinishing());
        assertNull(shadowOf(crop).getNextStartedActivity());
    }

    @Test
    public void homeAndBackLeaveWithoutCropping() throws Exception {
        Uri source = pictureFile();
        // Home (the action bar's up button) first, then the system Back.
        for (boolean home : new boolean[] {true, false}) {
            ActivityController<CropPhotoActivity> controller = start(source, Uri.fromFile(mResult));
            CropPhotoActivity crop = controller.get();
            if (home) {
                shadowOf(crop).clickMenuItem(android.R.id.home);
            } else {
                crop.onBackPressed();
            }
            assertTrue(crop.isFinishing());
            assertNull(shadowOf(crop).getNextStartedActivity());
            // Each round's screen is taken down before the next is built from the same source.
            controller.pause().stop().destroy();
        }
        // Neither way of leaving writes the crop result.
        assertFalse(mResult.exists());
    }

    /** Opens the crop screen the way ChoosePhotoActivity.cropPhoto builds its intent. */
    private static ActivityController<CropPhotoActivity> start(Uri source, Uri result) {
        // SIDE as the output size, result as where to write, source as the picture to show.
        Intent intent = new CropImageIntentBuilder(SIDE, result).setSourceImage(source)
                .getIntent(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(CropPhotoActivity.class, intent).setup();
    }

    private static byte[] picture() {
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // Each row is left, top, right, bottom, then colour: red x 0..100, green and yellow split
        // at y 100 over x 100..300, blue x 300..400.
        int[][] areas = {{0, 0, 100, 200, Color.RED}, {100, 0, 300, 100, Color.GREEN},
                {100, 100, 300, 200, Color.YELLOW}, {300, 0, 400, 200, Color.BLUE}};
        for (int[] area : areas) {
            paint.setColor(area[4]);
            canvas.drawRect(area[0], area[1], area[2], area[3], paint);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG keeps the colours exact, so any drift in the output comes only from the crop's JPEG.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    private static Uri pictureFile() throws Exception {
        // Same name every call; a later call overwrites the earlier file.
        File file = new File(Environment.getExternalStorageDirectory(), "picked.png");
        try (FileOutputStream stream = new FileOutputStream(file)) {
            stream.write(picture());
        }
        return Uri.fromFile(file);
    }

    /** Colours near the corners: top left, top right, bottom left, bottom right (JPEG tolerance). */
    private static void assertColors(Bitmap bitmap, int... expected) {
        // Eight pixels in from each edge, away from JPEG edge blur; for 320 px that gives 8 and
        // 311.
        int near = 8, far = bitmap.getWidth() - 1 - near;
        int[][] points = {{near, near}, {far, near}, {near, far}, {far, far}};
        for (int i = 0; i < points.length; i++) {
            int actual = bitmap.getPixel(points[i][0], points[i][1]);
            // The sum of the three channel differences: pure green against a JPEG pixel at (3,
            // 250, 5) gives 3 + 5 + 5 = 13, well under 60.
            int diff = Math.abs(Color.red(actual) - Color.red(expected[i]))
                    + Math.abs(Color.green(actual) - Color.green(expected[i]))
                    + Math.abs(Color.blue(actual) - Color.blue(expected[i]));
            assertTrue(String.format("pixel %d: %08x, expected %08x", i, actual, expected[i]), diff < 60);
        }
    }
}
