package com.obvafen.AnimalFace.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.obvafen.AnimalFace.ItemView;
import com.obvafen.AnimalFace.items.Item;

import java.util.ArrayList;

/**
 * List adapter over Items. Each row is the view its item makes; a recycled row is reused and
 * refilled through ItemView.
 */
public class ItemAdapter extends ArrayAdapter<Item> {

	public ItemAdapter(Context context, ArrayList<Item> items) {
		super(context, 0, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = getItem(position);
		View view = convertView != null ? convertView : item.newView(getContext());

		ItemView itemView = (ItemView) view;
		itemView.setItem(item);
		itemView.prepareView();
		return view;
	}
}
