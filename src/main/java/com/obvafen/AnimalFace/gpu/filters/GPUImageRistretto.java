/*
 * Implements a near-monochrome, coffee-toned look: the source is almost fully desaturated, tinted
 * 20% toward an olive color, then given a high-contrast, darkened levels curve. The result is
 * mixed with the original by alpha times intensity and written with alpha 1.0.
 */
package com.obvafen.AnimalFace.gpu.filters;

public class GPUImageRistretto extends GPUImageIntensityFilter {

    /**
     * With Desaturate at 0.98 only 2% of the original chroma survives, so the tint supplies nearly
     * all the color. addLevels(76, 0.53, 180) stretches 0.298–0.706 to full range with gamma below
     * 1; for example 0.5 becomes about 0.495, then about 0.265. color2 is declared but main does
     * not reference it.
     */
    public static final String RISTRETTO_FRAGMENT_SHADER = ""
            + "uniform sampler2D inputImageTexture;\n"
            + "    varying highp vec2 textureCoordinate;\n"
            + "    \n"
            + "    uniform lowp float intensity;\n"
            + "    \n"
            + "    const lowp vec3 color1 = vec3(117.0 / 255.0, 117.0 / 255.0, 80.0 / 255.0);\n"
            + "    const lowp vec3 color2 = vec3(86.0 / 255.0, 24.0 / 255.0, 11.0 / 255.0);\n"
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
            + "\n"
            + "    void main()\n"
            + "    {\n"
            + "        highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "        \n"
            + "        lowp vec3 pass1 = Desaturate(textureColor.rgb,0.98);\n"
            + "        \n"
            + "        lowp vec3 pass2 = mix(pass1," + blendNormal("pass1", "color1") + ",0.20);\n"
            + "        \n"
            + "        lowp vec3 pass3 = addLevels(pass2, 76.0, 0.53, 180.0);\n"
            + "        \n"
            + "        gl_FragColor = vec4(mix(textureColor.rgb, pass3.rgb, textureColor.a * intensity), 1.0);\n"
            + "    }\n";

    public GPUImageRistretto() {
        super(NO_FILTER_VERTEX_SHADER, RISTRETTO_FRAGMENT_SHADER);
        // Strength defaults to 0.8 until setIntensity changes it.
        mIntensity = 0.8f;
    }
}
