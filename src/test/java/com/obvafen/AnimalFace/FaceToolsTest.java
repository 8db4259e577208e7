/*
 * Exercises the tools of a selected face on the editor opened by EditorHost. Before each test a
 * face is added and selected by a tap at its centre; the tests then click tool buttons, move seek
 * bars and run gestures, and read either the face's own bitmap, its matrix and alpha, or the photo
 * after Save bakes the face in. The face's bitmap is read by pixel, so a screen point maps to it
 * by subtracting 110 on each axis: screen (160, 160) is bitmap (50, 50).
 */
package com.obvafen.AnimalFace;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.SeekBar;

import com.obvafen.AnimalFace.fragments.AnimalFaceEditorFragment;
import com.obvafen.AnimalFace.fragments.AnimalFaceToolsFragment;
import com.obvafen.AnimalFace.fragments.EraserFragment.EraserMode;
import com.obvafen.AnimalFace.views.GestureImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The selected face's tools. The face (100 px) sits at 110..210 on the 320 px photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceToolsTest {

    /**
     * Points on the face's middle row at x 120, 160 and 200, all inside 110..210.
     */
    private static final float[] IN = {120, 160}, MIDDLE = {160, 160}, OUT = {200, 160};
    private EditorHost h;
    private GestureImageView face;

    @Before
    public void selectFace() throws Exception {
        h = EditorHost.open();
        h.addFace(R.drawable.tiger1_1);
        face = h.faces().get(0);
        h.tap(160, 160);
    }

    private int pixel(int x, int y) {
        // Reads the face's own bitmap, so erasing and adjusting show here before anything is
        // saved.
        return ((BitmapDrawable) face.getDrawable()).getBitmap().getPixel(x, y);
    }

    private int alpha(int x, int y) {
        return Color.alpha(pixel(x, y));
    }

    private void slide(int id, int progress) {
        SeekBar seek = h.editor.findViewById(id);
        seek.setProgress(progress);
        // setProgress does not reach the stop-tracking callback, so it is called as a finger
        // lifting off would.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
    }

    @Test
    public void flipMirrorsTheFaceAsItMovesDoneBakesItDeleteRemovesItAfterAsking() {
        // Far from the face, so it stays the bare grey and serves as the value after deletion.
        int grey = h.photo(10, 10);
        h.click(R.id.flip);
        // A 40 px drag right moves the centre from 160 to 200, so the face covers 150..250.
        h.gesture(MIDDLE, OUT);
        float[] left = {0, 0};
        face.getImageMatrix().mapPoints(left);
        // Flipped, the bitmap's left edge maps to the right edge: 200 + 50 = 250.
        assertEquals(200f + 50, left[0], 0.01f);
        h.click(R.id.save);
        assertTrue(h.panel() instanceof AnimalFaceToolsFragment);
        assertEquals(EditorHost.color(R.drawable.tiger1_1), h.photo(200, 160));

        // Re-selects the face at its new centre.
        h.tap(200, 160);
        h.click(R.id.delete);
        assertEquals("Are you sure you want to delete a lovely animal? ", EditorHost.dialog());
        // No keeps the face; only Yes removes it.
        EditorHost.answer(BUTTON_NEGATIVE);
        assertEquals(1, h.faces().size());
        h.click(R.id.delete);
        EditorHost.answer(BUTTON_POSITIVE);
        assertTrue(h.faces().isEmpty());
        // With the face gone the photo at its place is grey again.
        assertEquals(grey, h.photo(200, 160));
        assertTrue(h.panel() instanceof AnimalFaceToolsFragment);
    }

    @Test
    public void adjustChangesTheFaceCancelRestoresItAndDoneKeepsIt() {
        int original = pixel(50, 50);
        h.click(R.id.adjust);
        slide(R.id.seek1, 100);
        int contrasted = pixel(50, 50);
        assertNotEquals(original, contrasted);
        // The second bar changes the face again on top of the first.
        slide(R.id.seek2, 80);
        assertNotEquals(contrasted, pixel(50, 50));
        h.click(R.id.cancel);
        // Cancel undoes both bars together.
        assertEquals(original, pixel(50, 50));
        assertTrue(h.panel() instanceof AnimalFaceEditorFragment);

        h.click(R.id.adjust);
        // Second bar at 0 darkens, checked on the red channel below.
        slide(R.id.seek2, 0);
        int darker = pixel(50, 50);
        h.click(R.id.done);
        assertTrue(Color.red(darker) < Color.red(original));
        assertEquals(darker, pixel(50, 50));
    }

    @Test
    public void eraserClearsAlongTheFingerUndoTakesItBackAndDrawerPaintsItBack() {
        h.click(R.id.eraser);
        // A stroke along the middle row erases through bitmap (50, 50).
        h.gesture(IN, MIDDLE, OUT);
        int erased = alpha(50, 50);
        assertTrue(erased < 128);
        // The eraser stroke leaves the face where it was.
        assertEquals(160f, face.getCenterX(), 0.01f);
        h.click(R.id.undo_btn);
        assertEquals(255, alpha(50, 50));
        // After undoing the only stroke there is nothing left to undo.
        assertEquals(View.INVISIBLE, h.editor.findViewById(R.id.undo_btn).getVisibility());

        h.gesture(IN, MIDDLE, OUT);
        h.click(R.id.mode_btn);
        assertEquals(EraserMode.DRAWER, h.editor.getEraserMode());
        h.gesture(IN, MIDDLE, OUT);
        // The drawer stroke paints back over the erased row, raising alpha above the erased value.
        assertTrue(alpha(50, 50) > erased);
    }

    @Test
    public void eraserSlidersSetStrengthAndSizeAndDoneShowsTheFaceWhole() {
        h.click(R.id.eraser);
        // First bar at full: the stroke on screen row 120 (bitmap row 10) clears bitmap row 20
        // completely.
        slide(R.id.seek1, 100);
        h.gesture(new float[]{120, 120}, new float[]{200, 120});
        assertEquals(0, alpha(50, 20));
        // Second bar at 0: the stroke on screen row 200 (bitmap row 90) leaves row 80 untouched
        // but still marks row 90.
        slide(R.id.seek2, 0);
        h.gesture(new float[]{120, 200}, new float[]{200, 200});
        assertEquals(255, alpha(50, 80));
        assertTrue(alpha(50, 90) < 255);

        h.click(R.id.done);
        assertEquals(EraserMode.NORMAL, h.editor.getEraserMode());
        assertEquals(View.VISIBLE, h.editor.findViewById(R.id.upper_buttons).getVisibility());
        // The face used to stay at 0.65 opacity with its image alpha at 1 of 255, and Done lost it.
        assertEquals(1f, face.getAlpha(), 0f);
        assertEquals(255, face.getImageAlpha());
        h.click(R.id.save);
        // Screen (160, 185) is bitmap row 75, between both strokes, so the baked face shows its
        // own colour there.
        assertEquals(EditorHost.color(R.drawable.tiger1_1), h.photo(160, 185));
    }
}
