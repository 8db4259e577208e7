package com.obvafen.AnimalFace.crop;

import com.obvafen.AnimalFace.BaseFragmentActivity;

/**
 * Subclass of {@link BaseFragmentActivity} which prevents search from being
 * initiated from within the activity.
 */
public class NoSearchActivity extends BaseFragmentActivity {
    /**
     * Returning false reports that no search was started, so no search UI appears.
     */
    @Override
	public boolean onSearchRequested() {
        // Called when the user tries to initiate a search from within this
        // activity.
        return false;
    }
}
