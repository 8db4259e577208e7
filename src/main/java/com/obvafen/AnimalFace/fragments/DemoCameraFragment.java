/*
 * Hosts the camera preview inside the app's own layout and drives capture. `newInstance` stores
 * the front-camera choice in the arguments, and `onCreate` installs a `DemoCameraHost` that reads
 * that choice back. The host is called by the camera library and does several jobs: it caps the
 * picture width, picks a flash mode when preview parameters are set, and shows or hides the flash
 * button. After a successful autofocus it shows progress and calls `takeSimplePicture`. The flash
 * mode it chooses sits in an outer field, and `takeSimplePicture` applies that mode only when
 * `setFlashEnable(true)` was called.
 */
package com.obvafen.AnimalFace.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.obvafen.AnimalFace.AdvancedCameraActivity;
import com.obvafen.AnimalFace.R;
import com.obvafen.AnimalFace.camera.commonsware.cwac.camera.CameraFragment;
import com.obvafen.AnimalFace.camera.commonsware.cwac.camera.CameraHost;
import com.obvafen.AnimalFace.camera.commonsware.cwac.camera.CameraUtils;
import com.obvafen.AnimalFace.camera.commonsware.cwac.camera.PictureTransaction;
import com.obvafen.AnimalFace.camera.commonsware.cwac.camera.SimpleCameraHost;

import java.util.Collections;
import java.util.List;

/**
 * <b>File:</b> com.obvafen.AnimalFace.fragments.DemoCameraFragment.java
 */
public class DemoCameraFragment extends CameraFragment {

    public static final String TAG = "camera_preview_fragment";
    /**
     * Key under which `newInstance` stores the front-camera flag; `useFrontFacingCamera` reads it
     * back from the arguments.
     */
    private static final String KEY_USE_FFC = "com.commonsware.cwac.camera.demo.USE_FFC";
    private MenuItem singleShotItem = null;
    private boolean singleShotProcessing = false;
    private long lastFaceToast = 0L;
    private boolean isFlashMode = false;
    /**
     * Filled by `adjustPreviewParameters` with the best supported match among red-eye, auto and
     * on. It is null when the camera supports none of them.
     */
    String flashMode = null;

