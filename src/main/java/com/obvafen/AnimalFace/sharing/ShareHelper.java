package com.obvafen.AnimalFace.sharing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import com.obvafen.AnimalFace.EditPhotoActivity;
import com.obvafen.AnimalFace.R;
import com.obvafen.AnimalFace.fragments.FrameFragment;
import com.obvafen.AnimalFace.tools.GPUImageFilterTools;
import com.obvafen.AnimalFace.tools.GPUImageFilterTools.FilterType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Builds the finished picture from the editor and saves or shares it. The file written for
 * sharing is reused until resetSharing is called, which happens whenever the picture may change.
 */
public class ShareHelper {

    private static final String SHARE_FILE_NAME = "animals_share.jpg";

    private static File sSharedFile;

    /**
     * Forgets the shared file, so the next share writes the picture again.
     */
    public static void resetSharing() {
        resetSharing(false);
    }

    /**
     * Forgets the shared file and, when deleteFile is true, deletes it.
     */
    public static void resetSharing(boolean deleteFile) {
        if (deleteFile && sSharedFile != null) {
            sSharedFile.delete();
        }
        sSharedFile = null;
    }

    /**
     * The picture as the editor shows it, at the photo's size: every face baked into the photo,
     * the remembered filter at its remembered strength, and the frame on top with its
     * transparency and inversion.
     */
    public static Bitmap createPicture(final EditPhotoActivity activity) {
        activity.mergeBitmap(0);
        Bitmap photo = activity.getSourceBitmap();

        final Bitmap[] picture = new Bitmap[1];
        FilterType filterType = activity.recallFilterType();
        GPUImageFilter filter = filterType == null ? new GPUImageFilter()
                : GPUImageFilterTools.createFilterForType(activity, filterType);
        new GPUImageFilterTools.FilterAdjuster(filter).adjust(activity.recallFilterAdjust());
        List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();
        filters.add(filter);
        GPUImage.getBitmapForMultipleFilters(photo, filters, new GPUImage.ResponseListener<Bitmap>() {
            @Override
            public void response(Bitmap item) {
                picture[0] = item;
            }
        });

        if (activity.hasFrame()) {
            Drawable frame = FrameFragment.getFrameByPosition(activity.getFramePosition(),
                    activity.getResources());
            frame.setBounds(0, 0, picture[0].getWidth(), picture[0].getHeight());
            frame.setAlpha(Math.round(activity.getFrameTransparancy() * 255));
            if (activity.isFrameInverted()) {
                // Same negative as the editor's: each colour channel becomes 255 minus itself.
                frame.setColorFilter(new ColorMatrixColorFilter(new float[]{
                        -1.0f, 0, 0, 0, 255,
                        0, -1.0f, 0, 0, 255,
                        0, 0, -1.0f, 0, 255,
                        0, 0, 0, 1.0f, 0}));
            }
            frame.draw(new Canvas(picture[0]));
        }
        return picture[0];
    }

    /**
     * Saves the picture as a JPEG in the public Pictures folder; the activity is told through
     * onPictureSaved.
     */
    public static void save(final EditPhotoActivity activity) {
        Bitmap picture = createPicture(activity);
        String folderName = activity.getString(R.string.app_name).replace(" ", "");
        String fileName = folderName + "_" + System.currentTimeMillis() + ".jpg";
        new GPUImage(activity).saveToPictures(picture, folderName, fileName, activity);
    }

    /**
     * Offers the picture to other apps through a chooser. The picture is written to a file the
     * first time and that file is sent again until resetSharing.
     */
    public static void share(final EditPhotoActivity activity) {
        if (sSharedFile == null) {
            File file = new File(Environment.getExternalStorageDirectory(), SHARE_FILE_NAME);
            Bitmap picture = createPicture(activity);
            try {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return;
            } finally {
                picture.recycle();
            }
            sSharedFile = file;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sSharedFile));
        activity.startActivity(Intent.createChooser(intent, "Share"));
    }
}
