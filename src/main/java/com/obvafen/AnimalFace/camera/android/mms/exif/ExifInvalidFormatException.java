/*
 * Checked exception that carries a message describing malformed EXIF data.
 */
package com.obvafen.AnimalFace.camera.android.mms.exif;

public class ExifInvalidFormatException extends Exception {
    public ExifInvalidFormatException(String message) {
        super(message);
    }
}
