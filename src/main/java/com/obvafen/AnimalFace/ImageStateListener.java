/*
 * A process-wide singleton that turns image focus changes into showing or hiding one navigator.
 * onChange reacts only to a state that differs from the last one it acted on. It does nothing
 * until a navigator is set, and states that arrive before then are not remembered.
 */
package com.obvafen.AnimalFace;

public class ImageStateListener implements OnImageFocusChangeListener {

    private static final String TAG = "ImageStateListener";
    private static ImageStateListener sInstance;
    private OnViewVisibilityListener mNavigator;
    private ImageState mLatestState;

    public static ImageStateListener getInstance() {
        return (sInstance != null) ? sInstance : (sInstance = new ImageStateListener());
    }

    @Override
    public void onChange(ImageState state) {
        if (!state.equals(mLatestState) && mNavigator != null) {
            switch (state) {
                case EMPTY: mNavigator.hide(); break;
                case SELECTED: mNavigator.show(); break;
                default: return;
            }
            mLatestState = state;
        }
    }

    public void setNavigator(OnViewVisibilityListener navigator) {
        mNavigator = navigator;
    }
}
