/*
 * Shows two seek bars that edit the photo activity's contrast and exposure and report changes
 * through a ValueChangeListener. On creation it records the activity's current values and sets the
 * bars to them. Releasing a bar sends its progress as changeMain or changeMinor. Cancel or back
 * resends the recorded values to undo the edits, done keeps them, and both switch back to a new
 * AnimalFaceEditorFragment, which becomes the back listener.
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

public class AdjustFragment extends BaseFragment implements
    View.OnClickListener, SeekBar.OnSeekBarChangeListener,
    OnBackPressedListener {
  public static final String TAG = "adjust_fragmet";
  private ValueChangeListener mChangesListener;

  /**
   * Values captured when the view is built and used by doBack to restore; the (int) cast drops any
   * fraction, so a contrast of 37.8 is kept as 37.
   */
  private int mSeek1Value;
  private int mSeek2Value;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ((EditPhotoActivity) getActionBarActivity()).setOnBackPressedListener(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    final View root = inflater.inflate(R.layout.adjust, container, false);
    initAquery(root);
    setOnClickListener();
    return root;
  }

  private void setOnClickListener() {
    final Typeface typeface = TextUtils.getTypeface(getActivity(),
        "fonts/Raleway_SemiBold.otf");

    mAquery.id(R.id.contrast_lbl).typeface(typeface);
    mAquery.id(R.id.exposure_lbl).typeface(typeface);

    mAquery.id(R.id.cancel).clicked(this);
    mAquery.id(R.id.done).clicked(this);

    mAquery.id(R.id.seek1).getSeekBar().setOnSeekBarChangeListener(this);
    mAquery.id(R.id.seek2).getSeekBar().setOnSeekBarChangeListener(this);
    // set seek bar values from the current values
    EditPhotoActivity editPhotoActivity = (EditPhotoActivity)
        getActionBarActivity();
    mSeek1Value = (int) editPhotoActivity.getContrast();
    mSeek2Value = (int) editPhotoActivity.getExposure();

    mAquery.id(R.id.seek1).getSeekBar().setProgress(mSeek1Value);
    mAquery.id(R.id.seek2).getSeekBar().setProgress(mSeek2Value);
  }

  public void onClick(View v) {
    // With no listener set, neither button does anything.
    if (mChangesListener != null) {
      switch (v.getId()) {
        case R.id.cancel:
          doBack();
          break;
        case R.id.done:
          returnToPrevious();
          break;
      }
    }
  }

  public void setChangesListener(ValueChangeListener changesListener) {
    mChangesListener = changesListener;
  }

  public void onProgressChanged(SeekBar seek, int arg1, boolean arg2) {
  }

  public void onStartTrackingTouch(SeekBar arg0) {
  }

  public void onStopTrackingTouch(SeekBar seekBar) {

    // Changes are sent only when the finger lifts, giving one update per drag instead of one per
    // progress step.
    switch (seekBar.getId()) {
      case R.id.seek1:
        mChangesListener.changeMain(seekBar.getProgress());
        break;
      case R.id.seek2:
        mChangesListener.changeMinor(seekBar.getProgress());
        break;
    }

  }

  @Override
  public void doBack() {
    // reset state
    if (mChangesListener != null) {
      // Resends the values captured at open time, undoing any changes sent while dragging.
      mChangesListener.changeMain(mSeek1Value);
      mChangesListener.changeMinor(mSeek2Value);
    }
    returnToPrevious();
  }

  private void returnToPrevious() {
    // back to the editor fragment
    AnimalFaceEditorFragment editorFragment = new AnimalFaceEditorFragment();
    EditPhotoActivity activity = (EditPhotoActivity) getActivity();
    // The new editor fragment is registered as back listener before the swap so back presses reach
    // it and not this fragment.
    activity.setOnBackPressedListener(editorFragment);
    activity.replaceTopFragment(editorFragment, false,
        AnimalFaceEditorFragment.TAG);
  }
}
