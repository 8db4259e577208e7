/*
 * Integer ids 0 to 4 for IFD 0, IFD 1, Exif, interoperability and GPS directories, with
 * TYPE_IFD_COUNT one past the last.
 */
package com.obvafen.AnimalFace.camera.android.mms.exif;

public interface IfdId {
    public static final int TYPE_IFD_0 = 0;
    public static final int TYPE_IFD_1 = 1;
    public static final int TYPE_IFD_EXIF = 2;
    public static final int TYPE_IFD_INTEROPERABILITY = 3;
    public static final int TYPE_IFD_GPS = 4;
    public static final int TYPE_IFD_COUNT = 5;
}
