/*
 * Builds GPUImage filters whose fragment shaders read a float uniform named "intensity", and
 * supplies static helpers that return GLSL source text for levels, gamma, blending and color-space
 * conversion. Subclasses assemble their shader strings from these helpers when their static
 * constants are initialized, then pass them to the constructor here. At GL init the uniform
 * location is looked up, and once the program is ready the stored intensity is pushed to it. Every
 * helper only concatenates strings, so its arguments must be valid GLSL expressions; they are
 * pasted in as text, not evaluated in Java.
 */
package com.obvafen.AnimalFace.gpu.filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Abstract base for filters that blend their effect with the source image by a 0–1 strength held
 * in the shader's intensity uniform.
 */
public abstract class GPUImageIntensityFilter extends GPUImageFilter {

    /**
     * Holds the strength between calls; subclass constructors write it directly before any GL
     * program exists, so it is only a pending value until onInitialized sends it.
     */
    protected float mIntensity;
    /**
     * Uniform handle, valid only after onInit has linked the program.
     */
    protected int mIntensityLocation;

    public GPUImageIntensityFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        // The uniform name must match the declaration in every subclass shader, or the lookup
        // fails and intensity changes have no effect.
        mIntensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Re-sends the stored value because a constructor-set mIntensity was never uploaded: the
        // uniform location did not exist yet.
        setIntensity(mIntensity);
    }

    /**
     * Keeps the value in Java and hands it to the base class, which uploads it to the uniform
     * location captured at this moment.
     */
    public void setIntensity(final float intensity) {
        mIntensity = intensity;
        setFloat(mIntensityLocation, mIntensity);
    }

    /**
     * Maps color from [minInput, maxInput] onto [0, 1], clamping both ends; for example color 0.5
     * with min 0.1 and max 0.9 gives 0.4 / 0.8 = 0.5. minInput appears twice in the emitted text,
     * so it should be a cheap expression.
     */
    public static final String levelsControlInputRange(final String color, final String minInput,
                                                       final String maxInput) {
        return "min(max(" + color + " - " + minInput + ", vec3(0.0)) / (" + maxInput + " - "
                + minInput + "), vec3(1.0))";
    }

    /**
     * Linear remap from [0, 1] to [minOutput, maxOutput] through GLSL mix; with min 0.2 and max
     * 1.0, 0.5 becomes 0.6.
     */
    public static final String levelsControlOutputRange(final String color,
                                                        final String minOutput, final String maxOutput) {
        return "mix(" + minOutput + ", " + maxOutput + ", " + color + ")";
    }

    /**
     * Input range first, then gamma, matching a levels adjustment's order; gamma is applied after
     * clamping so pow never sees a negative base.
     */
    public static final String levelsControlInput(final String color, final String minInput,
                                                  final String gamma, final String maxInput) {
        return gammaCorrection(levelsControlInputRange(color, minInput, maxInput), gamma);
    }

    /**
     * Emits pow(color, 1 / gamma): gamma above 1 brightens midtones (0.5 with gamma 2 gives about
     * 0.707), below 1 darkens them, and gamma 0 divides by zero in the shader.
     */
    public static final String gammaCorrection(final String color, final String gamma) {
        return "pow(" + color + ", 1.0 / " + gamma + ")";
    }

    /**
     * Nests the three stages into one expression: input range, gamma, output range. Example with
     * input 0.5, min 0.1, max 0.9, gamma 2, output 0–1: 0.5, then about 0.707, then 0.707.
     */
    public static final String levelsControl(final String color, final String minInput,
                                             final String gamma, final String maxInput, final String minOutput,
                                             final String maxOutput) {
        return levelsControlOutputRange(levelsControlInput(color, minInput, gamma, maxInput),
                minOutput, maxOutput);
    }

    /**
     * A normal blend is just the blend layer; callers wrap it in mix to set the opacity, so base
     * does not appear in the result.
     */
    public final static String blendNormal(final String base, final String blend) {
        return blend;
    }

    /**
     * Emits a GLSL function that mixes a color toward its weighted gray (weights 0.3, 0.59, 0.11);
     * Desaturation 0 keeps the color, 1 gives gray, and a negative value extrapolates away from
     * gray, raising saturation.
     */
    public static final String desaturate() {
        return "    lowp vec3 Desaturate(lowp vec3 color, lowp float Desaturation)\n" +
                "    {\n" +
                "        lowp vec3 grayXfer = vec3(0.3, 0.59, 0.11);\n" +
                "        lowp vec3 gray = vec3(dot(grayXfer, color));\n" +
                "        return mix(color, gray, Desaturation);\n" +
                "    }\n";
    }


    /**
     * Emits addLevels, where _min and _max are on a 0–255 scale and divided by 255 in the shader,
     * while _mid is the gamma itself; output spans 0–1.
     */
    public static final String addLevel() {
        return "    highp vec3 addLevels(highp vec3 src, highp float _min, highp float _mid, highp float _max)\n" +
                "    {\n" +
                "        return " + levelsControl("src", "vec3(_min / 255.0)", "vec3(_mid)", "vec3(_max / 255.0)", "vec3(0.0)", "vec3(1.0)") + ";\n" +
                "    }\n";
    }

    /**
     * Same as addLevel but named _addLevels, with the output floor raised to 73 / 255 (about
     * 0.286), so pure black maps to a dark gray.
     */
    public static final String addLevels73() {
        return " highp vec3 _addLevels(highp vec3 src, highp float _min, highp float _mid, highp float _max)\n" +
                "    {\n" +
                "        return " + levelsControl("src", "vec3(_min / 255.0)", "vec3(_mid)", "vec3(_max / 255.0)", "vec3(73.0 / 255.0)", "vec3(1.0)") + ";\n" +
                "    }\n";
    }


    /**
     * Darken blend: per-channel minimum of the two layers.
     */
    public final static String blendDarken(final String base, final String blend) {
        return "min(" + blend + ", " + base + ")";
    }

    /**
     * Emits RGBToHSL returning hue, saturation and lightness, each as a 0–1 fraction (hue is a
     * fraction of a full turn). Gray input (delta 0) gets hue and saturation 0. Pure red (1,0,0):
     * lightness 0.5, saturation 1 / (2 - 1) = 1, deltaB and deltaG both 0.667, so hue is 0.
     */
    public static final String rgbToHsl() {
        return
                " lowp vec3 RGBToHSL(lowp vec3 color)\n" +
                        "    {\n" +
                        "         lowp vec3 hsl;\n" +
                        "        lowp float fmin = min(min(color.r, color.g), color.b);\n" +
                        "        lowp float fmax = max(max(color.r, color.g), color.b);\n" +
                        "        lowp float delta = fmax - fmin;\n" +
                        "        hsl.z = (fmax + fmin) / 2.0;\n" +
                        "        if (delta == 0.0)" +
                        "         {\n" +
                        "             hsl.x = 0.0;\n" +
                        "            hsl.y = 0.0;\n" +
                        "        }\n" +
                        "        else" +
                        "         {\n" +
                        "            if (hsl.z < 0.5) " +
                        "                hsl.y = delta / (fmax + fmin); \n" +
                        "            else" +
                        "                 hsl.y = delta / (2.0 - fmax - fmin); \n" +
                        "            lowp float deltaR = (((fmax - color.r) / 6.0) + (delta / 2.0)) / delta;\n" +
                        "            lowp float deltaG = (((fmax - color.g) / 6.0) + (delta / 2.0)) / delta;\n" +
                        "            lowp float deltaB = (((fmax - color.b) / 6.0) + (delta / 2.0)) / delta;\n" +
                        "            if (color.r == fmax) " +
                        "                hsl.x = deltaB - deltaG; \n" +
                        "            else if (color.g == fmax) " +
                        "                hsl.x = (1.0 / 3.0) + deltaR - deltaB; \n" +
                        "            else if (color.b == fmax) " +
                        "                hsl.x = (2.0 / 3.0) + deltaG - deltaR; \n" +
                        "            if (hsl.x < 0.0) " +
                        "                hsl.x += 1.0; \n" +
                        "            else if (hsl.x > 1.0) " +
                        "                hsl.x -= 1.0; \n" +
                        "        } \n" +
                        "        return hsl; \n" +
                        "    }\n";
    }

    /**
     * Emits HSLToRGB, which calls HueToRGB, so the hueToRGB text must appear earlier in the shader
     * source because GLSL needs a function declared before use. For red (0, 1, 0.5): f2 = 1.5 -
     * 0.5 = 1, f1 = 0, and the three channel calls give (1, 0, 0).
     */
    public static final String hslToRgb() {
        return
                "lowp vec3 HSLToRGB(lowp vec3 hsl)\n" +
                        "    {\n" +
                        "        lowp vec3 rgb;\n" +
                        "        if (hsl.y == 0.0) " +
                        "            rgb = vec3(hsl.z); " +
                        "        else " +
                        "        {\n" +
                        "            lowp float f2;\n" +
                        "            if (hsl.z < 0.5) " +
                        "                f2 = hsl.z * (1.0 + hsl.y);\n" +
                        "            else" +
                        "                 f2 = (hsl.z + hsl.y) - (hsl.y * hsl.z);\n" +
                        "            lowp float f1 = 2.0 * hsl.z - f2;\n" +
                        "            rgb.r = HueToRGB(f1, f2, hsl.x + (1.0/3.0));\n" +
                        "            rgb.g = HueToRGB(f1, f2, hsl.x);\n" +
                        "            rgb.b= HueToRGB(f1, f2, hsl.x - (1.0/3.0));\n" +
                        "        }         \n" +
                        "        return rgb; \n" +
                        "    }\n";
    }


    /**
     * Emits the piecewise channel function for HSLToRGB; hue is wrapped into [0, 1] only once, so
     * offsets of ±1/3 from an in-range hue are handled. Hue 2/3 with f1 0 and f2 1: 3 * hue is not
     * below 2, so the result is f1 = 0.
     */
    public static final String hueToRGB() {
        return
                " lowp float HueToRGB(lowp float f1, lowp float f2, lowp float hue)\n" +
                        "    {\n" +
                        "        if (hue < 0.0)\n" +
                        "            hue += 1.0;\n" +
                        "        else if (hue > 1.0)\n" +
                        "            hue -= 1.0;\n" +
                        "        lowp float res;\n" +
                        "        if ((6.0 * hue) < 1.0)\n" +
                        "            res = f1 + (f2 - f1) * 6.0 * hue;\n" +
                        "        else if ((2.0 * hue) < 1.0)\n" +
                        "            res = f2;\n" +
                        "        else if ((3.0 * hue) < 2.0)\n" +
                        "            res = f1 + (f2 - f1) * ((2.0 / 3.0) - hue) * 6.0;\n" +
                        "        else\n" +
                        "            res = f1;\n" +
                        "        return res;\n" +
                        "    }\n";
    }

    /**
     * Emits global YIQ constants plus hueFromColor, so the text must be inserted at shader top
     * level, not inside a function. The color is converted to YIQ, its I/Q angle is rotated by
     * -hueAdjust in radians with chroma and luma kept, and it is converted back; the input alpha
     * is weighted by 0, and the output alpha is always 1.0.
     */
    public static final String hueFunction() {
        return
                "    const highp  vec4  kRGBToYPrime = vec4 (0.299, 0.587, 0.114, 0.0); \n" +
                        "    const highp  vec4  kRGBToI     = vec4 (0.595716, -0.274453, -0.321263, 0.0); \n" +
                        "    const highp  vec4  kRGBToQ     = vec4 (0.211456, -0.522591, 0.31135, 0.0); \n" +
                        "    \n" +
                        "    const highp  vec4  kYIQToR   = vec4 (1.0, 0.9563, 0.6210, 0.0); \n" +
                        "    const highp  vec4  kYIQToG   = vec4 (1.0, -0.2721, -0.6474, 0.0); \n" +
                        "    const highp  vec4  kYIQToB   = vec4 (1.0, -1.1070, 1.7046, 0.0); \n" +
                        "    \n" +
                        "    highp vec4 hueFromColor(highp vec4 textureColor, highp float hueAdjust) \n" +
                        "    { \n" +
                        "        highp float   YPrime  = dot (textureColor, kRGBToYPrime); \n" +
                        "        highp float   I      = dot (textureColor, kRGBToI); \n" +
                        "        highp float   Q      = dot (textureColor, kRGBToQ); \n" +
                        "        \n" +
                        "        highp float   hue     = atan (Q, I); \n" +
                        "        highp float   chroma  = sqrt (I * I + Q * Q); \n" +
                        "        \n" +
                        "        hue += (-hueAdjust); \n" +
                        "        \n" +
                        "        Q = chroma * sin (hue); \n"+
                        "        I = chroma * cos (hue); \n" +
                        "        \n" +
                        "        highp vec4    yIQ   = vec4 (YPrime, I, Q, 0.0); \n" +
                        "        return vec4(dot(yIQ, kYIQToR), dot(yIQ, kYIQToG), dot(yIQ, kYIQToB),1.0); \n" +
                        "    }\n";
    }

    /**
     * Emits setHSL, which converts h from degrees to a fraction of a turn and adds it to the hue
     * (h = 90 adds 0.25). The sum is not wrapped here; HueToRGB wraps it once downstream.
     */
    public  static final String setHSL()
    {
        return " highp vec3 setHSL(highp vec3 hsl, highp float h, highp float s, highp float l) \n" +
                "    {\n" +
                "        return vec3(hsl.x + (h / 360.0), hsl.y, hsl.z);\n" +
                "    }\n";
    }
}
