// Stand-in for the GPUImage library's GPUImageTwoInputFilter: no shader runs, so the second
// texture is only held.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * A filter that reads a second image besides the one it filters.
 */
public class GPUImageTwoInputFilter extends GPUImageFilter {

    private Bitmap mBitmap;

    public GPUImageTwoInputFilter(final String fragmentShader) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
    }

    /**
     * The second input image.
     */
    public void setBitmap(final Bitmap bitmap) {
        mBitmap = bitmap;
    }
}