    /**
     * The flag goes into the arguments bundle so the fragment can read it later, after
     * construction.
     */
    public static DemoCameraFragment newInstance(boolean useFFC) {
        DemoCameraFragment f = new DemoCameraFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_USE_FFC, useFFC);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setHasOptionsMenu(true);
        // The full-bleed preview option is passed to the builder. The host is set here in
        // `onCreate`, so it exists before the view is built.
        SimpleCameraHost.Builder builder = new SimpleCameraHost.Builder(new DemoCameraHost(getActivity()));
        setHost(builder.useFullBleedPreview(true).build());
    }

    /**
     * The camera view made by the parent is nested inside `R.layout.f_preview`, in its
     * `R.id.camera` group. The inflated layout, not the bare camera view, is what gets returned.
     */
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Get the standard camera fragment view
        View cameraView =
                super.onCreateView(inflater, container, savedInstanceState);

        // Inflate our demo camera fragment view
        View results =
                inflater.inflate(R.layout.f_preview, container, false);

        // Add the camera fragment view to the ViewGroup with id "camera"
        ViewGroup preview = (ViewGroup) results.findViewById(R.id.camera);
        preview.addView(cameraView);

        return (results);
    }

    public void setFlashEnable(boolean fEnable) {
        isFlashMode = fEnable;
    }

    public boolean isFlashEnabled() {
        return isFlashMode;
    }

    boolean isSingleShotProcessing() {
        return singleShotProcessing;
    }

    /**
     * The cast throws `ClassCastException` if the host activity does not implement `Contract`.
     */
    Contract getContract() {
        return ((Contract) getActivity());
    }

    /**
     * Marks single-shot processing only when a single-shot menu item exists and is checked. It
     * then asks for a byte array rather than a bitmap. A flash mode is set on the transaction only
     * if flash is enabled and `flashMode` was set.
     */
    public void takeSimplePicture() {
        if (singleShotItem != null && singleShotItem.isChecked()) {
            singleShotProcessing = true;
        }

        PictureTransaction xact = new PictureTransaction(getCameraHost());

        xact.needBitmap(false);
        xact.needByteArray(true);
        if (isFlashMode) {
            xact.flashMode(flashMode);
        }
        takePicture(xact);
    }

    /**
     * Does nothing once the fragment is detached, because `getActivity()` then returns null.
     */
    public void takePictureButtonEnabled(boolean enabled){
        AdvancedCameraActivity activity = (AdvancedCameraActivity)getActivity();
        if (activity != null){
            AQuery aq = activity.aq();
            aq.id(R.id.take_picture_btn).enabled(enabled);
        }
    }

    interface Contract {
        boolean isSingleShotMode();

        void setSingleShotMode(boolean mode);
    }

    class DemoCameraHost extends SimpleCameraHost {

        boolean supportsFaces = false;

        public DemoCameraHost(Context _ctxt) {
            super(_ctxt);
        }

        /**
         * Returns false when the fragment was created without arguments, so the back camera is the
         * default.
         */
        @Override
        public boolean useFrontFacingCamera() {
            if (getArguments() == null) {
                return (false);
            }

            return (getArguments().getBoolean(KEY_USE_FFC));
        }

        @Override
        public boolean useSingleShotMode() {
            // There is no single-shot mode until a menu item exists.
            if (singleShotItem == null) {
                return (false);
            }

            return (singleShotItem.isChecked());
        }

        @Override
        public void saveImage(PictureTransaction xact, byte[] image) {
            // In single-shot mode the processing flag is cleared and the image is not passed on to
            // the parent for saving.
            if (useSingleShotMode()) {
                singleShotProcessing = false;
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            } else {
                super.saveImage(xact, image);
            }
        }

        @Override
        public void autoFocusAvailable() {
            // `supportsFaces` is reset to false in `adjustPreviewParameters`, and only a true
            // value starts face detection here.
            if (supportsFaces) {
                startFaceDetection();
            }
        }

        @Override
        public void autoFocusUnavailable() {
            stopFaceDetection();
        }

        @Override
        public void onCameraSuccess() {
        }

        @Override
        public void onCameraFail(CameraHost.FailureReason reason) {
            // The parent runs first. The UI changes below are skipped when the fragment is already
            // detached. Otherwise the timer icon is reset, a message is shown and the activity is
            // closed.
            super.onCameraFail(reason);

            if (getActivity() != null) {
                ((AdvancedCameraActivity) getActivity())
                        .aq()
                        .id(R.id.timer_btn)
                        .image(R.drawable.timer_off);
                Toast.makeText(getActivity(),
                        "Sorry, but you cannot use the camera now! Please try again.",
                        Toast.LENGTH_LONG).show();
                getActivity().finish();
            }
        }

        @Override
        public Camera.Parameters adjustPictureParameters(PictureTransaction xact, Camera.Parameters parameters) {
            // The width cap applies only when the current picture size is wider than 3000 px.
            // Otherwise the parent's adjustment is used unchanged.
            final List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
            Camera.Size current = parameters.getPictureSize();

            // Pick the first supported size narrower than 3000 px
            if (current.width > 3000) {
                // Reversing puts the largest size first, so the loop picks the largest size under
                // 3000. For widths [640, 1280, 3264, 4000], the last is wider than the first, so
                // the list becomes [4000, 3264, 1280, 640] and 1280 is chosen. If no size is under
                // 3000, control falls through to the parent.
                if (minFromFirst(sizes))
                    Collections.reverse(sizes);

                for (Camera.Size size : sizes) {
                    if (size.width < 3000) {
                        parameters.setPictureSize(size.width, size.height);
                        return parameters;
                    }
                }
            }
            return super.adjustPictureParameters(xact, parameters);
        }

        /**
         * Determine the order of the sizes
         *
         * @param list size of picture supported
         * @return true if the smallest picture size is at first position
         */
        private boolean minFromFirst(List<Camera.Size> list) throws IndexOutOfBoundsException {
            // Compares only the two ends of the list, and the list must not be empty. Reversing
            // happens in place, on the list the parameters returned.
            return list.get(list.size() - 1).width > list.get(0).width;
        }

        @Override
        public Camera.Parameters adjustPreviewParameters(Camera.Parameters parameters) {
            // Runs on each preview setup. The flash button is hidden with INVISIBLE rather than
            // GONE, so it keeps its place in the layout.
            flashMode = CameraUtils.findBestFlashModeMatch(parameters,
                    Camera.Parameters.FLASH_MODE_RED_EYE,
                    Camera.Parameters.FLASH_MODE_AUTO,
                    Camera.Parameters.FLASH_MODE_ON);
            AQuery aq;
            AdvancedCameraActivity activity = (AdvancedCameraActivity) getActivity();
            if (activity != null) {
                aq = activity.aq();
                aq.id(R.id.flash_btn).visibility(flashMode != null ? View.VISIBLE : View.INVISIBLE);
            }
            supportsFaces = false;
            return super.adjustPreviewParameters(parameters);
        }

        public String getFlashMode() {
            return flashMode;
        }

        public void onFaceDetection(Camera.Face[] faces,
                                    Camera camera) {
        }

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public void onAutoFocus(boolean success, Camera camera) {
            super.onAutoFocus(success, camera);
            // A successful focus starts the capture right away, with the progress indicator shown
            // first. Nothing happens once the fragment has left its activity.
            if (success) {
                AdvancedCameraActivity activity = ((AdvancedCameraActivity) DemoCameraFragment.this.getActivity());
                if (activity != null) {
                    activity.showProgress();

                    takeSimplePicture();
                }
            } else {
                // A failed focus does not capture. The take-picture button is enabled again so the
                // user can retry.
                if (DemoCameraFragment.this.getActivity() != null) {
                    Toast.makeText(DemoCameraFragment.this.getActivity().getApplicationContext(),
                            "Please try take a picture again! ", Toast.LENGTH_LONG).show();
                    DemoCameraFragment.this.getActivity().findViewById(R.id.take_picture_btn).setEnabled(true);
                }
            }
        }

        @Override
        public boolean mirrorFFC() {
            return (false);
        }
    }
}
