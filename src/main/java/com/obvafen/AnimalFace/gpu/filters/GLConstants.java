/*
 * Integer switches for GL rendering paths: the FBO and mask-draw flags are 1, and the VBO and VAO
 * flags are 0.
 */
package com.obvafen.AnimalFace.gpu.filters;

public class GLConstants {
    public static final int USE_FBO = 1;
    public static final int USE_FBO_FOR_TEX = 1;
    public static final int USE_FBO_FILTER_PROGRAM = 1;
    public static final int USE_VBO = 0;
    public static final int USE_VAO = 0;
    public static final int USE_GL_MASK_DRAW = 1;
}
