/*
 * Switches the activity's top fragment between a tools fragment and an editor fragment through
 * replaceTopFragment. show and hide do nothing when built with a null activity.
 */
package com.obvafen.AnimalFace;

import com.obvafen.AnimalFace.fragments.AnimalFaceEditorFragment;
import com.obvafen.AnimalFace.fragments.AnimalFaceToolsFragment;

public class UiNavigator implements OnViewVisibilityListener {

	private BaseFragmentActivity mActivity;

	public UiNavigator(BaseFragmentActivity activity) {
		mActivity = activity;
	}

	/**
	 * Builds a tools fragment holding the given animal face and passes false for addToBackStack.
	 */
	public static void showToolsView(
			BaseFragmentActivity activity,
			int animalface) {
		AnimalFaceToolsFragment f = new AnimalFaceToolsFragment();
		f.addAnimalFace(animalface);
		activity.replaceTopFragment(f,
				/* addToBackStack */false, "tools_fragment");

	}

	/**
	 * Only this path passes true for addToBackStack.
	 */
	@Override
	public void show() {
		if (mActivity != null) {
			AnimalFaceEditorFragment f = new AnimalFaceEditorFragment();
			mActivity.replaceTopFragment(f,
					/* addToBackStack */true, "animal_editor_fragment");
		}
	}

	@Override
	public void hide() {
		if (mActivity != null) {
			AnimalFaceToolsFragment f = new AnimalFaceToolsFragment();
			mActivity.replaceTopFragment(f, false, "tools_fragment");
		}
	}

}
