// Stand-in for the GPUImage library's GPUImageExposureFilter: no shader runs; the exposure formula
// is applied per pixel on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Multiplies every colour channel by 2^exposure, so exposure 1.0 doubles it and -1.0 halves it;
 * 0 leaves the image as it is. Alpha is kept.
 */
public class GPUImageExposureFilter extends GPUImageFilter {

    private float mExposure;

    public GPUImageExposureFilter() {
        this(0.0f);
    }

    public GPUImageExposureFilter(final float exposure) {
        mExposure = exposure;
    }

    public void setExposure(final float exposure) {
        mExposure = exposure;
    }

    @Override
    void applyTo(final Bitmap bitmap) {
        applyPerPixel(bitmap);
    }

    @Override
    int filterColor(final int argb) {
        final float factor = (float) Math.pow(2.0, mExposure);
        return Color.argb(Color.alpha(argb),
                toChannel(Color.red(argb) / 255f * factor),
                toChannel(Color.green(argb) / 255f * factor),
                toChannel(Color.blue(argb) / 255f * factor));
    }
}
