/*
 * Base activity that holds the gallery picker and the crop step for subclasses: pickImage requests
 * an image under REQUEST_PICK_IMAGE, and cropPhoto sends a source URI to the crop screen, writing
 * to a fixed file in external storage.
 */
package com.obvafen.AnimalFace;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.Display;

import com.obvafen.AnimalFace.crop.CropImageIntentBuilder;
import com.obvafen.AnimalFace.tools.Toasts;

import java.io.File;

public class ChoosePhotoActivity extends BaseFragmentActivity {
   
	public static final String IMAGE_TYPE = "image/*";
    /**
     * Request code that subclasses match in onActivityResult.
     */
    protected static final int REQUEST_PICK_IMAGE = 1;
    

	
	public class CroppedImageParams {
        public static final int SIZE = 800;
        /**
         * The cropped image is always written to this one file in the external storage root.
         */
        public static final String NAME = "animals.jpg";

    }

    protected void cropPhoto(final Uri uri) {
        
        File croppedImageFile = new File(Environment.getExternalStorageDirectory(), CroppedImageParams.NAME);
        // An earlier crop is deleted first, so the crop screen writes a fresh file.
        if (croppedImageFile.exists()) {
            // delete cropped little image
            if (croppedImageFile.delete()) {
                croppedImageFile = new File(Environment.getExternalStorageDirectory(), CroppedImageParams.NAME);
            }
        }
        int screenWidth;
        final Display display = getWindowManager().getDefaultDisplay();
        // Display.getSize only exists from HONEYCOMB_MR2, so older versions read getWidth.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            screenWidth=display.getWidth();
        } else {
            final Point p = new Point();
            display.getSize(p);
            screenWidth = p.x;
        }
        // The builder gets the screen width and the output file URI, and the crop screen starts
        // without waiting for a result.
        CropImageIntentBuilder cropImage = new CropImageIntentBuilder(screenWidth, Uri.fromFile(croppedImageFile));
        cropImage.setSourceImage(uri);
        startActivity(cropImage.getIntent(this));
    }

   

    protected void pickImage() {
        final Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType(IMAGE_TYPE);
        try {
            startActivityForResult(photoPickerIntent, REQUEST_PICK_IMAGE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toasts.show(getApplicationContext(), Toasts.State.NO_LIBRARY);
        }
    }
    

}
