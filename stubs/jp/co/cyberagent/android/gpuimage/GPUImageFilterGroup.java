// Stand-in for the GPUImage library's GPUImageFilterGroup: no shader runs; the member filters are
// applied one after another to the same bitmap.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Chains filters: the output of each one is the input of the next, in list order.
 */
public class GPUImageFilterGroup extends GPUImageFilter {

    private final List<GPUImageFilter> mFilters;

    public GPUImageFilterGroup(final List<GPUImageFilter> filters) {
        mFilters = filters == null ? new ArrayList<GPUImageFilter>() : filters;
    }

    @Override
    void applyTo(final Bitmap bitmap) {
        for (GPUImageFilter filter : mFilters) {
            filter.applyTo(bitmap);
        }
    }
}
