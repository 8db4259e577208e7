package com.obvafen.AnimalFace.items;

import android.content.Context;
import android.view.View;

/**
 * One entry of an ItemAdapter list. Each kind of item makes the view that shows it; that view
 * implements ItemView.
 */
public abstract class Item {

	/**
	 * Creates a new, empty view for items of this kind. The adapter fills it through
	 * ItemView.setItem and ItemView.prepareView.
	 */
	public abstract View newView(Context context);
}
