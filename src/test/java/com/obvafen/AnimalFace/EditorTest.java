/*
 * Checks the editor's main flow on a grey photo: it opens with the face tools panel, a face added
 * through the picker shows at the photo's centre, Clear asks and restores the bare photo, and Back
 * asks before leaving. A photo that cannot be read toasts and closes, and clearing from a selected
 * face's panel still leaves Back asking to leave.
 */
package com.obvafen.AnimalFace;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.widget.TextView;

import com.obvafen.AnimalFace.fragments.AnimalFaceToolsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The editor opens the photo; Clear empties it; Back leaves. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    private static final String LEAVE = "Are you sure you want to go back without saving?";

    @Test
    public void editorShowsThePhotoClearEmptiesItAndBackLeaves() throws Exception {
        EditorHost h = EditorHost.open();
        // The untouched grey, sampled before any face is added, to check that Clear brings it
        // back.
        int grey = h.photo(160, 160);
        assertTrue(h.panel() instanceof AnimalFaceToolsFragment);
        for (int id : new int[] {R.id.animal_faces, R.id.frames, R.id.filters, R.id.share}) {
            // Each tool's label must fit on one line.
            assertEquals(1, ((TextView) h.editor.findViewById(id)).getLineCount());
        }
        h.addFace(R.drawable.tiger1_1);
        // The face is added over the centre, so the photo's centre takes the face's colour.
        assertEquals(EditorHost.color(R.drawable.tiger1_1), h.photo(160, 160));

        h.click(R.id.clear_btn);
        assertEquals("Are you sure? Really?", EditorHost.dialog());
        EditorHost.answer(BUTTON_POSITIVE);
        assertTrue(h.faces().isEmpty());
        assertEquals(grey, h.photo(160, 160));

        h.click(R.id.back_btn);
        assertEquals(LEAVE, EditorHost.dialog());
        EditorHost.answer(BUTTON_POSITIVE);
        assertTrue(h.editor.isFinishing());
    }

    @Test
    public void anUnreadablePhotoShowsAToastAndCloses() {
        // A file Uri that points at no file.
        EditorHost h = new EditorHost(Uri.parse("file:///sdcard/missing.jpg"));
        assertEquals(h.editor.getString(R.string.cannot_access_photo), ShadowToast.getTextOfLatestToast());
        assertTrue(h.editor.isFinishing());
    }

    /** Clear from a face's panel used to leave that panel as the back handler: Back then crashed. */
    @Test
    public void afterClearingASelectedFaceBackStillAsksToLeave() throws Exception {
        EditorHost h = EditorHost.open();
        h.addFace(R.drawable.tiger1_1);
        // Tapping at the face's centre selects it and opens its panel.
        h.tap(160, 160);
        h.click(R.id.adjust);
        h.click(R.id.clear_btn);
        EditorHost.answer(BUTTON_POSITIVE);
        // After Clear the tools panel is back, not the selected face's panel.
        assertTrue(h.panel() instanceof AnimalFaceToolsFragment);
        h.click(R.id.back_btn);
        assertEquals(LEAVE, EditorHost.dialog());
    }
}
