/*
 * Shows a live camera preview through GPUImage on a GL surface and lets the user flip cameras,
 * toggle flash, set a 5, 10 or 15 second countdown, shoot, or pick a gallery image, with either
 * result sent to cropPhoto. CameraLoader owns the one open Camera and follows onResume/onPause. A
 * shot runs runTimer, then DecreaseCounterTask ticks when a delay is set, then choosePictureMode,
 * then an autofocus callback or takePicture, then PreparePhotoTask, which applies capture
 * parameters and calls Camera.takePicture. The JPEG bytes go to SaveImageTask, which writes the
 * file, has the media scanner index it and crops the scanned URI. Countdown state is shared
 * between the UI thread and the Timer thread.
 */
package com.obvafen.AnimalFace;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.obvafen.AnimalFace.tools.Toasts;
import com.obvafen.AnimalFace.utils.CameraHelper;
import com.obvafen.AnimalFace.utils.CameraUtils;
import com.obvafen.AnimalFace.utils.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * Implements SurfaceHolder.Callback only to learn when the GL surface exists, through
 * autoFocusReady.
 */
public final class CameraActivity extends SlidingMenuActivity implements SurfaceHolder.Callback {

    /**
     * Passed as the type argument of OutputPhotoUtil.getMediaFile when a shot is saved.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * The user's flash choice; it reaches the camera only at capture time in
     * setUpActiveCameraParams and is reset to false in onPause.
     */
    private boolean mFlash = false;

    private GLSurfaceView mGLView;
    private CameraHelper mCameraHelper;
    private CameraLoader mCameraLoader;
    private GPUImage mGPUImage;

    /**
     * Countdown length in seconds, cycled 0, 5, 10, 15, 0 by the timer button and decremented once
     * a second by DecreaseCounterTask on the Timer thread.
     */
    private int mTimerCounter = 0;
    /**
     * True while a countdown is scheduled; the shutter button and camera key start nothing while
     * it is set.
     */
    private boolean mIsTimerRunned = false;
    /**
     * A new Timer is created for each countdown because a cancelled Timer cannot schedule more
     * tasks.
     */
    private Timer mTimer;

    /**
     * Created during construction on the main thread, so Runnables posted from the Timer thread or
     * background tasks run on the UI thread.
     */
    private Handler myHandler = new Handler();

    private CameraActivity mInstance;

    /**
     * Set and cleared by the surface callbacks; choosePictureMode starts autofocus only while it
     * is true.
     */
    private boolean autoFocusReady = false;

