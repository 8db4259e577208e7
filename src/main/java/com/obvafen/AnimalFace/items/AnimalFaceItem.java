package com.obvafen.AnimalFace.items;

import android.content.Context;
import android.view.View;

import com.obvafen.AnimalFace.views.AnimalFaceItemView;

/**
 * An animal face (or premium frame) shown by its drawable resource id.
 */
public class AnimalFaceItem extends Item {
	private final int mDrawableId;

	public AnimalFaceItem(int drawableId) {
		mDrawableId = drawableId;
	}

	public int getDrawableId() {
		return mDrawableId;
	}

	@Override
	public View newView(Context context) {
		return new AnimalFaceItemView(context);
	}
}
