package com.obvafen.AnimalFace.tools;

import android.content.Context;

import com.obvafen.AnimalFace.gpu.filters.GPUImageAnselFilter;
import com.obvafen.AnimalFace.gpu.filters.GPUImageGothamFilter;
import com.obvafen.AnimalFace.gpu.filters.GPUImageHipsterFilter;
import com.obvafen.AnimalFace.gpu.filters.GPUImageHolidayFilter;
import com.obvafen.AnimalFace.gpu.filters.GPUImageIntensityFilter;
import com.obvafen.AnimalFace.gpu.filters.GPUImageNashvilleFilter;
import com.obvafen.AnimalFace.gpu.filters.GPUImagePortraitFilter;
import com.obvafen.AnimalFace.gpu.filters.GPUImageRistretto;
import com.obvafen.AnimalFace.gpu.filters.GPUImageXproIIFilter;
import com.obvafen.AnimalFace.gpu.filters.GpuImageLightBlueFilter;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

/**
 * The filters offered on the Filters panel: their types, the names shown under the previews, and
 * how to make and adjust each one.
 */
public class GPUImageFilterTools {

    /**
     * NORMAL is the plain pass-through filter; every other type is one filter class of
     * gpu.filters.
     */
    public enum FilterType {
        NORMAL, ANSEL, GOTHAM, HIPSTER, HOLIDAY, NASHVILLE, PORTRAIT, RISTRETTO, XPRO_II, LIGHT_BLUE
    }

    /**
     * Implemented by screens that take the filter picked on the Filters panel.
     */
    public interface OnGpuImageFilterChosenListener {
        void onGpuImageFilterChosenListener(GPUImageFilter filter);
    }

    /**
     * Filter types in list order, each with the name shown under its preview. NORMAL comes first,
     * so list position 0, the panel's default, is the unfiltered photo.
     */
    public static Map<FilterType, String> getAvailableFilterTypes() {
        Map<FilterType, String> filters = new LinkedHashMap<FilterType, String>();
        filters.put(FilterType.NORMAL, "Normal");
        filters.put(FilterType.ANSEL, "Ansel");
        filters.put(FilterType.GOTHAM, "Gotham");
        filters.put(FilterType.HIPSTER, "Hipster");
        filters.put(FilterType.HOLIDAY, "Holiday");
        filters.put(FilterType.NASHVILLE, "Nashville");
        filters.put(FilterType.PORTRAIT, "Portrait");
        filters.put(FilterType.RISTRETTO, "Ristretto");
        filters.put(FilterType.XPRO_II, "X-Pro II");
        filters.put(FilterType.LIGHT_BLUE, "Light Blue");
        return filters;
    }

    /**
     * A new filter of the given type, at its default strength.
     */
    public static GPUImageFilter createFilterForType(final Context context, final FilterType type) {
        switch (type) {
            case ANSEL:
                return new GPUImageAnselFilter();
            case GOTHAM:
                return new GPUImageGothamFilter();
            case HIPSTER:
                return new GPUImageHipsterFilter();
            case HOLIDAY:
                return new GPUImageHolidayFilter();
            case NASHVILLE:
                return new GPUImageNashvilleFilter();
            case PORTRAIT:
                return new GPUImagePortraitFilter();
            case RISTRETTO:
                return new GPUImageRistretto();
            case XPRO_II:
                return new GPUImageXproIIFilter();
            case LIGHT_BLUE:
                return new GpuImageLightBlueFilter();
            default:
                return new GPUImageFilter();
        }
    }

    /**
     * False for filters that need a second input image.
     */
    public static boolean isSingleTexture(final GPUImageFilter filter) {
        return !(filter instanceof GPUImageTwoInputFilter);
    }

    /**
     * Sets the strength of a filter from a 0..100 slider value. Filters without a strength are
     * left as they are.
     */
    public static class FilterAdjuster {
        private final GPUImageFilter mFilter;

        public FilterAdjuster(final GPUImageFilter filter) {
            mFilter = filter;
        }

        /**
         * 0 gives intensity 0 (the original colours), 100 gives 1 (the full effect).
         */
        public void adjust(final int percentage) {
            if (mFilter instanceof GPUImageIntensityFilter) {
                ((GPUImageIntensityFilter) mFilter).setIntensity(percentage / 100f);
            }
        }
    }
}
