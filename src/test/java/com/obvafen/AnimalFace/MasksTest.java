/*
 * Tests adding, selecting, moving and replacing animal faces through the EditorHost helper, with a
 * separately built AnimalFaceActivity as the chooser. A test takes the chooser request the editor
 * started, builds the chooser from that intent and picks in its grids. It then passes the
 * chooser's result code and intent back to the editor with receive. Colours read at photo points
 * show which face, if any, is drawn there. The chooser field holds the current test's chooser, and
 * the static premium masks flag is cleared after every test.
 */
package com.obvafen.AnimalFace;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.GridView;

import com.obvafen.AnimalFace.animal.Animals;
import com.obvafen.AnimalFace.fragments.AnimalFaceEditorFragment;
import com.obvafen.AnimalFace.fragments.AnimalFaceToolsFragment;
import com.obvafen.AnimalFace.views.GestureImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Masks puts a chosen face on the photo; touch moves, picks and replaces faces. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MasksTest {

    /**
     * Chooser activity built by the current test; grid and assertPremiumScreen read from it, so a
     * test must set it before calling them.
     */
    private Activity chooser;

    @After
    public void unpaid() {
        // Tests set the static premium masks flag, so it is cleared after each test to keep later
        // tests unpaid.
        BillingActivity.sIsPremiumMasks = false;
    }

    /** The chooser's grid, not previous, once its loader has filled it. */
    private GridView grid(GridView previous) throws InterruptedException {
        // Polls every 10 ms, for up to ten seconds, while the grid found is still previous or has
        // no adapter. After a family is picked the chooser shows a new grid, so passing the old
        // one waits for the members grid. On timeout it returns whatever grid it found.
        long deadline = System.currentTimeMillis() + 10000;
        GridView grid = chooser.findViewById(R.id.grid);
        while ((grid == previous || grid.getAdapter() == null) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            EditorHost.idle();
            grid = chooser.findViewById(R.id.grid);
        }
        return grid;
    }

    private static void pick(GridView grid, int position) {
        // Builds the cell view from the adapter instead of relying on laid-out children, and
        // clicks it with position as the id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        EditorHost.idle();
    }

    private void assertPremiumScreen() {
        // The premium screen must have started and the chooser must not be finishing, so no face
        // was returned.
        assertEquals(BillingActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
        assertFalse(chooser.isFinishing());
    }

    @Test
    public void masksOpensFamiliesThenMembersAndTheChosenFaceIsAdded() throws Exception {
        EditorHost h = EditorHost.open();
        h.click(R.id.animal_faces);
        // The Masks click is expected to start the chooser with request code 121, and that same
        // intent then starts the chooser.
        Intent request = h.request(121);
        chooser = Robolectric.buildActivity(AnimalFaceActivity.class, request).setup().get();
        GridView families = grid(null);
        assertEquals(Animals.sizeFamily(), families.getCount());
        // Family cells follow the Animals.Zoo ordinals and member cells follow the order of
        // Animals.LIONS.
        pick(families, Animals.Zoo.lions.ordinal());
        GridView lions = grid(families);
        assertEquals(Animals.LIONS.length, lions.getCount());
        pick(lions, 1);
        // Picking a free member finishes the chooser with its result; once receive passes it to
        // the editor, the photo centre shows that face's colour.
        assertTrue(chooser.isFinishing());
        h.receive(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals(EditorHost.color(Animals.LIONS[1]), h.photo(160, 160));
    }

    @Test
    public void premiumFamiliesAndMembersOpenThePremiumScreenUntilBought() throws Exception {
        EditorHost.phone();
        chooser = Robolectric.buildActivity(AnimalFaceActivity.class).setup().get();
        GridView families = grid(null);
        // The safari1 family and lion member 4 are premium. Each opens the premium screen until
        // the flag is set, and after that the pick returns LIONS[4] under animal_image.
        pick(families, Animals.Zoo.safari1.ordinal());
        assertPremiumScreen();
        pick(families, Animals.Zoo.lions.ordinal());
        GridView lions = grid(families);
        pick(lions, 4);
        assertPremiumScreen();
        BillingActivity.sIsPremiumMasks = true;
        pick(lions, 4);
        assertEquals(Animals.LIONS[4], shadowOf(chooser).getResultIntent().getIntExtra("animal_image", 0));
    }

    @Test
    public void withFiveFacesMasksWarnsBeforeOpeningTheChooser() throws Exception {
        EditorHost h = EditorHost.open();
        // With five faces already added, the Masks click first shows the warning dialog, and its
        // neutral button still goes on to request 121.
        for (int i = 0; i < 5; i++) h.addFace(R.drawable.cat1);
        h.click(R.id.animal_faces);
        assertEquals("Easy tiger\u2026 Adding too many masks may crash the app.", EditorHost.dialog());
        EditorHost.answer(DialogInterface.BUTTON_NEUTRAL);
        h.request(121);
    }

    @Test
    public void touchDragsPinchesAndTurnsTheSelectedFaceAndTapsPickFaces() throws Exception {
        EditorHost h = EditorHost.open();
        int grey = h.photo(10, 10), tiger = EditorHost.color(R.drawable.tiger1_1);
        h.addFace(R.drawable.tiger1_1);
        GestureImageView face = h.faces().get(0);
        // The added face sits at the photo centre, (160, 160) on the 320 px photo. Tapping it
        // selects the face, opens the editor panel and stops drawing it on the photo, so grey
        // shows there.
        h.tap(160, 160);
        assertEquals(face.getID(), h.editor.getSelection());
        assertTrue(h.panel() instanceof AnimalFaceEditorFragment);
        assertEquals(grey, h.photo(160, 160));

        // A one-finger drag from 160 to 80 moves the face centre to x = 80.
        h.gesture(new float[]{160, 160}, new float[]{120, 120}, new float[]{80, 80});
        assertEquals(80f, face.getCenterX(), 0.01f);
        // Spread 200 to 320 px; scaling starts past the slop, at 240
        h.gesture(new float[]{-20, 80, 180, 80}, new float[]{-40, 80, 200, 80},
                new float[]{-60, 80, 220, 80}, new float[]{-80, 80, 240, 80});
        // The expected radius is a starting radius of 50 scaled by 320 / 240, about 66.7. The
        // ratio is the final 320 px span over the 240 px span where scaling began.
        assertEquals(50 * 320f / 240f, face.getRadius(), 0.5f);
        // Two fingers go from a vertical pair to a horizontal pair, a quarter turn, and the matrix
        // angle atan2(skewY, scaleX) must come out at -90 degrees.
        h.gesture(new float[]{80, -20, 80, 180}, new float[]{-20, 80, 180, 80});
        float[] m = new float[9];
        face.getImageMatrix().getValues(m);
        assertEquals(-90f, Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])), 0.5f);

        // Save keeps the tiger at (80, 80). The panda is then added at the centre, and a tap at
        // (180, 180) falls inside it and selects it. The panda stops being drawn while the tiger
        // still shows.
        h.click(R.id.save);
        h.addFace(R.drawable.panda1);
        h.tap(180, 180);
        assertEquals(h.faces().get(1).getID(), h.editor.getSelection());
        assertEquals(tiger, h.photo(80, 80));
        assertEquals(grey, h.photo(180, 180));
        // Tapping the tiger moves the selection to it, so the tiger stops being drawn and the
        // panda shows on the photo again.
        h.tap(80, 80);
        assertEquals(grey, h.photo(80, 80));
        assertEquals(EditorHost.color(R.drawable.panda1), h.photo(180, 180));
        // A tap on empty photo clears the selection and returns to the tools panel, and the tiger
        // is drawn again.
        h.tap(300, 300);
        assertEquals(EditPhotoActivity.NO_GESTURE_IMAGE, h.editor.getSelection());
        assertTrue(h.panel() instanceof AnimalFaceToolsFragment);
        assertEquals(tiger, h.photo(80, 80));
    }

    /** Off the face and straight back on, before the first tap's saving has answered. */
    @Test
    public void aFaceTappedOffAndStraightBackOnKeepsItsPicture() throws Exception {
        EditorHost h = EditorHost.open();
        h.addFace(R.drawable.tiger1_1);
        GestureImageView face = h.faces().get(0);
        h.tap(160, 160);
        // Each point gets a raw down and up with no looper idle in between, so the second tap
        // arrives before the first tap's queued work runs.
        for (float[] at : new float[][]{{300, 300}, {160, 160}}) {
            h.touch(MotionEvent.ACTION_DOWN, at);
            h.touch(MotionEvent.ACTION_UP, at);
        }
        EditorHost.idle();
        assertEquals(face.getID(), h.editor.getSelection());
        // After the looper runs, the face's bitmap must still be usable, not recycled.
        assertFalse(((BitmapDrawable) face.getDrawable()).getBitmap().isRecycled());
    }

    @Test
    public void aDoubleTapReplacesTheSelectedFaceThroughTheChooser() throws Exception {
        EditorHost h = EditorHost.open();
        h.addFace(R.drawable.tiger1_1);
        h.tap(160, 160);
        // Alternates ACTION_DOWN (0) and ACTION_UP (1) twice at the centre, a double tap on the
        // selected face, which must then request the chooser with code 122.
        for (int i = 0; i < 4; i++) h.touch(i % 2, 160, 160);
        Intent request = h.request(122);
        h.receive(request, RESULT_OK, new Intent().putExtra("animal_image", R.drawable.panda1));
        // Replacing keeps a single face and draws the panda at the centre.
        assertEquals(1, h.faces().size());
        assertEquals(EditorHost.color(R.drawable.panda1), h.photo(160, 160));
        // The replaced face's panel used to stay the back handler, so Back did nothing.
        h.click(R.id.back_btn);
        assertEquals("Are you sure you want to go back without saving?", EditorHost.dialog());
    }
}
