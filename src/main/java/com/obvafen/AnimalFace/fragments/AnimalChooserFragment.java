/*
 * Lists the animals of one group and returns the chosen one to the calling activity as a result.
 * The group index comes from the arguments under ANIMAL_GROUP_KEY and stays 0 without arguments.
 * Positions below PREMIUM_ANIMALS_ID for the group are free; the rest need premium masks or open
 * BillingActivity.
 */
package com.obvafen.AnimalFace.fragments;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import com.obvafen.AnimalFace.BillingActivity;
import com.obvafen.AnimalFace.EditPhotoActivity;
import com.obvafen.AnimalFace.animal.Animals;

import java.util.ArrayList;

public class AnimalChooserFragment extends AnimalGalleryFragment {
	public static final String TAG = "AnimalGalleryFragment", 
			ANIMAL_KEY = "animal_image";
	private int mGroupId = 0;

  @Override
  public ArrayList<Integer> getObjects(boolean fromWeb) {
    if(getArguments() != null) {
      mGroupId = getArguments().getInt(ANIMAL_GROUP_KEY);
    }

    return Animals.getAnimalsByGroupId(mGroupId);
  }

  @Override
  protected void onItemClickListener(Integer groupId, int position) {

    // With PREMIUM_ANIMALS_ID[mGroupId] = 3, positions 0 to 2 open without premium and position 3
    // onward goes to billing.
    if (BillingActivity.isPremiumMasks() ||
        Animals.PREMIUM_ANIMALS_ID[mGroupId] > position) {
        startMainActivity(groupId);
      } else {
        // start billing activity
        Intent intent = new Intent(getActivity(), BillingActivity.class);
        intent.putExtra("buy_code", "masks from gallery");
        startActivity(intent);
      }
  }

	private void startMainActivity(Integer groupId) {
		// Set the activity result to RESULT_OK
		Intent intent = new Intent(getActionBarActivity(), EditPhotoActivity.class);
		// The clicked item's value is returned under ANIMAL_KEY, and finishing delivers it to
		// whoever started the host activity.
		intent.putExtra(ANIMAL_KEY, groupId.intValue());
		getActionBarActivity().setResult(Activity.RESULT_OK, intent);

		// Finish the host activity
		getActionBarActivity().finish();
	}

  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;
    switch (item.getItemId()) {
      case android.R.id.home:
        // Up pops the fragment back stack at once, returning to the group grid instead of leaving
        // the activity.
        getFragmentManager().popBackStackImmediate();
        result = true;
        break;
      default:
        result = super.onOptionsItemSelected(item);
        break;
    }

    return result;
  }
}
