/*
 * Intensity filter whose shader is built from GLSL helper functions supplied by the superclass,
 * followed by a main body generated by best(). In that body the pixel is hue-shifted, desaturated,
 * levelled and gamma-raised, overlay-blended with a warm filter colour, half desaturated again,
 * and finally faded over the source.
 */
package com.obvafen.AnimalFace.gpu.filters;

public class GPUImageHipsterFilter
  extends GPUImageIntensityFilter
{
  /**
   * The helper function sources are concatenated before main so that main can call hueFromColor,
   * Desaturate and _addLevels by name.
   */
  public static final String HIPSTER_FRAGMENT_SHADER = "uniform sampler2D inputImageTexture;\n" + "    uniform lowp float intensity;\n" + "    varying highp vec2 textureCoordinate;\n" + " \n" + "    const lowp vec3 color0 = vec3(255.0 / 255.0, 248.0 / 255.0, 174.0 / 255.0);\n" + "    const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" + " \n" + "    const lowp float intensitiy = 1.0;\n" + "    const lowp vec3 filterColor = vec3(1.0,0.45,0.07);\n" + " \n" + hueFunction() + desaturate() + addLevel() + setHSL() + addLevels73() + hueToRGB() + hslToRgb() + " \n" + "    void main()\n" + "    {\n" + "        lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" + best() + "    }\n";
  
  /**
   * Because intensitiy is 1.0, pass5 is exactly outputColor.rgb. pass4 only reaches the result
   * through its luminance.
   */
  private static String best()
  {
    return "        lowp vec3 pass1 = hueFromColor(textureColor,1.305681).rgb;\n        \n" + "        lowp vec3 pass2 = Desaturate(pass1,1.0);\n        \n" + "        lowp vec3 pass3 = _addLevels(pass2, 0.0, 0.75, 113.0);\n        \n" + "        lowp vec3 pass4 = vec3( pow(pass3, vec3(2.59)) );\n        \n" + "        lowp float luminance = dot(pass4, luminanceWeighting);\n        \n" + "        lowp vec4 desat = vec4(vec3(luminance), 1.0);\n        \n" + "        lowp vec4 outputColor = vec4(" + getROutput() + "," + getGOutput() + "," + getBOutput() + ",1.0);\n" + "        \n" + "        lowp vec3 pass5 = vec4( mix(pass4, outputColor.rgb, intensitiy), textureColor.a).rgb;\n" + "        \n" + "        lowp vec3 pass6 = Desaturate(pass5,0.5);\n" + "        \n" + glFragColor("pass6", "textureColor");
  }
  
  // Overlay blend of the desaturated color with filterColor, per channel
  private static String getBOutput()
  {
    return "desat.b < 0.5 ? (2.0 * desat.b * filterColor.b) : (1.0 - 2.0 * (1.0 - desat.b) * (1.0 - filterColor.b))";
  }
  
  /**
   * Worked example with filterColor.g = 0.45: desat.g 0.3 gives 2 * 0.3 * 0.45 = 0.27, and desat.g
   * 0.8 gives 1 - 2 * 0.2 * 0.55 = 0.78.
   */
  private static String getGOutput()
  {
    return "desat.g < 0.5 ? (2.0 * desat.g * filterColor.g) : (1.0 - 2.0 * (1.0 - desat.g) * (1.0 - filterColor.g))";
  }
  
  private static String getROutput()
  {
    return "desat.r < 0.5 ? (2.0 * desat.r * filterColor.r) : (1.0 - 2.0 * (1.0 - desat.r) * (1.0 - filterColor.r))";
  }
  
  private static String worst()
  {
    return "        lowp vec3 pass1 = Desaturate(textureColor.rgb,1.0);\n        \n" + "        lowp vec3 pass2 = mix(pass1," + blendNormal("pass1", "color0") + ",0.08);\n        \n" + "        lowp vec3 pass3 = addLevels(pass2, 57.0, 2.0, 108.0);\n        \n" + "        lowp vec3 hsl = RGBToHSL(pass2);\n" + "        hsl = setHSL(hsl, -38.0, 0.0, 0.0);\n" + "        hsl.y *= 2.0;\n" + "        hsl.z *= 0.7;\n" + "        lowp vec3 pass4 = HSLToRGB(hsl);\n        \n" + glFragColor("pass4", "textureColor");
  }
  
  /**
   * Emits the final assignment with alpha fixed at 1.0. Example: with alpha 1 and intensity 0.8,
   * the output is 80% filtered and 20% original.
   */
  private static String glFragColor(String pass, String textureColor)
  {
    return "gl_FragColor = vec4(mix(" + textureColor + ".rgb, " + pass + ".rgb," + textureColor + ".a * intensity), 1.0);\n";
  }
  
  public GPUImageHipsterFilter()
  {
    super(NO_FILTER_VERTEX_SHADER, HIPSTER_FRAGMENT_SHADER);
    // Sets the field directly, so the default strength is 0.8.
    this.mIntensity = 0.8F;
  }
}
