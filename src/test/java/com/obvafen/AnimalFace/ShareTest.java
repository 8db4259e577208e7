/*
 * Tests saving and sharing the finished picture from the editor's Share panel, using the
 * FramesTest helpers. keepFrame keeps frame 1 with a chosen inversion and slider value. save
 * presses Save, takes the file path from the toast, checks the folder and decodes the file. Colour
 * checks allow a small summed channel difference because the picture goes through JPEG.
 */
package com.obvafen.AnimalFace;

import static com.obvafen.AnimalFace.FramesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.obvafen.AnimalFace.views.GestureImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The Share panel of the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    static void assertColor(int e, int c) {
        // Sums the absolute red, green and blue differences and ignores alpha. A sum under 36
        // passes; for example 0x888888 against 0x8a8a8a gives 6.
        int d = Math.abs(Color.red(e) - Color.red(c)) + Math.abs(Color.green(e) - Color.green(c))
                + Math.abs(Color.blue(e) - Color.blue(c));
        assertTrue(String.format("expected %08x, was %08x", e, c), d < 36);
    }

    static void assertFace(int c) {
        // Checks only red above 200 and blue below 100, enough to tell the face apart from the
        // grey photo.
        assertTrue(String.format("%08x", c), Color.red(c) > 200 && Color.blue(c) < 100); // orange
    }

    /** Frames panel: first frame after the plain one, Done. */
    static void keepFrame(EditPhotoActivity a, boolean inverted, int transparency) throws Exception {
        a.findViewById(R.id.frames).performClick();
        idle();
        pick(a, 1);
        // A second pick of the same row inverts the frame, and settle waits until the inversion
        // state matches the requested one.
        if (inverted) pick(a, 1);
        settle(() -> a.isFrameInverted() == inverted);
        ((SeekBar) a.findViewById(R.id.intensity)).setProgress(transparency);
        a.findViewById(R.id.done).performClick();
        idle();
    }

    static Bitmap save(EditPhotoActivity a) {
        a.findViewById(R.id.share).performClick();
        idle();
        a.findViewById(R.id.save_btn).performClick();
        idle();
        // The toast text is "Saved: " followed by a Uri; substring(7) drops that seven-character
        // prefix before parsing.
        String toast = ShadowToast.getTextOfLatestToast().toString();
        assertTrue(toast, toast.startsWith("Saved: "));
        File file = new File(Uri.parse(toast.substring(7)).getPath());
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The file must sit directly in the AnimalFace folder of the public Pictures directory.
        assertEquals(new File(pictures, "AnimalFace"), file.getParentFile());
        return BitmapFactory.decodeFile(file.getPath());
    }

    @Test
    public void saveAndShareThePictureWithFaceAndFrame() throws Exception {
        EditPhotoActivity a = openEditor(320);
        addFace(a);
        keepFrame(a, false, 100);
        FiltersTest.openFilters(a);
        pick(a, 2);
        a.findViewById(R.id.done).performClick();
        idle();

        Bitmap picture = save(a);
        // The saved picture keeps the 320 px photo width.
        assertEquals(320, picture.getWidth());
        GestureImageView face = (GestureImageView) ((ViewGroup) a.findViewById(R.id.top_view)).getChildAt(0);
        tap(a.findViewById(R.id.gpuimage), face.getCenterX(), face.getCenterY());
        assertEquals(EditPhotoActivity.NO_GESTURE_IMAGE, a.getSelection()); // the panel takes the touch
        // x = 3 at mid height is in the frame's left border, (60, 60) is plain photo and the
        // centre is the face.
        assertColor(border(1), picture.getPixel(3, 160));
        assertColor(Color.GRAY, picture.getPixel(60, 60));
        assertFace(picture.getPixel(160, 160));

        a.findViewById(R.id.share_to_app_btn).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The shared stream is a file Uri whose path decodes to the same 320 px picture with frame
        // and face.
        Bitmap sent = BitmapFactory.decodeFile(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(320, sent.getWidth());
        assertColor(border(1), sent.getPixel(3, 160));
        assertFace(sent.getPixel(160, 160));

        a.onBackPressed();
        idle();
        assertNull(a.getSupportFragmentManager().findFragmentByTag("share_fragment"));
    }

    @Test
    public void savedPictureHasPhotoSizeAndTheFrameAsShown() throws Exception {
        EditPhotoActivity a = openEditor(640); // twice the screen width
        int negative = negative(border(1));
        addFace(a);
        keepFrame(a, true, 50);

        Bitmap picture = save(a);
        assertEquals(640, picture.getWidth());
        // At half transparency over grey, each expected channel is the inverted channel averaged
        // with grey's 0x88; for example 0x77 gives (0x77 + 0x88) / 2 = 0x7F.
        int half = Color.rgb((Color.red(negative) + 0x88) / 2, (Color.green(negative) + 0x88) / 2,
                (Color.blue(negative) + 0x88) / 2);
        assertColor(half, picture.getPixel(3, 320));
        assertColor(half, picture.getPixel(40, 320)); // 40 px of a 480 px frame on 640 px
        // x = 70 lies past the scaled border, so it shows the grey photo.
        assertColor(Color.GRAY, picture.getPixel(70, 320));
        assertFace(picture.getPixel(320, 320));
    }

    @Test
    public void sharedFileIsKeptUntilTheEditorResumes() throws Exception {
        EditPhotoActivity a = openEditor(320);
        a.findViewById(R.id.share).performClick();
        idle();

        a.findViewById(R.id.share_to_app_btn).performClick();
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // Backdating the file lets the second share prove the file was reused rather than written
        // again.
        assertTrue(file.setLastModified(1000));
        a.findViewById(R.id.share_to_app_btn).performClick();
        send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(1000, file.lastModified()); // not written again

        // Pausing and resuming the editor deletes the shared file.
        ctl.pause().resume();
        assertFalse(file.exists());
    }
}