    /**
     * Refreshes the countdown label from mTimerCounter; zero shows an empty label so the number
     * disappears when the countdown ends.
     */
    final Runnable myRunnable = new Runnable() {
        public void run() {
            TextView timerCounter = (TextView) findViewById(R.id.timer_text);
            timerCounter.setText(mTimerCounter == 0 ? "" : String.valueOf( mTimerCounter));
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setMainClickListener();
        setMenuClickListener();

        mGPUImage = new GPUImage(this);
        GLSurfaceView view = (GLSurfaceView) findViewById(R.id.camera_gl_surface);
        // Requests 8-bit RGBA with a 16-bit depth buffer and no stencil; this must precede
        // setGLSurfaceView, which installs the renderer, because GLSurfaceView rejects a config
        // chooser after setRenderer.
        view.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        mGPUImage.setGLSurfaceView((mGLView = (GLSurfaceView) findViewById(R.id.camera_gl_surface)));
        // Registers this activity for surface lifecycle events that drive autoFocusReady.
        view.getHolder().addCallback(this);
        mCameraHelper = new CameraHelper(this);
        mCameraLoader = new CameraLoader();

        // With one camera the flip button becomes INVISIBLE, which keeps its layout space; two or
        // more show it.
        aq().id(R.id.camera_flip_btn).visibility(mCameraHelper.getNumberOfCameras() < 2 ? View.INVISIBLE : View.VISIBLE);

        mInstance = this;

    }

    private void setMenuClickListener() {
        int[] clickedIds = new int[] {
            R.id.facebook_btn, R.id.twitter_btn, R.id.instagram_btn, R.id.send_email
        };

        for (int id : clickedIds) {
            // The share buttons get the Raleway font and the shared mClickListener rather than
            // this activity's onClick.
            aq().id(id).typeface(TextUtils.getTypeface(this, "fonts/Raleway_Heavy.ttf")).clicked(mClickListener);

        }

    }

    private void setMainClickListener() {
        int[] clickedIds = new int[] {
            R.id.back_btn, R.id.camera_flip_btn, R.id.gallery_btn, R.id.take_picture_btn, R.id.flash_btn, R.id.timer_btn
        };

        for (int id : clickedIds) {
            // These buttons route to onClick below.
            aq().id(id).clicked(this);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.camera_menu;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                if (resultCode == RESULT_OK) {
                    // Keeps the camera closed while the crop screen opens: the following onResume
                    // skips opening it, and the onPause that cropPhoto causes consumes the flag
                    // instead of releasing, so returning from the crop reopens the camera.
                    mCameraLoader.mTurnOffCamera = true;

                    cropPhoto(data.getData());
                    return;
                }
                // Cancelled or failed picks fall through to the superclass.
                super.onActivityResult(requestCode, resultCode, data);
                break;

            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened after super.onResume and released before super.onPause.
        mCameraLoader.onResume();
    }

    @Override
    protected void onPause() {
        mCameraLoader.onPause();

        super.onPause();
        // Pausing cancels any countdown and resets timer, flash and label, so the user comes back
        // with no delay and flash off.
        ImageButton timer = (ImageButton) findViewById(R.id.timer_btn);
        timer.setImageResource(R.drawable.timer_off);
        mTimerCounter = 0;
        mIsTimerRunned = false;
        if (mTimer != null)
            mTimer.cancel();
        // Replaces the cancelled Timer.
        mTimer = new Timer();
        ImageButton flash = (ImageButton) findViewById(R.id.flash_btn);
        flash.setImageResource(R.drawable.flash_off);
        TextView timerCounter = (TextView) findViewById(R.id.timer_text);
        timerCounter.setText("");
        mFlash = false;

    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.camera_flip_btn:
                switchCamera();
                break;
            case R.id.take_picture_btn:

                // A tap during a running countdown does nothing; cancelling is done with the timer
                // button.
                if (!mIsTimerRunned) {
                    runTimer();
                }
                break;
            case R.id.gallery_btn:
                openGalleryForImage();
                break;

            case R.id.flash_btn:
                ImageButton flash = (ImageButton) findViewById(R.id.flash_btn);
                mFlash = !mFlash;
                flash.setImageResource(mFlash ? R.drawable.flash_on : R.drawable.flash_off);

                break;

            case R.id.timer_btn:
                ImageButton timer = (ImageButton) findViewById(R.id.timer_btn);
                TextView timerCounter = (TextView) findViewById(R.id.timer_text);
                // While a countdown runs, this button cancels it and clears the delay.
                if (mIsTimerRunned) {
                    timer.setImageResource(R.drawable.timer_off);
                    mTimerCounter = 0;
                    timerCounter.setText("");
                    mIsTimerRunned = false;
                    mTimer.cancel();

                } else {
                    // Otherwise each tap adds five seconds and wraps at 15: 0 becomes 5, 10
                    // becomes 15, 15 becomes 0 with the off icon.
                    if (mTimerCounter == 15) {
                        mTimerCounter = 0;
                        timer.setImageResource(R.drawable.timer_off);
                    } else {
                        mTimerCounter += 5;
                        timer.setImageResource(R.drawable.timer_on);
                    }
                    timerCounter.setText(mTimerCounter == 0 ? "" : String.valueOf(mTimerCounter));

                }
                break;
        }
    }

    /**
     * The picked image arrives in onActivityResult under REQUEST_PICK_IMAGE; a toast is shown when
     * no app can handle ACTION_PICK.
     */
    private void openGalleryForImage() {
        final Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType(IMAGE_TYPE);
        try {
            startActivityForResult(photoPickerIntent, REQUEST_PICK_IMAGE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toasts.show(this, Toasts.State.NO_LIBRARY);
        }
    }

    /**
     * A zero delay shoots at once; otherwise the task first runs after one second and then every
     * second, so a 10 second delay runs it ten times before the shot.
     */
    private void runTimer() {
        if (mTimerCounter == 0)
            choosePictureMode();
        else {
            mIsTimerRunned = true;
            ImageButton timer = (ImageButton) findViewById(R.id.timer_btn);
            timer.setImageResource(R.drawable.timer_cancel);
            mTimer = new Timer();
            mTimer.scheduleAtFixedRate(new DecreaseCounterTask(), 1000, 1000);

        }
    }

    /**
     * Chooses between shooting from the autofocus callback and shooting directly, based on the
     * camera's current focus mode.
     */
    private void choosePictureMode() {

        Camera.Parameters camParams;

        try {
            // Fails when no camera is open, since releaseCamera nulls the field, or when the
            // camera rejects the call; the user sees an error toast and no shot is taken.
            camParams = mCameraLoader.mCameraInstance.getParameters();

        } catch (Exception e) {
            e.printStackTrace();
            Toasts.show(this, Toasts.State.ERROR_INIT_CAMERA, myHandler);
            return;

        }

        final String autoFocusModes = getAutofocusModes();
        // A substring test against the joined mode names: with "auto" as the focus mode it matches
        // "continuous-pictureauto", while "fixed" does not and shoots directly. In an autofocus
        // mode with no surface yet, nothing is taken.
        if (autoFocusModes.toLowerCase().contains(camParams.getFocusMode().toLowerCase())) {
            if (autoFocusReady) {

                try {
                    // A RuntimeException from autoFocus is only logged, so that press takes no
                    // picture.
                    mCameraLoader.mCameraInstance.autoFocus(createAutoFocusCallback());
                } catch (final RuntimeException e) {
                    e.printStackTrace();

                }
            }

        } else {
            takePicture();
        }

    }

    /**
     * The two mode names joined into one string, used only as the search text in
     * choosePictureMode.
     */
    public final String getAutofocusModes() {
        return Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE + Camera.Parameters.FOCUS_MODE_AUTO;
    }

    private Camera.AutoFocusCallback createAutoFocusCallback() {
        return new Camera.AutoFocusCallback() {

            @Override
            public void onAutoFocus(final boolean success, final Camera camera) {
                // Only a successful focus takes the picture; on failure no shot is made and the
                // user must press again.
                if (success) {
                    mCameraLoader.mCameraInstance = camera;
                    takePicture();
                } else {

                    // In continuous-picture mode, cancelAutoFocus hands focusing back to the
                    // continuous mode after a failed autofocus.
                    if (camera.getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        camera.cancelAutoFocus();
                    }
                }

            }
        };
    }

    private void switchCamera() {
        mCameraLoader.switchCamera();
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {

        autoFocusReady = true;
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {

    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {

        autoFocusReady = false;
    }

    /**
     * Reads the application label resource; the saved photo is named after it.
     */
    public static String getApplicationName(final Context context) {
        int stringId = context.getApplicationInfo().labelRes;
        return context.getString(stringId);
    }

    private void takePicture() {

        // Capture is started off the UI thread by PreparePhotoTask.
        executeTask(new PreparePhotoTask());
    }

    /**
     * Maps the EXIF orientation tag to degrees clockwise; normal, mirrored or missing tags and
     * read errors all give 0.
     */
    public static int getImageOrientation(String fileUri) {
        int orientation = 0;
        try {
            File file = new File(fileUri);
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
                default:
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return orientation;
    }

    private static class OutputPhotoUtil {
        private static final String DATE_FORMAT = "yyyyMMdd_HHmmss";

        /**
         * Every shot is written to one file in the external storage root named after the app
         * label, replacing the previous one. It runs on a background thread, so the
         * unmounted-storage toast is posted to the handler and null is returned.
         */
        private static File getMediaFile(int type, final Context context, final Handler handler) {
            if (!isExternalStorageWritable()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toasts.show(context, Toasts.State.SD_NOT_PREPARED);
                    }
                });
                return null;
            } else {
                return new File(Environment.getExternalStorageDirectory(), getApplicationName(context) + ".jpg");
            }
        }

        /**
         * Only the fully mounted state counts; a read-only mount returns false.
         */
        public static boolean isExternalStorageWritable() {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Runs on the Timer thread: it decrements the counter, posts the label refresh and, at zero,
     * stops the timer and shoots on the UI thread.
     */
    private class DecreaseCounterTask extends TimerTask {

        @Override
        public void run() {
            mTimerCounter--;
            myHandler.post(myRunnable);
            if (mTimerCounter == 0) {
                mIsTimerRunned = false;
                // Cancelling from inside its own task is allowed and stops further runs.
                mTimer.cancel();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((ImageButton) findViewById(R.id.timer_btn)).setImageResource(R.drawable.timer_off);
                        choosePictureMode();

                    }
                });
            }
        }
    }

    /**
     * Returns id only when that camera faces front, otherwise -1; with camera 0 facing back and 1
     * facing front, id 1 gives 1 and id 0 gives -1.
     */
    int getFrontCameraId(int id) {
        int cameraId = -1;
        // Search for the front facing camera with the given id
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                if (i != id) {
                    continue;
                }
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    /**
     * Applied just before takePicture: picture size, JPEG format, rotation and flash. If the
     * parameters cannot be read, the camera is returned unchanged.
     */
    private Camera setUpActiveCameraParams() {

        Camera camera = mCameraLoader.mCameraInstance;
        Camera.Parameters params;
        try {
            params = camera.getParameters();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return camera;
        }

        List<Camera.Size> actualSizes = params.getSupportedPictureSizes();
        if (actualSizes != null) {
            LinkedList<Camera.Size> pictureSizes = new LinkedList<Camera.Size>(actualSizes);
            Camera.Size pictureSize;
            try {
                // Picks the fourth largest supported size; with fewer than four sizes the index is
                // out of range and the largest is used.
                pictureSize = getBiggestSize(pictureSizes, 3);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                pictureSize = getBiggestSize(pictureSizes, 0);

            }

            params.setPictureSize(pictureSize.width, pictureSize.height);
        }

        try {
            List<Integer> supportedPictureFormats = params.getSupportedPictureFormats();
            // JPEG is set only if listed; a null format list raises a NullPointerException that is
            // caught, leaving the format as it was.
            for (Integer format : supportedPictureFormats) {
                if (format == ImageFormat.JPEG) {
                    params.setPictureFormat(ImageFormat.JPEG);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // The capture rotation follows the display orientation computed for the current camera.
        int rotation = mCameraHelper.getCameraDisplayOrientation(this, mCameraLoader.mCurrentCameraId);

        params.setRotation(rotation);
        // The flash mode is only written when the device and the current camera have a flash, since
        // unsupported modes can make setParameters fail.
        if (isFlashExists() && params.getSupportedFlashModes() != null)
            params.setFlashMode(mFlash ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF);

        try {

            // A rejected parameter set is only logged, and capture continues with the camera's
            // earlier settings.
            camera.setParameters(params);

        } catch (RuntimeException e) {
            e.printStackTrace();

        }

        return camera;
    }

    private boolean isFlashExists() {
        return getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Detects list order by comparing first and last widths and counts idx from the large end.
     * Ascending widths 640, 1280, 1920, 2560, 3264 with idx 3 give index 5-1-3=1, i.e. 1280; a
     * descending list uses get(3). Throws when idx is not below the size.
     */
    private Camera.Size getBiggestSize(final LinkedList<Camera.Size> pictureSizes, int idx)
        throws IndexOutOfBoundsException {
        return (pictureSizes.getLast().width > pictureSizes.get(0).width) ? pictureSizes
            .get(pictureSizes.size() - 1 - idx) : pictureSizes.get(idx);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware camera key acts as the shutter, with the same guard against a running
        // countdown.
        if (keyCode == KeyEvent.KEYCODE_CAMERA && !mIsTimerRunned) {
            runTimer();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class CameraLoader {
        private Camera mCameraInstance;
        /**
         * One-shot flag: when set, the next onResume skips opening the camera, and the next
         * onPause clears it instead of releasing.
         */
        public boolean mTurnOffCamera = false;
        /**
         * Index of the active camera, kept across pauses so a resume reopens the same one.
         */
        private int mCurrentCameraId = 0;

        public void onResume() {
            if (!mTurnOffCamera) {
                setUpCamera(mCurrentCameraId);
            }

        }

        public void onPause() {
            if (mTurnOffCamera) {
                mTurnOffCamera = !mTurnOffCamera;
            } else {
                releaseCamera();
            }

        }

        public void switchCamera() {
            // The open camera is released before another is opened.
            releaseCamera();
            int cameraCount = mCameraHelper.getNumberOfCameras();
            if (cameraCount > 0) {
                // Cycles through cameras: with two, 0 goes to 1 and 1 back to 0. With a count of
                // zero the id stays the same and a reopen is still attempted.
                mCurrentCameraId = (mCurrentCameraId + 1) % cameraCount;
            } else {
                Toast.makeText(getApplicationContext(), "Sorry, something goes wrong", Toast.LENGTH_LONG).show();
            }
            setUpCamera(mCurrentCameraId);
        }

        /**
         * Opens and configures the camera, then hands it to GPUImage with display rotation and
         * mirror flags. It stops early when the open failed, and setUpCameraParams has then
         * already finished the activity.
         */
        private void setUpCamera(final int id) {
            setUpCameraParams(id);
            if (mCameraInstance == null)
                return;
            // Every caller passes mCurrentCameraId as id, so orientation and info refer to the
            // opened camera.
            int degrees = mCameraHelper.getCameraDisplayOrientation(CameraActivity.this, mCurrentCameraId);
            CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();

            boolean flipHorizontal = false;
            try {
                mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);

            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // The front camera's preview is mirrored horizontally.
            flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            mGPUImage.setUpCamera(mCameraInstance, degrees, flipHorizontal, getFlipVerticalFlagForDevice(cameraInfo));
        }

        /**
         * A vertical flip is requested only for the front camera on devices whose name contains
         * "9100".
         */
        private boolean getFlipVerticalFlagForDevice(CameraHelper.CameraInfo2 cameraInfo) {
            boolean contains = false;
            String[] exclusive = {
                "9100"
            };
            String deviceName = getDeviceName();
            try
            {
                for (String arg : exclusive) {
                    if (deviceName.contains(arg)) {
                        contains = true;
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            if (!contains || cameraInfo.facing != Camera.CameraInfo.CAMERA_FACING_FRONT)
                return false;
            return true;
        }

        /**
         * Avoids repeating the manufacturer when the model already starts with it: manufacturer
         * "abc" with model "abc 1" gives "abc 1", with model "x1" gives "abc x1".
         */
        public String getDeviceName() {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            if (model.startsWith(manufacturer)) {
                return model;
            } else {
                return manufacturer + " " + model;
            }
        }

        /**
         * On open failure it toasts and finishes the activity. Otherwise it shows the flash button
         * only when flash modes are listed, selects auto focus when supported, and sets the
         * preview size nearest the screen.
         */
        private void setUpCameraParams(final int id) {
            mCameraInstance = getCameraInstance(id);

            CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
            mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
            if (mCameraInstance == null) {
                Toasts.show(CameraActivity.this, Toasts.State.CAMERA_NOT_INIT);
                finish();

            } else {
                Camera.Parameters parameters = mCameraInstance.getParameters();
                if (parameters.getSupportedFlashModes() == null)
                    aq().id(R.id.flash_btn).invisible();
                else
                    aq().id(R.id.flash_btn).visible();
                if ((parameters.getSupportedFocusModes() != null)
                    && (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)))
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

                // The preview size is changed only when the camera lists at least one.
                if (parameters.getSupportedPreviewSizes().size() > 0) {
                    LinkedList<Camera.Size> previewSizes = new LinkedList<Camera.Size>(
                        parameters.getSupportedPreviewSizes());
                    Camera.Size optPreviewSize = CameraUtils.getNearScreenSize(previewSizes, getWindowManager());
                    parameters.setPreviewSize(optPreviewSize.width, optPreviewSize.height);
                }
                // Written before GPUImage starts the preview in setUpCamera.
                mCameraInstance.setParameters(parameters);
            }
        }

        /**
         * Falls back to the default camera when the helper throws or returns null. Returns null
         * when that fails too, so callers must check for null.
         */
        private Camera getCameraInstance(int id) {
            Camera c = null;
            try {

                c = mCameraHelper.openCamera(id); // attempt to get a Camera instance

                if (c != null) {
                    return c;
                }
            } catch (final RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block also runs after the early return, but c is non-null then, so
                // the default camera is opened only when the helper failed or gave null.
                if (c == null) {
                    try {
                        c = Camera.open();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return c;
        }

        /**
         * Clears the preview callback before release and nulls the field, so repeat calls do
         * nothing and later getParameters calls take the error paths.
         */
        private void releaseCamera() {
            if (mCameraInstance != null) {

                try {
                    mCameraInstance.cancelAutoFocus();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }

                mCameraInstance.setPreviewCallback(null);
                mCameraInstance.release(); // release the camera for other applications
                mCameraInstance = null;
            }

        }

    }

    /**
     * Async task that takes a photo and starts saving it
     * 
     */
    public class PreparePhotoTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Created in onPreExecute and dismissed in prepareNextShot.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {

            progressDialog = new ProgressDialog(CameraActivity.this);
            progressDialog.setMessage(getString(R.string.wait));
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            // The shutter stays disabled until prepareNextShot, so captures cannot overlap.
            aq().id(R.id.take_picture_btn).enabled(false);
            progressDialog.show();

        }

        @Override
        protected Boolean doInBackground(final Void... arg0) {

            // TRUE means no capture started and onPostExecute restores the UI; FALSE means a
            // picture callback is pending and SaveImageTask restores it.
            Boolean cancel = Boolean.FALSE;
            final Camera camera = mCameraLoader.mCameraInstance;

            if (camera != null) {

                setUpActiveCameraParams();
                try {
                    // Only the JPEG callback is given; its bytes go to SaveImageTask for writing.
                    camera.takePicture(null, null, new Camera.PictureCallback() {

                        @Override
                        public void onPictureTaken(final byte[] data, final Camera camera) {
                            executeTask(new SaveImageTask(), data);
                        }
                    });
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    // doInBackground runs off the main thread, so the toast is posted through the
                    // handler.
                    myHandler.post(new Runnable() {

                        public void run() {
                            Toast.makeText(CameraActivity.this, getString(R.string.check_disk_space), Toast.LENGTH_LONG)
                                .show();
                        }

                    });
                    return Boolean.TRUE;
                }

            } else {
                cancel = Boolean.TRUE;
            }
            return cancel;
        }

        @Override
        protected void onPostExecute(final Boolean cancel) {
            if (cancel) {
                prepareNextShot();
            }

        }

        /**
         * Used by both tasks to end a shot: it sets the preview render mode, re-enables the
         * shutter and closes the progress dialog.
         */
        private void prepareNextShot() {
            final GLSurfaceView cameraSurfaceView = (GLSurfaceView) findViewById(R.id.camera_gl_surface);
            if (cameraSurfaceView != null) {
                cameraSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            }

            aq().id(R.id.take_picture_btn).enabled(true);

            if (progressDialog != null) {
                progressDialog.dismiss();
 
            }
        }

        /**
         * Returns null when the activity is finishing, storage is not mounted or the file cannot be
         * written.
         */
        private File savePhoto(final byte[] data) {
            File pictureFile = null;
            // No file is written while the activity is finishing.
            if (!isFinishing()) {
                pictureFile = OutputPhotoUtil.getMediaFile(MEDIA_TYPE_IMAGE, CameraActivity.this.getApplicationContext(), myHandler);

                if (pictureFile != null) {
                    FileOutputStream fos = null;

                    try {
                        fos = new FileOutputStream(pictureFile);
                        try {
                            fos.write(data);
                        } finally {
                            // The stream is closed even when write throws; any write or open
                            // failure yields null, and SaveImageTask then skips the scan.
                            fos.close();
                        }
                    } catch (final FileNotFoundException e) {
                        pictureFile = null;
                    } catch (final IOException e) {
                        pictureFile = null;
                    } 
                           
                }

            }

            return pictureFile;
        }

        private class SaveImageTask extends AsyncTask<byte[], Void, File> {

            @Override
            protected File doInBackground(final byte[]... data) {
                File savePhoto = savePhoto(data[0]);
                if (savePhoto != null) {
                    // When the scan completes, the content URI is posted to the main thread and
                    // passed to cropPhoto.
                    MediaScannerConnection.scanFile(CameraActivity.this, new String[] {
                        savePhoto.toString()
                    }, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(final String path, final Uri uri) {
                            myHandler.post(new Runnable() {
                                public void run() {
                                    cropPhoto(uri);
                                    System.gc();
                                }
                            });

                        }
                    });
                }
                return savePhoto;
            }

            @Override
            protected void onPostExecute(final File result) {
                super.onPostExecute(result);
                // Runs once the file write returns, without waiting for the scan callback.
                prepareNextShot();
            }
        }

    }

}
