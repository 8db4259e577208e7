/*
 * Shows the same premium grid, but lists premium frame resource ids, using the inherited position
 * as the offset.
 */
package com.obvafen.AnimalFace.fragments;

import java.util.ArrayList;

public class PremiumFramesGalleryFragment extends PremiumAnimalGalleryFragment{
	
	@Override
	public ArrayList<Integer> getObjects(boolean forceRefresh) {
		return FrameFragment.getPremiumFrames(mPosition);
	}
	public PremiumFramesGalleryFragment() {
		super();
	}
	public PremiumFramesGalleryFragment(int position) {
		super(position);
	}

}
