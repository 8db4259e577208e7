/*
 * Shows a strip of frame thumbnails for the photo being edited in EditPhotoActivity, and lets the
 * user pick a frame, invert it and fade it before keeping or dropping the change. Tapping an item
 * does one of three things: it opens the billing screen for a locked frame, inverts the frame if
 * the item is already selected, or asks the activity to load the new frame. The seek bar writes
 * transparency to the activity while the user drags. Done copies position, transparency and
 * inversion into static fields that outlive the fragment. Cancel or back reloads the saved frame
 * through Picasso and reapplies those fields, and both paths then swap in the tools fragment.
 */
package com.obvafen.AnimalFace.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.devsmart.android.ui.HorizontalListView;
import com.obvafen.AnimalFace.BillingActivity;
import com.obvafen.AnimalFace.EditPhotoActivity;
import com.obvafen.AnimalFace.OnBackPressedListener;
import com.obvafen.AnimalFace.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

public class FrameFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, OnBackPressedListener {
	public static final String TAG="frame_fragment";
	/**
	 * This is an index, not a resource id: positions at or above it (the frame_2_ entries) are
	 * locked unless BillingActivity.isPremiumFrames() is true.
	 */
	private static final int PREMIUM_FRAME_ID=20;
	/**
	 * sPreviousPosition is the committed frame index and starts at 0, so a Cancel with nothing
	 * committed restores the first frame. sItemWidth keeps the first non-zero width seen in
	 * getView.
	 */
	private static int sPreviousPosition=0, sItemWidth=0;
	/**
	 * Shared by all instances and set from outside through setPosition; -1 means no frame has been
	 * picked. It also decides which list item shows the invert button.
	 */
	public static int mLatestPosition=-1;
	/**
	 * Frames are loaded through Picasso resized to a 640 by 640 square.
	 */
	public static final int FRAME_SIZE=640;
	private static float sPreviousTransparency=1f;
	private static boolean sPreviousInverse=false;
	private static int sPreviousResId = 0;
	
	/**
	 * Indexed by list position: a click at position i loads FRAME_IDS[i], so the order must match
	 * the adapter's R.array.thumb_frames thumbnails.
	 */
	public static final int [] FRAME_IDS= new int []{R.drawable.frame_01,R.drawable.frame_02,R.drawable.frame_03,R.drawable.frame_04,
		 R.drawable.frame_05,R.drawable.frame_06,R.drawable.frame_07,R.drawable.frame_08,R.drawable.frame_09,R.drawable.frame_10,
		 R.drawable.frame_11,R.drawable.frame_12,R.drawable.frame_13,R.drawable.frame_14,R.drawable.frame_15,R.drawable.frame_16,
		 R.drawable.frame_17,R.drawable.frame_18,R.drawable.frame_19,R.drawable.frame_20, R.drawable.frame_2_01, R.drawable.frame_2_02, R.drawable.frame_2_03, R.drawable.frame_2_04, R.drawable.frame_2_05, R.drawable.frame_2_06, R.drawable.frame_2_07, R.drawable.frame_2_08, R.drawable.frame_2_09, R.drawable.frame_2_10, R.drawable.frame_2_11, R.drawable.frame_2_12, R.drawable.frame_2_13, R.drawable.frame_2_14, R.drawable.frame_2_15, R.drawable.frame_2_16};
	
	private static final int[] FRAME_THUMBNAIL_IDS=new int[]
			{R.drawable.frame_01, R.drawable.thumb_2, R.drawable.thumb_3, R.drawable.thumb_4, R.drawable.thumb_5,R.drawable.thumb_6,R.drawable.thumb_7,R.drawable.thumb_8,R.drawable.thumb_9,R.drawable.thumb_10,R.drawable.thumb_11,R.drawable.thumb_12,R.drawable.thumb_13,R.drawable.thumb_14,R.drawable.thumb_15,R.drawable.thumb_16,R.drawable.thumb_17,R.drawable.thumb_18,R.drawable.thumb_19,R.drawable.thumb_20, R.drawable.thumb_2_01, R.drawable.thumb_2_02, R.drawable.thumb_2_03, R.drawable.thumb_2_04, R.drawable.thumb_2_05, R.drawable.thumb_2_06, R.drawable.thumb_2_07, R.drawable.thumb_2_08, R.drawable.thumb_2_09, R.drawable.thumb_2_10, R.drawable.thumb_2_11, R.drawable.thumb_2_12, R.drawable.thumb_2_13, R.drawable.thumb_2_14, R.drawable.thumb_2_15, R.drawable.thumb_2_16};
	
