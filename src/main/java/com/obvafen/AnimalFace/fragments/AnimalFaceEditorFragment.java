/*
 * Presents the edit menu for the selected animal face, forwarding delete, adjust, flip and erase
 * to EditPhotoActivity and registering itself as that activity's back listener. Save and back
 * share doBack, which clears the selection, merges with mergeBitmap(0), drops the back listener
 * and swaps in AnimalFaceToolsFragment. Delete asks for confirmation and then leaves through
 * returnToPrevious, which does the same without resetting the selection.
 */
package com.obvafen.AnimalFace.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvafen.AnimalFace.EditPhotoActivity;
import com.obvafen.AnimalFace.OnBackPressedListener;
import com.obvafen.AnimalFace.R;
import com.obvafen.AnimalFace.utils.TextUtils;

public class AnimalFaceEditorFragment extends BaseFragment implements
    View.OnClickListener, OnBackPressedListener {
  public static final String TAG = "animal_editor_fragment";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ((EditPhotoActivity) getActivity()).setOnBackPressedListener(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    final View v = inflater.inflate(R.layout.animal_face_editor, container,
        false);
    initAquery(v);
    setOnClickListener();
    return v;
  }

  private void setOnClickListener() {
    final Typeface typeface = TextUtils.getTypeface(getActivity(),
        "fonts/ThirstyRoughBlackTwo.otf");

    // All five buttons share this font and this click handler; onClick tells them apart by view
    // id.
    final int[] menuIds = { R.id.delete, R.id.adjust, R.id.flip, R.id.eraser, R.id.save };
    for (int id : menuIds) {
      mAquery.id(id).typeface(typeface).clicked(this);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.delete:
        deleteFace();
        break;
      case R.id.adjust:
        adjustFace();
        break;
      case R.id.flip:
        flipFace();
        break;
      case R.id.eraser:
        eraseFace();
        break;
      case R.id.save:
        doBack();
        break;
    }

  }

  private void eraseFace() {
    final EditPhotoActivity activity =
        (EditPhotoActivity) getActivity();
    activity.erase();
  }

  private void flipFace() {
    final EditPhotoActivity editPhotoActivity = (EditPhotoActivity)
        getActionBarActivity();
    editPhotoActivity.flip();
  }

  private void adjustFace() {
    final EditPhotoActivity editPhotoActivity = (EditPhotoActivity)
        getActionBarActivity();
    editPhotoActivity.adjust();
  }

  private void deleteFace() {
    final EditPhotoActivity editPhotoActivity = (EditPhotoActivity)
        getActionBarActivity();
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
        editPhotoActivity)
        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // The face is deleted before returnToPrevious merges the bitmap and swaps fragments.
            editPhotoActivity.delete();
            returnToPrevious();
          }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            // Answering No only closes the dialog; the face and this menu stay.
            dialog.cancel();
          }
        }).setMessage("Are you sure you want to delete a lovely animal? ");

    dialogBuilder.show();
  }

  @Override
  public void doBack() {
    final EditPhotoActivity activity = (EditPhotoActivity)
        getActivity();
    // When detached, the activity steps are skipped and only the fragment swap below is attempted.
    if (activity != null) {
      activity.resetSelection();
      activity.mergeBitmap(0);
      activity.setOnBackPressedListener(null);
    }

    // Any exception from the swap is printed and swallowed, so a failed swap leaves this menu on
    // screen.
    try {
      AnimalFaceToolsFragment controlFragment = new AnimalFaceToolsFragment();
      replaceTopFragment(controlFragment, false, AnimalFaceToolsFragment.TAG);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void returnToPrevious() {
    final EditPhotoActivity activity =
        (EditPhotoActivity) getActivity();
    // Unlike doBack, nothing happens at all when the fragment is detached, including the swap.
    if (activity != null) {
      activity.mergeBitmap(0);
      activity.setOnBackPressedListener(null);

      AnimalFaceToolsFragment controlFragment = new AnimalFaceToolsFragment();
      replaceTopFragment(controlFragment, false, AnimalFaceToolsFragment.TAG);
    }
  }


}
