package com.obvafen.AnimalFace.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.obvafen.AnimalFace.ItemView;
import com.obvafen.AnimalFace.items.AnimalFaceItem;
import com.obvafen.AnimalFace.items.Item;

import java.io.File;

/**
 * Square grid cell for an AnimalFaceItem. It shows the PNG that RootActivity caches in the files
 * directory under the drawable's entry name when that file can be read, else the drawable itself.
 */
public class AnimalFaceItemView extends ImageView implements ItemView {
	private AnimalFaceItem mItem;

	public AnimalFaceItemView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
		setAdjustViewBounds(false);
	}

	@Override
	public void setItem(Item item) {
		mItem = (AnimalFaceItem) item;
	}

	@Override
	public void prepareView() {
		int drawableId = mItem.getDrawableId();
		String name = getResources().getResourceEntryName(drawableId);
		File cached = new File(getContext().getFilesDir(), name + ".png");

		// The cache file is created before it is written, so an empty or partial file decodes to
		// null and the drawable is used instead.
		Bitmap bitmap = cached.exists() ? BitmapFactory.decodeFile(cached.getPath()) : null;
		if (bitmap != null) {
			setImageBitmap(bitmap);
		} else {
			setImageResource(drawableId);
		}
	}

	/**
	 * Cells are as tall as they are wide.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
