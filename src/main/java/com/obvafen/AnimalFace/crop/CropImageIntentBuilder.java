package com.obvafen.AnimalFace.crop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.obvafen.AnimalFace.CropPhotoActivity;

/**
 * Builds the intent that opens the crop screen. The source image goes in the intent data, the
 * output Uri under {@link MediaStore#EXTRA_OUTPUT} and the side of the square result under
 * {@link CropImage#OUTPUT_SIZE}.
 */
public class CropImageIntentBuilder {

    private final int mOutputSize;
    private final Uri mSaveUri;
    private Uri mSourceImage;

    /**
     * @param outputSize side of the square result in pixels
     * @param saveUri    where the cropped JPEG is written
     */
    public CropImageIntentBuilder(int outputSize, Uri saveUri) {
        mOutputSize = outputSize;
        mSaveUri = saveUri;
    }

    /**
     * Content or file Uri of the picture to crop.
     */
    public CropImageIntentBuilder setSourceImage(Uri sourceImage) {
        mSourceImage = sourceImage;
        return this;
    }

    public Intent getIntent(Context context) {
        Intent intent = new Intent(context, CropPhotoActivity.class);
        intent.setData(mSourceImage);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mSaveUri);
        intent.putExtra(CropImage.OUTPUT_SIZE, mOutputSize);
        return intent;
    }
}
