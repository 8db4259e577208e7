/*
 * Drives the editor's Filters panel through Robolectric, using the editor helpers statically
 * imported from FramesTest (openEditor, idle, settle, pick). openFilters opens the panel and waits
 * for its list to fill. shown and intensity read private fields by reflection to get the filter
 * the photo view renders and its strength. marked reports whether a row's selection frame is
 * visible. The tests check that Done keeps a picked filter and its intensity, that Cancel restores
 * the kept one, and that Back with nothing kept returns to the plain filter.
 */
package com.obvafen.AnimalFace;

import static com.obvafen.AnimalFace.FramesTest.*;
import static org.junit.Assert.*;

import android.graphics.drawable.BitmapDrawable;
import android.view.*;
import android.widget.*;

import com.obvafen.AnimalFace.gpu.filters.*;
import com.obvafen.AnimalFace.tools.GPUImageFilterTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/** The Filters panel of the editor. */
@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

    /**
     * Clicks the Filters button, runs queued main-looper work, then polls until the list has at
     * least one row. It returns the list even if settle's ten-second wait ran out, so an empty
     * list then shows up in the caller's assertions.
     */
    static ViewGroup openFilters(EditPhotoActivity a) throws Exception {
        a.findViewById(R.id.filters).performClick();
        idle();
        settle(() -> ((ViewGroup) a.findViewById(R.id.list)).getChildCount() > 0);
        return a.findViewById(R.id.list);
    }

    /** The filter the editor's photo view renders with. */
    static GPUImageFilter shown(EditPhotoActivity a) throws Exception {
        // Reads GPUImageView's private mFilter field by reflection so the tests can check the
        // concrete filter class and its state; the field name must match the library's.
        Field f = GPUImageView.class.getDeclaredField("mFilter");
        f.setAccessible(true);
        return (GPUImageFilter) f.get(a.findViewById(R.id.gpuimage));
    }

    static float intensity(GPUImageFilter filter) throws Exception {
        // The field is declared on GPUImageIntensityFilter, so filter must be that type or a
        // subclass, otherwise getFloat throws IllegalArgumentException.
        Field f = GPUImageIntensityFilter.class.getDeclaredField("mIntensity");
        f.setAccessible(true);
        return f.getFloat(filter);
    }

    static boolean marked(ViewGroup list, int position) {
        // A row counts as selected when its filter_frame child is visible; it fails with a
        // NullPointerException if the list has no child at that index.
        return list.getChildAt(position).findViewById(R.id.filter_frame).getVisibility() == View.VISIBLE;
    }

    @Test
    public void pickAdjustKeepAndCancel() throws Exception {
        EditPhotoActivity a = openEditor(320);
        ViewGroup list = openFilters(a);
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        // The row titles must equal the values of getAvailableFilterTypes in that map's iteration
        // order, so the list follows that order.
        assertEquals(new ArrayList<>(GPUImageFilterTools.getAvailableFilterTypes().values()), names);
        ImageView image = list.getChildAt(2).findViewById(R.id.image);
        settle(() -> image.getDrawable().getClass() == BitmapDrawable.class); // rendered, no placeholder
        assertEquals(BitmapDrawable.class, image.getDrawable().getClass());
        // With a 320 px photo the thumbnail is expected at a quarter of the width: 320 / 4 = 80
        // px.
        assertEquals(320 / 4, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // Before any pick, row 0 is the marked row.
        assertTrue(marked(list, 0));

        pick(a, 2);
        assertTrue(shown(a) instanceof GPUImageGothamFilter);
        assertTrue(marked(list, 2) && !marked(list, 0));
        View frame = list.getChildAt(2).findViewById(R.id.filter_frame);
        // The visible selection frame must be larger than the thumbnail in both directions, so it
        // surrounds it.
        assertTrue(frame.getWidth() > image.getWidth() && frame.getHeight() > image.getHeight());
        ((SeekBar) a.findViewById(R.id.intensity)).setProgress(70);
        // Slider progress 70 gives intensity 0.7, that is progress divided by 100.
        assertEquals(0.7f, intensity(shown(a)), 0.001f);
        a.findViewById(R.id.done).performClick();
        idle();

        list = openFilters(a);
        // Reopening after Done shows the kept progress 70 and still marks row 2.
        assertEquals(70, ((SeekBar) a.findViewById(R.id.intensity)).getProgress());
        assertTrue(marked(list, 2) && !marked(list, 0));
        pick(a, 4);
        assertTrue(shown(a) instanceof GPUImageHolidayFilter);
        a.findViewById(R.id.cancel).performClick();
        idle();
        // Cancel drops the unkept pick of row 4 and restores the kept Gotham filter at 0.7, and
        // the tools fragment is back.
        assertTrue(shown(a) instanceof GPUImageGothamFilter);
        assertEquals(0.7f, intensity(shown(a)), 0.001f);
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("tools_fragment"));
    }

    @Test
    public void backWithNothingKeptShowsThePlainPhoto() throws Exception {
        EditPhotoActivity a = openEditor(320);
        openFilters(a);
        // Row 3 is picked and its intensity set to 30, but neither is kept with Done.
        pick(a, 3);
        ((SeekBar) a.findViewById(R.id.intensity)).setProgress(30);
        a.onBackPressed();
        idle();
        // The exact class is compared because every filter subclass is also a GPUImageFilter; Back
        // with nothing kept leaves the base filter.
        assertEquals(GPUImageFilter.class, shown(a).getClass());
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("tools_fragment"));

        ViewGroup list = openFilters(a);
        // On reopening, row 0 is marked again and the slider is back at 0, not the 30 set before
        // Back.
        assertTrue(marked(list, 0) && !marked(list, 3));
        assertEquals(0, ((SeekBar) a.findViewById(R.id.intensity)).getProgress());
    }
}