	private int mLatestResId=0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((EditPhotoActivity)getActivity()).setOnBackPressedListener(FrameFragment.this);
		View v=inflater.inflate(R.layout.frame, container, false);
		// Binds mAquery to the new view; initClickEvents and initList look up their views through
		// it, so it must run first.
		initAquery(v);
		
		initClickEvents();
		initList();
		
		return v;
	}
	private void initList() {
		FramesAdapter adapter=new FramesAdapter();
		mAquery.id(R.id.list).adapter(adapter).itemClicked(adapter);
		EditPhotoActivity act=(EditPhotoActivity) getActionBarActivity();
		// Maps the activity's 0..1 transparency onto the seek bar, truncating: 0.755 becomes 75.
		mAquery.id(R.id.intensity).getSeekBar().setProgress((int)(act.getFrameTransparancy()*100));
	}
	
	private void initClickEvents() {
		int []ids={R.id.cancel, R.id.done};
		for(int id:ids)
			mAquery.id(id).clicked(this);
		mAquery.id(R.id.intensity).getSeekBar().setOnSeekBarChangeListener(FrameFragment.this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cancel:
			doBack();
			break;
		case R.id.done:
		    sPreviousPosition = mLatestPosition;
		    EditPhotoActivity act=(EditPhotoActivity) getActionBarActivity();
		    sPreviousTransparency = act.getFrameTransparancy();
		    sPreviousInverse = act.isFrameInverted();
		    // Done does not reload the bitmap; it only records the current settings on the
		    // activity together with the frame's resource id.
		    act.setFrameSettings(sPreviousPosition, sPreviousTransparency, sPreviousInverse, FRAME_IDS[sPreviousPosition]);
			returnToPrevious();
			break;
		}
	}

	/**
	 * Shared by the restorePreviousFrame and invert retries. After five retries it is reset and then
	 * incremented, so it ends at 1.
	 */
	private int loadFrameTries=0;
	/**
	 * Picasso keeps targets only weakly and the tools bar shown on Cancel runs a GC, so the
	 * pending restore is held here until it arrives.
	 */
	private static Target sRestoreTarget;
	/**
	 * Starts an asynchronous reload of the committed frame and applies the saved settings when it
	 * arrives. latestPosition is the preview position at the moment of Cancel. The activity is
	 * captured up front because the callback usually runs after the fragment has been replaced.
	 */
	private void restorePreviousFrame(final int latestPosition) {
		final EditPhotoActivity act=(EditPhotoActivity) getActionBarActivity();
		if(isAdded()){
		Picasso.with(getActivity()).load(FRAME_IDS[sPreviousPosition]).resize(FRAME_SIZE, FRAME_SIZE).into(sRestoreTarget = new Target() {
			
			@Override
			public void onPrepareLoad(Drawable arg0) {
				
			}
			
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom arg1) {
				// Releases the static hold once the load has completed, so the target can be
				// collected.
				sRestoreTarget = null;
				// The load usually finishes after Cancel has detached the fragment, so the
				// activity's resources are used.
				if(!act.isFinishing()){
					
					Drawable drawable = new BitmapDrawable(act.getResources(), bitmap);
					setFrame(drawable);
					
				}
			}

			private void setFrame(Drawable d) {
				act.setFrame(d);
				act.setFrameTransparancy(sPreviousTransparency);
				if(sPreviousInverse)
					act.invertFrameColor(d);

				act.setFrameSettings(sPreviousPosition, sPreviousTransparency, sPreviousInverse, FRAME_IDS[sPreviousPosition]);
				
				// Rolls the preview position back to the committed one, which also moves the
				// invert button.
				mLatestPosition=sPreviousPosition;
				// The frame just set is removed again when a preview position existed at Cancel
				// time and act.hasFrame() returns false.
				if(latestPosition!=-1 && !act.hasFrame())
					act.removeFrame();
			}
			
			@Override
			public void onBitmapFailed(Drawable arg0) {
				sRestoreTarget = null;
				// Each failure re-issues the whole load.
				if(loadFrameTries<5){
					restorePreviousFrame(latestPosition);
				}
				else
					loadFrameTries=0;
				loadFrameTries++;
			}
		});
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		((HorizontalListView)getActionBarActivity().findViewById(R.id.list)).scrollTo(0);
	}
	
	public void setPosition(int position) {
		mLatestPosition=position;
		
	}
	
	/**
	 * Serves thumbnails from a typed array resource and handles item taps; taps on the invert
	 * button call the same inversion as a second tap on the selected item.
	 */
	private class FramesAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, View.OnClickListener{

		/**
		 * All thumbnails are decoded once, when the adapter is built, and their number sets
		 * getCount.
		 */
		private final Drawable[] mThumbFramesDrawable = getFramesDrawable(R.array.thumb_frames);
		private class ViewHolder{
			ImageView mFrame;
			ImageButton mInvertBtn;
		}
		
		private Drawable[] getFramesDrawable(int arrayRes) {
			TypedArray ta = getResources().obtainTypedArray(arrayRes);
			Drawable[] drawables = new Drawable[ta.length()];
		    for (int i = 0; i < ta.length(); i++) {
		        drawables[i] = ta.getDrawable(i);
		    }
		    // The TypedArray must be recycled after its drawables have been read.
		    ta.recycle();
		    return drawables;
		}
		
		@Override
		public int getCount() {
			return mThumbFramesDrawable.length;
		}
		public Object getItem(int position) {
			return mThumbFramesDrawable[position];
		}
		
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView==null){
				viewHolder = new ViewHolder();
				convertView=getActionBarActivity().getLayoutInflater().inflate(R.layout.frame_item, null);
				viewHolder.mFrame=(ImageView)convertView.findViewById(R.id.frame);
				viewHolder.mInvertBtn=(ImageButton) convertView.findViewById(R.id.invert_color_btn);
				convertView.setTag(viewHolder);
			}
			else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			// Only the selected item shows the invert button; every other item gets INVISIBLE so
			// that recycled views do not keep a stale button.
			if(position==mLatestPosition)
				viewHolder.mInvertBtn.setVisibility(View.VISIBLE);
			else
				viewHolder.mInvertBtn.setVisibility(View.INVISIBLE);
			
			viewHolder.mFrame.setBackgroundDrawable(mThumbFramesDrawable[position]);
			
			// Locked items are drawn at half opacity. Without premium, position 25 gives 0.5 and
			// position 3 gives 1.
			convertView.setAlpha(BillingActivity.isPremiumFrames() || position<PREMIUM_FRAME_ID ? 1f : 0.5f);
			// getWidth returns 0 before layout, so the width is retried on later calls until a
			// measured view is seen.
			if(sItemWidth==0)
				sItemWidth=convertView.getWidth();
			return convertView;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(!BillingActivity.isPremiumFrames() && position>=PREMIUM_FRAME_ID){
				Intent buyIntent = new Intent(getActivity(), BillingActivity.class);
	        	buyIntent.putExtra("buy_code", "frames from preview");
	        	// The result goes to the activity, not this fragment, under request code 150.
	        	getActionBarActivity().startActivityForResult(buyIntent, 150);
			}
			else{
				// A second tap on the selected frame toggles inversion instead of reloading it.
				if(mLatestPosition==position)
					invertFrameColor();
				else{
				mLatestPosition=position;
				EditPhotoActivity act=(EditPhotoActivity) getActionBarActivity();
				act.initFrame(FRAME_IDS[position], position);
				// Redraws the list so the invert button moves to the newly selected item.
				notifyDataSetChanged();
				}
			}
		}
		@Override
		public void onClick(View view) {
			switch(view.getId()){
			case R.id.invert_color_btn:
				invertFrameColor();
				break;
			}
			
		}
		private void invertFrameColor() {
			final EditPhotoActivity act=(EditPhotoActivity) getActionBarActivity();
			
			// Reloads the selected frame's resource and passes the bitmap to the activity, which
			// inverts it.
			Picasso.with(mActivity).load(FRAME_IDS[mLatestPosition]).resize(FRAME_SIZE, FRAME_SIZE).into(new Target() {
				@Override
				public void onPrepareLoad(Drawable arg0) {
					// onBitmapLoaded clears the flag, so the delayed check retries only when no
					// bitmap has arrived within 1000 ms. The Handler posts to the thread that
					// called onPrepareLoad.
					failed=true;
					// retry if the bitmap has not arrived within a second
					new Handler().postDelayed(new Runnable() {
						public void run() {
							if(failed){
								tryToInvert();
								// Resets the flag to false, so the timeout triggers at most one
								// retry per load.
								failed=!failed;
							}
						}
					},1000);
				}
				
				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom arg1) {
					failed=false;
					// The result is dropped if the fragment has been detached, since getResources
					// needs an attached fragment.
					if(isAdded()){
						Drawable drawable = new BitmapDrawable(getResources(), bitmap);
						act.invertFrameColor(drawable);
					}
				}
				
				@Override
				public void onBitmapFailed(Drawable arg0) {
					tryToInvert();
				}

				private void tryToInvert() {
					// Uses the same counter as restorePreviousFrame, so retries from both count toward the
					// same limit of five.
					if(loadFrameTries<5){
						invertFrameColor();
					}
					else
						loadFrameTries=0;
					loadFrameTries++;
				}
				// One flag per Target instance, so each retry's load has its own timeout state.
				boolean failed;
			});
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		EditPhotoActivity act=(EditPhotoActivity) getActionBarActivity();
	    // Progress is scaled by convertValue, so for example 40 becomes 0.4.
	    float t=convertValue(seekBar.getProgress());
	    act.setFrameTransparancy(t);
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		EditPhotoActivity act=(EditPhotoActivity) getActionBarActivity();
		float f=convertValue(seekBar.getProgress());
	    act.setFrameTransparancy(f);
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		EditPhotoActivity act=(EditPhotoActivity) getActionBarActivity();
		// This is the only seek bar callback that checks for a missing activity.
		if(act!=null)
		{	float f=convertValue(seekBar.getProgress());
		    act.setFrameTransparancy(f);}
	}
	/**
	 * A linear map from progress to a 0..1 range: 50 gives 0.5. The result is not clamped, so a
	 * progress above 100 gives a value above 1.
	 */
	public float convertValue(float value){
		//max value is 1, min value is 0;
		float max=1f, min=0f;
		float x = (value/100f)*(max-min);
		return x+min;
	}
	
	@Override
	public void doBack() {
		// The restore is started while the fragment is still attached, because
		// restorePreviousFrame does nothing once isAdded() is false; the replacement happens right
		// after.
		restorePreviousFrame(mLatestPosition);
		returnToPrevious();
	}
	
	/**
	 * Unregisters the back listener so back presses stop reaching this fragment, then replaces it
	 * with the tools fragment under the tag "tools_fragment".
	 */
	public void returnToPrevious(){
		Activity act=getActivity();
		if(act!=null){
			((EditPhotoActivity)act).setOnBackPressedListener(null);
		}
		AnimalFaceToolsFragment controlFragment=new AnimalFaceToolsFragment();
		replaceTopFragment(controlFragment,false,"tools_fragment");
	}

	/**
	 * Decodes a frame at half width and half height in ARGB_4444 to save memory, with no caching,
	 * so every call decodes again.
	 */
	public static Drawable getFrameByPosition(int position, Resources res) {
		BitmapFactory.Options o=new BitmapFactory.Options();
		o.inSampleSize=2; //If you know about size of view this is viewed in change this value
		o.inPreferredConfig=Bitmap.Config.ARGB_4444;
		Bitmap b=BitmapFactory.decodeResource(res, FRAME_IDS[position], 	o);
		return new BitmapDrawable(res, b);
	}
	
	/**
	 * offset counts into the premium frames, not pages. It returns up to six ids: 0
	 * gives indices 20..25, and 12 gives only 32..35.
	 */
	public static ArrayList<Integer> getPremiumFrames(int offset) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		// i walks the frame indices while size caps the result at six, and the loop stops at
		// whichever runs out first.
		for(int i=offset+PREMIUM_FRAME_ID, size=6; i<FRAME_IDS.length && size>0; i++, size--){
			list.add(FRAME_IDS[i]);
		}
		return list;
	}

	/**
	 * Returns every premium frame, from index 20 to the end of FRAME_IDS.
	 */
	public static ArrayList<Integer> getPremiumFrames() {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for(int i=PREMIUM_FRAME_ID; i<FRAME_IDS.length; i++){
			list.add(FRAME_IDS[i]);
		}
		return list;
	}

}
