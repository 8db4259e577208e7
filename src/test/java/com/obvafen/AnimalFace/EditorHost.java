/*
 * Test helper that opens the photo editor and drives it the way the system would. open writes a
 * grey 320×320 JPEG and builds the editor on it; phone resets app statics and makes async tasks
 * run inline, and idle runs queued main-thread work after each action so assertions see settled
 * state. touch builds raw MotionEvents fed straight to the editor's touch handler, gesture strings
 * them into down, moves and up, and receive and addFace answer the editor's activity requests
 * while it is paused.
 */
package com.obvafen.AnimalFace;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;

import com.obvafen.AnimalFace.views.GestureImageView;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The editor opened as the crop screen opens it, on a grey 320 px photo, driven as the host would. */
final class EditorHost {

    final ActivityController<EditPhotoActivity> controller;
    final EditPhotoActivity editor;
    /**
     * Down time of the current gesture, set on ACTION_DOWN and reused by every later event so they
     * form one gesture.
     */
    private long mDown;

    EditorHost(Uri photo) {
        phone();
        controller = Robolectric.buildActivity(EditPhotoActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), EditPhotoActivity.class).putExtra("photo", photo)).setup();
        editor = controller.get();
        idle();
    }

    /** Phone.setUp; the app's statics that outlive a test put back; async tasks run at once. */
    static void phone() {
        Phone.setUp();
        // Cleared so a listener left by an earlier test is not reused.
        ReflectionHelpers.setStaticField(ImageStateListener.class, "sInstance", null);
        BillingActivity.sIsPremiumMasks = false;
        // Async tasks run on the calling thread, so their work is done before the call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static EditorHost open() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "animals.jpg");
        Bitmap bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return new EditorHost(Uri.fromFile(photo));
    }

    static void idle() {
        // Runs main-looper tasks due within the next second, letting posted work and task results
        // land.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    static int color(int drawableId) {
        // A pixel inside the drawable, for comparing with the photo after a face is baked in.
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawableId)
                .getPixel(150, 150);
    }

    static CharSequence dialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
    }

    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    void click(int id) {
        editor.findViewById(id).performClick();
        idle();
    }

    Fragment panel() {
        return editor.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    int photo(int x, int y) {
        // Reads the GPU view's source image, which is where saved faces end up.
        return ((GPUImageView) editor.findViewById(R.id.gpuimage)).getSourceImage().getPixel(x, y);
    }

    List<GestureImageView> faces() {
        // The editor's own list of face views, read by reflection.
        return ReflectionHelpers.getField(editor, "mGestureImages");
    }

    Intent request(int requestCode) {
        IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        // Fails unless the next started activity carries this request code.
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    /** The answer arrives while the editor is paused. */
    void receive(Intent request, int resultCode, Intent data) {
        // Pausing before and resuming after matches the platform, which delivers a result before
        // onResume.
        controller.pause();
        shadowOf(editor).receiveResult(request, resultCode, data);
        controller.resume();
        idle();
    }

    void addFace(int drawableId) {
        click(R.id.animal_faces);
        // -1 is Activity.RESULT_OK; the extra names the drawable the face picker would return.
        receive(request(121), -1, new Intent().putExtra("animal_image", drawableId));
    }

    /** One finger {x, y} or two {x0, y0, x1, y1}, to the views' touch listener. */
    void touch(int action, float... xy) {
        if (action == MotionEvent.ACTION_DOWN) mDown = SystemClock.uptimeMillis();
        int[] ids = {0, 1};
        // Two values per finger, so two values give one pointer and four give two.
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < coords.length; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Pointer ids 0 and 1 by position; the GPU view is passed as the touched view.
        editor.onTouch(editor.findViewById(R.id.gpuimage), MotionEvent.obtain(mDown, SystemClock.uptimeMillis(),
                action, coords.length, ids, coords, 0, 1, 1, 0, 0, 0, 0));
    }

    void tap(float x, float y) {
        gesture(new float[]{x, y});
    }

    /** Fingers put down at the first step, moved through the rest, lifted. */
    void gesture(float[]... steps) {
        float[] first = steps[0], last = steps[steps.length - 1];
        touch(MotionEvent.ACTION_DOWN, first[0], first[1]);
        // 0x100 puts pointer index 1 in the action's index bits (index shifted by 8), marking the
        // second finger going down.
        if (first.length == 4) touch(MotionEvent.ACTION_POINTER_DOWN | 0x100, first);
        for (int i = 1; i < steps.length; i++) touch(MotionEvent.ACTION_MOVE, steps[i]);
        if (last.length == 4) touch(MotionEvent.ACTION_POINTER_UP | 0x100, last);
        // The last step's first finger lifts last, closing the gesture.
        touch(MotionEvent.ACTION_UP, last[0], last[1]);
        idle();
    }
}
