/*
 * Implements a direct blue-cyan tint driven by intensity alone: red is scaled down and green and
 * blue are scaled up, with no levels or mix stage and a forced alpha of 1.0.
 */
package com.obvafen.AnimalFace.gpu.filters;

public class GpuImageLightBlueFilter extends GPUImageIntensityFilter {

    /**
     * Intensity 0 leaves the color unchanged; 1 removes red and multiplies green by 1.15 and blue
     * by 1.39. At the default 0.5 the factors are 0.5, 1.075 and 1.195.
     */
    public static final String BLUE_FRAGMENT_SHADER = "" +
            "uniform sampler2D inputImageTexture; \n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform lowp float intensity;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "gl_FragColor = vec4(textureColor.r * (1.0 - intensity), textureColor.g*(1.0 + 0.15*intensity), textureColor.b*(1.0 + 0.39*intensity), 1.0);\n" +
            "}\n";

    public GpuImageLightBlueFilter() {
        // No-argument form uses half strength.
        this(0.5f);
    }

    public GpuImageLightBlueFilter(float intensity) {
        super(NO_FILTER_VERTEX_SHADER, BLUE_FRAGMENT_SHADER);
        // Stored only; onInitialized sends it to the shader once the GL program exists.
        mIntensity = intensity;
    }

}
