/*
 * Shows one slice of premium animals in a grid, picked by a stored position, and reuses
 * AnimalGalleryFragment with its own layout and item clicks ignored.
 */
package com.obvafen.AnimalFace.fragments;

import android.os.Bundle;

import com.obvafen.AnimalFace.R;
import com.obvafen.AnimalFace.animal.Animals;

import java.util.ArrayList;

public class PremiumAnimalGalleryFragment extends AnimalGalleryFragment{
	public static final String TAG="PremiumAnimalGalleryFragment";
	
	/**
	 * Storing the position in the arguments lets onCreate recover it after the system rebuilds the
	 * fragment through the no-arg constructor.
	 */
	public PremiumAnimalGalleryFragment(int position){
		this.mPosition=position;
		Bundle args=new Bundle();
		args.putInt("position", position);
		setArguments(args);
	}
	/**
	 * An instance made with this constructor uses offset 0; one recreated by the system gets its
	 * offset back from its arguments.
	 */
	public PremiumAnimalGalleryFragment() {}
	/**
	 * Protected so the frames subclass can reuse it as its frame offset.
	 */
	protected int mPosition=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments()!=null) mPosition=getArguments().getInt("position");
	}
	
	@Override
	protected void onItemClickListener(Integer group, int position) {
		//do nothing
	}
	
	@Override
	public ArrayList<Integer> getObjects(boolean forceRefresh){
		return Animals.getPremiumAnimals(mPosition);
	}
	
	@Override
	protected int getListViewId(){
		return R.id.animalpack_grid;
	}
	@Override
	protected int getListLayoutId(){
		return R.layout.animalpack_grid;
	}
}
