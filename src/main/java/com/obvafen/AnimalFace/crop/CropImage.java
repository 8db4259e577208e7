package com.obvafen.AnimalFace.crop;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.obvafen.AnimalFace.ChoosePhotoActivity;
import com.obvafen.AnimalFace.EditPhotoActivity;
import com.obvafen.AnimalFace.PhotoFilterActivity;
import com.obvafen.AnimalFace.R;
import com.obvafen.AnimalFace.ScaledImageView;
import com.obvafen.AnimalFace.tools.Toasts;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crop screen: the picture from the intent data lies in a {@link ScaledImageView} under a fixed
 * square frame. The user pinches and drags it; {@link #saveImageArea()} writes what lies under the
 * frame as a square JPEG and opens the editor with it. Started by {@link CropImageIntentBuilder}.
 */
public class CropImage extends NoSearchActivity {

    /**
     * Intent extra with the side of the square result in pixels.
     */
    public static final String OUTPUT_SIZE = "output-size";
    private static final int JPEG_QUALITY = 90;

    private ScaledImageView mImageView;
    private View mFrame;
    private Bitmap mBitmap;
    private Uri mSaveUri;
    private int mOutputSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cropimage);
        mImageView = (ScaledImageView) findViewById(R.id.image);
        mFrame = findViewById(R.id.frame);

        Intent intent = getIntent();
        mSaveUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        mOutputSize = intent.getIntExtra(OUTPUT_SIZE, ChoosePhotoActivity.CroppedImageParams.SIZE);
        mBitmap = loadBitmap(intent.getData());
        if (mBitmap == null) {
            Toasts.show(this, Toasts.State.ERROR_ACCESS_PHOTO);
            finish();
            return;
        }
        showBitmap();

        // The frame and the picture's first place depend on the view size, known after layout.
        mImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mImageView.getWidth() > 0 && mImageView.getHeight() > 0) {
                    mImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    fitImage();
                }
            }
        });
    }

    /**
     * Decodes a content or file Uri, halving the picture while its shorter side stays at least
     * the output size. Null if the Uri can't be read or holds no picture.
     */
    private Bitmap loadBitmap(Uri uri) {
        if (uri == null) {
            return null;
        }
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int shorterSide = Math.min(options.outWidth, options.outHeight);
            options.inSampleSize = 1;
            while (shorterSide / (options.inSampleSize * 2) >= mOutputSize) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            // FileNotFoundException, SecurityException or a provider that refuses to be read.
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Sizes the frame to the largest square of the view and scales the picture so its shorter
     * side matches the frame, centred under it.
     */
    private void fitImage() {
        int side = Math.min(mImageView.getWidth(), mImageView.getHeight());
        ViewGroup.LayoutParams params = mFrame.getLayoutParams();
        params.width = side;
        params.height = side;
        mFrame.setLayoutParams(params);

        float scale = (float) side / Math.min(mBitmap.getWidth(), mBitmap.getHeight());
        Bitmap fitted = Bitmap.createScaledBitmap(mBitmap, Math.max(1, Math.round(mBitmap.getWidth() * scale)),
                Math.max(1, Math.round(mBitmap.getHeight() * scale)), true);
        if (fitted != mBitmap) {
            Bitmap old = mBitmap;
            mBitmap = fitted;
            showBitmap();
            old.recycle();
        }

        Matrix matrix = mImageView.getMatrix();
        matrix.setTranslate((mImageView.getWidth() - mBitmap.getWidth()) / 2f,
                (mImageView.getHeight() - mBitmap.getHeight()) / 2f);
        mImageView.setImageMatrix(matrix);
    }

    private void showBitmap() {
        // Without a density the view draws the bitmap pixel for pixel, as its matrix assumes.
        mBitmap.setDensity(Bitmap.DENSITY_NONE);
        mImageView.setImageBitmap(mBitmap);
    }

    /**
     * Turns the picture 90° clockwise around its centre on the screen, keeping its zoom.
     */
    public void rotate() {
        Matrix rotation = new Matrix();
        rotation.setRotate(90);
        Bitmap rotated = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), rotation, true);

        Matrix matrix = mImageView.getMatrix();
        float[] center = {mBitmap.getWidth() / 2f, mBitmap.getHeight() / 2f};
        matrix.mapPoints(center);
        float scale = matrix.mapRadius(1f);
        matrix.setScale(scale, scale);
        matrix.postTranslate(center[0] - scale * rotated.getWidth() / 2f, center[1] - scale * rotated.getHeight() / 2f);

        Bitmap old = mBitmap;
        mBitmap = rotated;
        showBitmap();
        old.recycle();
        mImageView.setImageMatrix(matrix);
    }

    /**
     * Draws what lies under the frame into an outputSize × outputSize bitmap, writes it as JPEG to
     * the output Uri and opens the editor with that Uri. Parts of the frame off the picture stay
     * black.
     */
    public void saveImageArea() {
        int[] frameLocation = new int[2];
        int[] imageLocation = new int[2];
        mFrame.getLocationInWindow(frameLocation);
        mImageView.getLocationInWindow(imageLocation);

        // Picture -> view (the view's matrix), view -> frame, frame -> output.
        Matrix matrix = new Matrix(mImageView.getMatrix());
        matrix.postTranslate(imageLocation[0] - frameLocation[0], imageLocation[1] - frameLocation[1]);
        float scale = (float) mOutputSize / mFrame.getWidth();
        matrix.postScale(scale, scale);

        Bitmap cropped = Bitmap.createBitmap(mOutputSize, mOutputSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropped);
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(mBitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));

        OutputStream out = null;
        try {
            // A file Uri is written directly; other Uris go through their provider.
            out = ContentResolver.SCHEME_FILE.equals(mSaveUri.getScheme())
                    ? new FileOutputStream(mSaveUri.getPath()) : getContentResolver().openOutputStream(mSaveUri);
            cropped.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (IOException e) {
            e.printStackTrace();
            Toasts.show(this, Toasts.State.ERROR_SELECT_AREA);
            return;
        } finally {
            closeQuietly(out);
            cropped.recycle();
        }

        Intent intent = new Intent(this, EditPhotoActivity.class);
        intent.putExtra(PhotoFilterActivity.IMAGE_KEY, mSaveUri);
        startActivity(intent);
        clearMemory();
        finish();
    }

    /**
     * Takes the picture off the view and recycles it.
     */
    public void clearMemory() {
        if (mBitmap != null) {
            mImageView.setImageDrawable(null);
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
