/*
 * Implements a saturated, warm-tinted portrait look: the source is pushed away from gray, blended
 * 35% toward a fixed rose color, then passed through levels with a slight darkening afterwards.
 * The result is mixed with the original by alpha times intensity and written fully opaque.
 */
package com.obvafen.AnimalFace.gpu.filters;

public class GPUImagePortraitFilter extends GPUImageIntensityFilter {

    /**
     * Desaturate with -0.8 extrapolates past the original color, raising saturation by 80% of its
     * distance from gray. addLevels(37, 1.36, 221) maps 0.5 to (0.5 - 0.145) / (0.867 - 0.145),
     * about 0.492, then to about 0.594 after gamma, and to about 0.494 after the 0.1 subtraction.
     */
    public static final String PORTRAIT_FRAGMENT_SHADER = ""
            + "uniform sampler2D inputImageTexture;\n"
            + "    uniform lowp float intensity;\n"
            + "    varying highp vec2 textureCoordinate;\n"
            + "    \n"
            + "    const lowp vec3 color0 = vec3(146.0 / 255.0, 54.0 / 255.0, 71.0 / 255.0);\n"
            + "    \n"
            + "    highp vec3 addLevels(highp vec3 src, highp float _min, highp float _mid, highp float _max)\n"
            + "    {\n"
            + "        return " + levelsControl("src", "vec3(_min / 255.0)", "vec3(_mid)", "vec3(_max / 255.0)", "vec3(0.0)", "vec3(1.0)") + ";\n"
            + "    }\n"
            + "    lowp vec3 Desaturate(lowp vec3 color, lowp float Desaturation)\n"
            + "    {\n"
            + "        lowp vec3 grayXfer = vec3(0.3, 0.59, 0.11);\n"
            + "        lowp vec3 gray = vec3(dot(grayXfer, color));\n"
            + "        return mix(color, gray, Desaturation);\n"
            + "    }\n"
            + "    void main()\n"
            + "    {\n"
            + "        lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "        \n"
            + "        lowp vec3 pass1 = Desaturate(textureColor.rgb,-0.8);\n"
            + "        \n"
            + "        lowp vec3 pass2 = mix(pass1," + blendNormal("pass1", "color0") + ",0.35);\n"
            + "        \n"
            + "        lowp vec3 pass3 = addLevels(pass2, 37.0, 1.36, 221.0) - vec3(0.1);\n"
            + "        \n"
            + "        gl_FragColor = vec4(mix(textureColor.rgb, pass3.rgb, textureColor.a * intensity), 1.0);\n"
            + "    }\n";

    public GPUImagePortraitFilter() {
        super(NO_FILTER_VERTEX_SHADER, PORTRAIT_FRAGMENT_SHADER);
        // Default strength of 0.8; the constructor stores it and onInitialized uploads it.
        mIntensity = 0.8f;
    }
}
