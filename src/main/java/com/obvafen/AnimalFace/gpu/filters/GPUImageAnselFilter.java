/*
 * Black-and-white intensity filter whose fragment shader turns each pixel grey, brightens it and
 * raises contrast. The result is then blended back over the source pixel.
 */
package com.obvafen.AnimalFace.gpu.filters;

public class GPUImageAnselFilter
  extends GPUImageIntensityFilter
{
  /**
   * Saturation is 0.0, so tex is pure luminance. Example: luminance 0.4 becomes 0.55 after
   * brightness, then (0.55 - 0.5) * 1.3 + 0.5 = 0.565. The output is mixed with the source by
   * alpha * intensity, so it is half strength at the default 0.5.
   */
  public static final String ANSEL_FRAGMENT_SHADER = "uniform sampler2D inputImageTexture;\n\n uniform lowp float intensity;\n \n\nconst lowp float saturation = 0.0;\nconst mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\nconst lowp float brightness = 0.15;\nconst lowp float contrast = 1.3;\n\nvarying highp vec2 textureCoordinate;\n\n\nvoid main()\n{\nlowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n\nlowp float luminance = dot(textureColor.rgb, luminanceWeighting);\nlowp vec3 greyScaleColor = vec3(luminance);\n\nhighp vec4 tex = vec4(mix(greyScaleColor, textureColor.rgb, saturation), textureColor.w);\n\ntex = vec4((tex.rgb + vec3(brightness)), tex.w);\n\nhighp vec4 baseColor = texture2D(inputImageTexture, textureCoordinate);\n\nhighp vec3 level = ((tex.rgb - vec3(0.5)) * contrast + vec3(0.5));\ngl_FragColor = vec4(mix(baseColor.rgb, level.rgb, baseColor.a * intensity), tex.w);\n}\n";
  
  public GPUImageAnselFilter()
  {
    super(NO_FILTER_VERTEX_SHADER, ANSEL_FRAGMENT_SHADER);
    this.mIntensity = 0.5F;
  }
}
