/*
 * Holds the app's custom permission name as a string constant.
 */
package com.obvafen.AnimalFace;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.obvafen.AnimalFace.permission.C2D_MESSAGE";
    }
}
