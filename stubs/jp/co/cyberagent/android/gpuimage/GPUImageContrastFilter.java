// Stand-in for the GPUImage library's GPUImageContrastFilter: no shader runs; the contrast formula
// is applied per pixel on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Scales every colour channel around mid-grey: (c - 0.5) * contrast + 0.5. Contrast 1.0 leaves the
 * image as it is, 0 makes it flat grey. Alpha is kept.
 */
public class GPUImageContrastFilter extends GPUImageFilter {

    private float mContrast;

    public GPUImageContrastFilter() {
        this(1.0f);
    }

    public GPUImageContrastFilter(final float contrast) {
        mContrast = contrast;
    }

    public void setContrast(final float contrast) {
        mContrast = contrast;
    }

    @Override
    void applyTo(final Bitmap bitmap) {
        applyPerPixel(bitmap);
    }

    @Override
    int filterColor(final int argb) {
        return Color.argb(Color.alpha(argb),
                toChannel((Color.red(argb) / 255f - 0.5f) * mContrast + 0.5f),
                toChannel((Color.green(argb) / 255f - 0.5f) * mContrast + 0.5f),
                toChannel((Color.blue(argb) / 255f - 0.5f) * mContrast + 0.5f));
    }
}
