// Stand-in for the GPUImage library's GPUImageFilter: no OpenGL here, so no shader is compiled or
// run. The shader texts are kept; the base filter and the app's shader filters leave pixels as they
// are. Filters of this package that are simple per-pixel formulas apply them in applyTo.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * A filter as a vertex and a fragment shader. Without a GL context onInit is never reached, the
 * program stays 0 and uniform uploads have no program to go to.
 */
public class GPUImageFilter {

    public static final String NO_FILTER_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + " \n"
            + "varying vec2 textureCoordinate;\n"
            + " \n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";

    public static final String NO_FILTER_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + " \n"
            + "uniform sampler2D inputImageTexture;\n"
            + " \n"
            + "void main()\n"
            + "{\n"
            + "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    private final String mVertexShader;
    private final String mFragmentShader;
    private int mGLProgId;

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageFilter(final String vertexShader, final String fragmentShader) {
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
    }

    /**
     * Would compile mVertexShader and mFragmentShader into the program; with no GL here there is
     * no program to make.
     */
    public void onInit() {
    }

    /**
     * Called once the program exists, for uploading the first uniform values.
     */
    public void onInitialized() {
    }

    public int getProgram() {
        return mGLProgId;
    }

    /**
     * Would upload the value to the uniform at location when the next frame is drawn. No shader
     * runs here, so there is nothing to upload to.
     */
    protected void setFloat(final int location, final float floatValue) {
    }

    /**
     * Runs the filter over bitmap in place, standing in for a render pass of the fragment shader.
     * A shader filter leaves the pixels as they are.
     */
    void applyTo(final Bitmap bitmap) {
    }

    /**
     * Maps every pixel of bitmap through filterColor, a row at a time.
     */
    final void applyPerPixel(final Bitmap bitmap) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                row[x] = filterColor(row[x]);
            }
            bitmap.setPixels(row, 0, width, 0, y, width, 1);
        }
    }

    /**
     * One (unpremultiplied) ARGB colour through the filter's formula; identity here.
     */
    int filterColor(final int argb) {
        return argb;
    }

    /**
     * Clamps a 0..1 channel value and turns it into 0..255.
     */
    static int toChannel(final float value) {
        return Math.round(Math.max(0f, Math.min(1f, value)) * 255f);
    }
}
