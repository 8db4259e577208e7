/*
 * Shows animal groups in a grid, one AnimalFaceItem per integer from
 * Animals.getDefaultAnimalsForGroup. Tapping a group opens an AnimalChooserFragment with the
 * tapped position as group index under ANIMAL_GROUP_KEY. If the group is premium-only and the user
 * lacks premium masks, the tap opens BillingActivity instead. Up finishes the host activity.
 */
package com.obvafen.AnimalFace.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.obvafen.AnimalFace.BillingActivity;
import com.obvafen.AnimalFace.R;
import com.obvafen.AnimalFace.animal.Animals;
import com.obvafen.AnimalFace.items.AnimalFaceItem;
import com.obvafen.AnimalFace.items.Item;

import java.util.ArrayList;

public class AnimalGalleryFragment extends AbsListFragment<Integer> {
	public static final String TAG = "animal_gallery_fragment";
	protected static final String ANIMAL_GROUP_KEY = "animal_id";

  @Override
  public ArrayList<Integer> getObjects(boolean fromWeb) {
    return Animals.getDefaultAnimalsForGroup();
  }

  @Override
  protected int getListLayoutId() {
    return R.layout.grid;
  }

  @Override
  protected int getListViewId() {
    return R.id.grid;
  }

  @Override
  protected Item getItem(Integer data) {
    return new AnimalFaceItem(data.intValue());
  }

  @Override
  protected void init(View view) {
  }

  @Override
  protected void onItemClickListener(Integer groupId, int position) {

    // A PREMIUM_ANIMALS_ID entry of 0 leaves no free positions in that group in the chooser, so
    // the whole group needs premium masks.
    if (!BillingActivity.isPremiumMasks()
        && Animals.PREMIUM_ANIMALS_ID[position] == 0) {
      // start billing activity
      Intent intent = new Intent(getActivity(), BillingActivity.class);
      intent.putExtra("buy_code", "masks from gallery");
      startActivity(intent);
    } else {
      AnimalChooserFragment fragment = new AnimalChooserFragment();
      fragment.setArguments(new Bundle());
      fragment.getArguments().putInt(ANIMAL_GROUP_KEY, position);
      // The chooser's Up handler pops the fragment back stack to return to this grid.
      showTopFragment(fragment, true, TAG);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;
    switch (item.getItemId()) {
      case android.R.id.home:
        // This grid is the first screen, so Up leaves the activity instead of popping a fragment.
        getActionBarActivity().finish();
        result = true;
        break;
      default:
        result = super.onOptionsItemSelected(item);
        break;
    }

    return result;
  }

}
