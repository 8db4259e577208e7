/*
 * Shows the main toolbar for the edited photo and routes each button to a sub-screen: frames,
 * filters, the animal face picker or sharing. Frames, filters and faces first reset ShareHelper's
 * sharing state. Frames and faces also increase a billing counter for users without the matching
 * premium option. Filters and share check whether the activity's background bitmap is recycled
 * and, if so, call mergeBitmap(0) instead of opening their screen.
 */
package com.obvafen.AnimalFace.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvafen.AnimalFace.AnimalFaceActivity;
import com.obvafen.AnimalFace.BillingActivity;
import com.obvafen.AnimalFace.EditPhotoActivity;
import com.obvafen.AnimalFace.R;
import com.obvafen.AnimalFace.Source;
import com.obvafen.AnimalFace.sharing.ShareHelper;
import com.obvafen.AnimalFace.tools.GPUImageFilterTools;
import com.obvafen.AnimalFace.utils.TextUtils;

public class AnimalFaceToolsFragment extends BaseFragment implements
		View.OnClickListener {
	public static final String TAG = "tools_fragment";
	private static int mFramesCounter = 1;
	private static int mFacesCounter = 0;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Requests finalization and garbage collection each time this fragment is created; the VM may
    // treat the request only as a hint.
    System.runFinalization();
    Runtime.getRuntime().gc();
  }

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View v = inflater.inflate(R.layout.animal_face_tools, container,
				false);
    initAquery(v);
    initClickEvents();
		return v;
	}

  private void initClickEvents() {

    final Typeface typeFace = TextUtils.getTypeface(getActivity(),
        "fonts/ThirstyRoughBlackTwo.otf");

    final int[] ids = {R.id.animal_faces, R.id.frames, R.id.filters, R.id.share };
    for (final int id : ids) {
      mAquery.id(id).typeface(typeFace).clicked(this);
    }
  }

  public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frames:
      ShareHelper.resetSharing();
			showFrames();
			break;
		case R.id.filters:
      ShareHelper.resetSharing();
      showFilters();
			break;
		case R.id.animal_faces:

      ShareHelper.resetSharing();

      final EditPhotoActivity editPhotoActivity = (EditPhotoActivity)
          getActionBarActivity();

      // Five or more faces show a warning first; only pressing Ok goes on to the picker.
      if (editPhotoActivity.getFaceCounter() > 4) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
            getActionBarActivity())
            .setNeutralButton("Ok", new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showFaces();
              }
            }).setMessage("Easy tiger\u2026 Adding too many masks may crash the app.");

        dialogBuilder.show();
      } else {
        showFaces();
      }

			break;
		case R.id.share:
			showShare();
			break;
		}
	}

	private void showShare() {
    EditPhotoActivity editPhotoActivity = (EditPhotoActivity) getActivity();
    // If the background is recycled, the share screen is not opened on this click; a merge is
    // requested instead.
    if (editPhotoActivity != null
        && editPhotoActivity.mBackground.isRecycled()) {
        editPhotoActivity.mergeBitmap(0);
      } else {
      ShareFragment shareFragment = new ShareFragment();
      // The share screen is added only while this fragment is visible, so a click after it is
      // hidden is ignored.
      if (isVisible()) {
        showTopFragment(shareFragment, R.id.bottom_content_frame, true, "share_fragment");
      }
    }
	}

  private void showFilters() {
    EditPhotoActivity editPhotoActivity = (EditPhotoActivity) getActivity();
    if (editPhotoActivity != null
        && editPhotoActivity.mBackground.isRecycled()) {
      editPhotoActivity.mergeBitmap(0);
    } else {
      if (getActivity() != null) {
        FilterPreviewFragment fragment = new FilterPreviewFragment();
        // The host must implement Source and OnGpuImageFilterChosenListener: one supplies the
        // intensity tool as effect listener, the other receives chosen filters.
        fragment.setEffectChangeListener(((Source) getActivity()).
            useTool(EditPhotoActivity.Effect.INTENSITY));
        fragment.setFilterChangeListener(
            (GPUImageFilterTools.OnGpuImageFilterChosenListener) getActivity());
        showTopFragment(fragment, false, "FilterPreviewFragment");
      }
    }
  }

  public void showFrames(boolean toIncreaseCounter) {
    FrameFragment frameFragment = new FrameFragment();
    showTopFragment(frameFragment, false, "frame_fragment");

    EditPhotoActivity editPhotoActivity = (EditPhotoActivity)
        getActionBarActivity();
    // Set after showing so the frame list opens at the frame currently applied in the activity.
    frameFragment.setPosition(editPhotoActivity.getFramePosition());

    // Counted only when asked to and the user lacks premium frames; the no-argument showFrames
    // always passes true.
    if (toIncreaseCounter && BillingActivity.isPremiumFrames() == false)
      BillingActivity.increaseFramesCounter(getActionBarActivity());
  }

  public void showFrames() {
    showFrames(true);
  }

	private void showFaces() {
    Intent intent = new Intent(getActivity(), AnimalFaceActivity.class);
    // Results come back to the activity under ANIMAL_CHOOSED_REQUEST_CODE, which it must handle.
    getActionBarActivity().startActivityForResult(intent, EditPhotoActivity.ANIMAL_CHOOSED_REQUEST_CODE);

    // Counted each time the picker is opened, whether or not a face is picked.
    if (BillingActivity.isPremiumMasks() == false)
      BillingActivity.increaseMasksCounter(getActionBarActivity());
	}

  public void addAnimalFace(int resId) {
  }


}
