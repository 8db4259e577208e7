/*
 * Controls the eraser size and strength while a photo is being edited. The two seek bars start in
 * the middle. A value is sent to the `ValueChangeListener` only when the user releases a bar.
 * Cancel, Done and the back key all run `doBack`. `doBack` sets the eraser mode back to `NORMAL`,
 * stops catching the back key and puts an `AnimalFaceEditorFragment` in this fragment's place.
 */
package com.obvafen.AnimalFace.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.obvafen.AnimalFace.EditPhotoActivity;
import com.obvafen.AnimalFace.OnBackPressedListener;
import com.obvafen.AnimalFace.R;
import com.obvafen.AnimalFace.ValueChangeListener;
import com.obvafen.AnimalFace.utils.TextUtils;

/**
 * <b>File:</b> com.obvafen.AnimalFace.fragments.EraserFragment.java
 */
public class EraserFragment extends BaseFragment implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, OnBackPressedListener {

    public static final String TAG = "eraser_fragment";
    private ValueChangeListener mChangesListener;

    @Override
    public void doBack() {
        EditPhotoActivity activity = (EditPhotoActivity) getActivity();
        // The host activity must be an `EditPhotoActivity`, or the cast throws.
        activity.setEraserMode(EraserMode.NORMAL);
        activity.setOnBackPressedListener(null);
        AnimalFaceEditorFragment fragment = new AnimalFaceEditorFragment();
        // No back-stack entry is added, so the editor replaces this fragment outright. If the
        // commit throws `IllegalStateException`, the method in `BaseFragment` ignores it.
        replaceTopFragment(fragment, false, "animal_editor_fragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // `mActivity` is already set here because `onAttach` runs before `onCreate`.
        EditPhotoActivity activity = (EditPhotoActivity) getActionBarActivity();
        activity.setOnBackPressedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.eraser, container, false);
        initAquery(v);

        setOnClickListener();

        return v;
    }

    private void setOnClickListener() {
        Typeface tf = TextUtils.getTypeface(getActivity(), "fonts/Raleway_SemiBold.otf");
        mAquery.id(R.id.strength).typeface(tf);
        mAquery.id(R.id.eraser_size).typeface(tf);

        mAquery.id(R.id.seek1).getSeekBar().setOnSeekBarChangeListener(this);
        mAquery.id(R.id.seek2).getSeekBar().setOnSeekBarChangeListener(this);

        mAquery.id(R.id.cancel).clicked(this);
        mAquery.id(R.id.done).clicked(this);
        mAquery.id(R.id.undo_btn).clicked(this);
        mAquery.id(R.id.mode_btn).clicked(this);

        // Setting the progress here sends nothing to the listener, because `onProgressChanged` is
        // empty and values are sent only in `onStopTrackingTouch`.
        mAquery.id(R.id.seek1).getSeekBar().setProgress(50);
        mAquery.id(R.id.seek2).getSeekBar().setProgress(50);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                doBack();
                break;
            case R.id.done:
                doBack();
                break;
        }
    }

    /**
     * Sends the starting value 50 for both settings at once. The listener must be set before a
     * seek bar is released, because `onStopTrackingTouch` uses it without a null check.
     */
    public void setChangesListener(ValueChangeListener changesListener) {
        this.mChangesListener = changesListener;
        mChangesListener.changeMain(50);
        mChangesListener.changeMinor(50);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        float newValue;
        switch (seekBar.getId()) {
            case R.id.seek1:
                // Maps progress p to p * 0.95 + 1. A value of 0 gives 1, 50 gives 48.5, and, with
                // a max of 100, 100 gives 96.
                newValue = seekBar.getProgress() * .95f + 1;
                mChangesListener.changeMain(newValue);
                break;
            case R.id.seek2:
                newValue = seekBar.getProgress() * .95f + 1;
                mChangesListener.changeMinor(newValue);
                break;
        }
    }

    public static enum EraserMode {
        NORMAL,
        ERASER,
        DRAWER;
    }

}
