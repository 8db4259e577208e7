/*
 * Drives the editor's Frames panel through Robolectric with native graphics, and holds the static
 * helpers that FiltersTest and ShareTest import. openEditor resets app-wide state, writes a grey
 * JPEG and starts EditPhotoActivity on it. It keeps the controller in the static ctl so addFace
 * and other tests can pause and resume that same activity. idle and settle advance the main
 * looper, and tap, pick and addFace feed input. frameView, edge, border and negative read pixel
 * colours so the drawn overlay can be compared with its frame resource. The tests cover picking,
 * inverting, fading, keeping and cancelling frames, premium frames, and a kept frame returning
 * after a face is deselected or deleted.
 */
package com.obvafen.AnimalFace;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.*;
import android.widget.SeekBar;

import com.devsmart.android.ui.HorizontalListView;
import com.obvafen.AnimalFace.fragments.FrameFragment;
import com.obvafen.AnimalFace.views.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The Frames panel of the editor. Also holds the editor helpers FiltersTest and ShareTest use. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FramesTest {

    /**
     * Controller of the editor started by the latest openEditor call; each call overwrites it, so
     * ctl-based helpers act on the most recent editor only.
     */
    static ActivityController<EditPhotoActivity> ctl;

    /** Opens the editor on a grey square JPEG as the crop screen does. */
    static EditPhotoActivity openEditor(int size) throws Exception {
        // Clears the private static sInstance by reflection before the activity is built, so the
        // new editor starts without that listener's state.
        Field listener = ImageStateListener.class.getDeclaredField("sInstance");
        listener.setAccessible(true);
        listener.set(null, null); // app-wide; an earlier test may have left a face selected
        // The premium frames flag is static, and a test sets it, so each editor starts with
        // premium frames not owned.
        BillingActivity.sIsPremiumFrames = false;
        Phone.setUp();
        // A size by size bitmap filled grey and compressed as JPEG at quality 95, so later colour
        // checks compare against grey with some tolerance.
        Bitmap photo = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        File f = new File(Environment.getExternalStorageDirectory(), "animals.jpg");
        try (FileOutputStream o = new FileOutputStream(f)) { photo.compress(Bitmap.CompressFormat.JPEG, 95, o); }
        // setup() takes the activity through create, start, resume and visible; the photo goes in
        // as a file Uri under the extra named photo.
        ctl = Robolectric.buildActivity(EditPhotoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                EditPhotoActivity.class).putExtra("photo", Uri.fromFile(f))).setup();
        idle();
        return ctl.get();
    }

    /**
     * Runs main-looper tasks due within the next second, moving the looper's clock forward by that
     * second.
     */
    static void idle() { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); }

    /** Lets background threads (Picasso, AsyncTask) work while the clock moves slower than real time. */
    static void settle(BooleanSupplier done) throws Exception {
        // Each round moves the looper clock 10 ms and sleeps 20 ms of real time, so the looper
        // clock runs at half real speed. done is checked before every round, and after ten real
        // seconds the loop gives up without failing, leaving the caller's next assertion to report
        // it.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Picks a face in the chooser the way the host hands it back, then resumes the editor. */
    static void addFace(EditPhotoActivity a) {
        a.findViewById(R.id.animal_faces).performClick();
        // The Masks click starts the chooser for result. The chooser itself never runs; the test
        // hands back a result with the tiger drawable id under animal_image.
        ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        // Pausing before receiveResult and resuming after follows the lifecycle of coming back
        // from another activity.
        ctl.pause();
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra("animal_image", R.drawable.tiger1_1));
        ctl.resume();
        idle();
    }

    static void tap(View v, float x, float y) {
        // Both events share down time t; the up event is stamped 50 ms later, so together they
        // form a short tap at one point.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(); // the clock stays: a frame inversion times out after a second
    }

    static void pick(EditPhotoActivity a, int position) {
        HorizontalListView list = a.findViewById(R.id.list);
        // Clicks the row as the list would, passing position as both position and id; it uses the
        // child at index position, so that row must be laid out at that child index.
        list.performItemClick(list.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
    }

    static FrameView frameView(EditPhotoActivity a) {
        ViewGroup top = a.findViewById(R.id.top_view);
        View last = top.getChildAt(top.getChildCount() - 1); // the frame lies over the faces
        // Returns null when the top child is not a FrameView, for example a face, and tests read
        // that as no frame overlay shown.
        return last instanceof FrameView ? (FrameView) last : null;
    }

    /** Colour of the frame's left border as the overlay draws it (0 when there is no overlay). */
    static int edge(EditPhotoActivity a) {
        FrameView fv = frameView(a);
        if (fv == null) return 0;
        // Draws the overlay into a new bitmap of its own size and samples x = 2 at half height,
        // inside the left border.
        Bitmap b = Bitmap.createBitmap(fv.getWidth(), fv.getHeight(), Bitmap.Config.ARGB_8888);
        fv.draw(new Canvas(b));
        return b.getPixel(2, b.getHeight() / 2);
    }

    /** Border colour of the frame at that list position, from its resource. */
    static int border(int position) {
        // Decodes the resource at FRAME_IDS[position] and samples pixel (1, 100) as that frame's
        // border colour, so the resource must be over 100 px tall.
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(),
                FrameFragment.FRAME_IDS[position]).getPixel(1, 100);
    }

    static int negative(int c) {
        // Inverts each channel and leaves alpha opaque; for example, grey with 0x88 per channel
        // becomes 0x77 per channel.
        return Color.rgb(255 - Color.red(c), 255 - Color.green(c), 255 - Color.blue(c));
    }

    @Test
    public void pickInvertFadeKeepAndCancel() throws Exception {
        EditPhotoActivity a = openEditor(320);
        // Border colour of list position 1, the first frame after the plain row at position 0.
        final int FRAME_2 = border(1);
        a.findViewById(R.id.frames).performClick();
        idle();
        ViewGroup list = a.findViewById(R.id.list);
        // The list has 36 rows: up to row 19 they are fully opaque, and from row 20 on half
        // transparent while premium frames are not owned, as openEditor set.
        assertEquals(36, list.getChildCount());
        assertEquals(1f, list.getChildAt(19).getAlpha(), 0f);
        assertEquals(0.5f, list.getChildAt(20).getAlpha(), 0f);

        pick(a, 1);
        assertEquals(FRAME_2, edge(a));
        ((SeekBar) a.findViewById(R.id.intensity)).setProgress(40);
        // Slider progress 40 gives overlay alpha 0.4.
        assertEquals(0.4f, frameView(a).getAlpha(), 0.001f);
        a.findViewById(R.id.done).performClick();
        idle();

        a.findViewById(R.id.frames).performClick();
        idle();
        // Reopening the panel shows the kept progress 40.
        assertEquals(40, ((SeekBar) a.findViewById(R.id.intensity)).getProgress());
        pick(a, 3);
        assertEquals(border(3), edge(a));
        a.findViewById(R.id.cancel).performClick();
        // The restored frame after Cancel is polled for rather than asserted at once; settle waits
        // until the left border shows FRAME_2 again.
        settle(() -> edge(a) == FRAME_2);
        idle();
        assertEquals(FRAME_2, edge(a));
        assertEquals(0.4f, frameView(a).getAlpha(), 0.001f);

        a.findViewById(R.id.frames).performClick();
        idle();
        pick(a, 1);
        // Picking the already selected row 1 again inverts the frame; the change is polled for
        // with settle rather than assumed after idle.
        settle(a::isFrameInverted);
        assertEquals(negative(FRAME_2), edge(a));
        View invert = ((ViewGroup) a.findViewById(R.id.list)).getChildAt(1).findViewById(R.id.invert_color_btn);
        assertEquals(View.VISIBLE, invert.getVisibility()); // a tap on it is a tap on its row
        // A third pick of row 1 turns the inversion back off.
        pick(a, 1);
        settle(() -> !a.isFrameInverted());
        assertEquals(FRAME_2, edge(a));
        // Row 3 is picked and then Back is pressed: the unkept pick is dropped and the kept,
        // non-inverted frame 1 at 0.4 returns.
        pick(a, 3);
        a.onBackPressed();
        settle(() -> edge(a) == FRAME_2);
        idle();
        assertEquals(FRAME_2, edge(a));
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("tools_fragment"));
    }

    @Test
    public void premiumFramesOpenThePremiumScreenUnlessOwned() throws Exception {
        EditPhotoActivity a = openEditor(320);
        a.findViewById(R.id.frames).performClick();
        idle();
        // Row 22 is a premium frame. While premium frames are not owned, picking it draws no
        // overlay and starts BillingActivity for result with request code 150.
        pick(a, 22);
        assertNull(frameView(a));
        ShadowActivity.IntentForResult buy = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(BillingActivity.class.getName(), buy.intent.getComponent().getClassName());
        assertEquals(150, buy.requestCode);
        ctl.pause();
        // RESULT_OK from the premium screen, with the flag still false, leaves the frame panel
        // visible and open.
        shadowOf(a).receiveResult(buy.intent, Activity.RESULT_OK, new Intent());
        ctl.resume();
        idle();
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("frame_fragment").isVisible());

        // Premium frames are marked owned, Done closes the panel with nothing picked, and on
        // reopening row 22 is fully opaque.
        BillingActivity.sIsPremiumFrames = true;
        a.findViewById(R.id.done).performClick();
        idle();
        a.findViewById(R.id.frames).performClick();
        idle();
        assertEquals(1f, ((ViewGroup) a.findViewById(R.id.list)).getChildAt(22).getAlpha(), 0f);
        pick(a, 22);
        // The flag is cleared right after the pick, so only this pick sees premium as owned. It
        // starts no premium screen and shows frame 22.
        BillingActivity.sIsPremiumFrames = false;
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertEquals(border(22), edge(a));
    }

    @Test
    public void keptFrameComesBackAfterAFaceIsDeselectedOrDeleted() throws Exception {
        EditPhotoActivity a = openEditor(320);
        // The expected left border is the inverted colour of frame 1.
        final int NEGATIVE_2 = negative(border(1));
        addFace(a);
        a.findViewById(R.id.frames).performClick();
        idle();
        pick(a, 1);
        // A second pick of the same row inverts the frame.
        pick(a, 1);
        settle(a::isFrameInverted);
        ((SeekBar) a.findViewById(R.id.intensity)).setProgress(60);
        a.findViewById(R.id.done).performClick();
        idle();

        ViewGroup top = a.findViewById(R.id.top_view);
        GestureImageView face = (GestureImageView) top.getChildAt(0);
        View photo = a.findViewById(R.id.gpuimage);
        // Tapping the face centre on the photo view selects the face, and while a face is selected
        // no frame overlay is on top.
        tap(photo, face.getCenterX(), face.getCenterY());
        assertEquals(face.getID(), a.getSelection());
        assertNull(frameView(a));
        // Back deselects the face, and the kept inverted frame returns at alpha 0.6.
        a.onBackPressed();
        idle();
        assertEquals(EditPhotoActivity.NO_GESTURE_IMAGE, a.getSelection());
        assertEquals(NEGATIVE_2, edge(a));
        assertEquals(0.6f, frameView(a).getAlpha(), 0.001f);

        tap(photo, face.getCenterX(), face.getCenterY());
        assertNull(frameView(a));
        // Deleting the selected face through the confirm dialog's positive button leaves one child
        // in top_view, and the frame overlay checks that it is the overlay.
        a.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, top.getChildCount());
        assertEquals(NEGATIVE_2, edge(a));
        assertEquals(0.6f, frameView(a).getAlpha(), 0.001f);
    }
}
