// Stand-in for the GPUImage library's GPUImage: no OpenGL here. Filtering is done on a bitmap copy
// on the CPU (shader filters leave pixels as they are, contrast and exposure apply their formulas),
// the GLSurfaceView gets a renderer that draws nothing, and the camera preview is only started.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Entry point for filtering images and the camera preview.
 */
public class GPUImage {

    private final Context mContext;
    private GLSurfaceView mGlSurfaceView;

    public GPUImage(final Context context) {
        mContext = context;
    }

    /**
     * Takes over the view the camera preview would be drawn into. It gets a renderer so the
     * view's render calls work; the renderer draws nothing. Any config chooser must be set on the
     * view before this call.
     */
    public void setGLSurfaceView(final GLSurfaceView view) {
        mGlSurfaceView = view;
        mGlSurfaceView.setEGLContextClientVersion(2);
        mGlSurfaceView.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            @Override
            public void onDrawFrame(GL10 gl) {
            }
        });
        mGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Starts the camera's preview for the view. The rotation and flips would be applied when the
     * frames are drawn; no frame is drawn here. A null camera fails, as it does in the library.
     */
    public void setUpCamera(final Camera camera, final int degrees, final boolean flipHorizontal,
                            final boolean flipVertical) {
        camera.startPreview();
        if (mGlSurfaceView != null) {
            mGlSurfaceView.requestRender();
        }
    }

    /**
     * Drops the image this object renders. Images are only filtered through the static
     * getBitmapForMultipleFilters here, so none is held.
     */
    public void deleteImage() {
        if (mGlSurfaceView != null) {
            mGlSurfaceView.requestRender();
        }
    }

    /**
     * Filters bitmap with each filter in turn, handing listener one new ARGB_8888 copy per filter
     * before returning. The bitmap itself is not changed.
     */
    public static void getBitmapForMultipleFilters(final Bitmap bitmap,
                                                   final List<GPUImageFilter> filters,
                                                   final ResponseListener<Bitmap> listener) {
        for (GPUImageFilter filter : filters) {
            Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            filter.applyTo(result);
            listener.response(result);
        }
    }

    /**
     * Writes bitmap as a JPEG to folderName/fileName in the public Pictures folder, has the media
     * scanner add it, and reports the file's Uri to listener on the main thread. Nothing is
     * reported when the file cannot be written.
     */
    public void saveToPictures(final Bitmap bitmap, final String folderName, final String fileName,
                               final OnPictureSavedListener listener) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), folderName);
        final File file = new File(folder, fileName);
        try {
            folder.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        MediaScannerConnection.scanFile(mContext, new String[]{file.toString()}, null, null);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onPictureSaved(Uri.fromFile(file));
                }
            });
        }
    }

    public interface OnPictureSavedListener {
        void onPictureSaved(Uri uri);
    }

    public interface ResponseListener<T> {
        void response(T item);
    }
}
