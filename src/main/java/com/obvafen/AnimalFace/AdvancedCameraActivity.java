/*
 * Runs a camera screen that shows one DemoCameraFragment at a time, chosen by mCameraIndex, and
 * takes pictures after an optional countdown. Clicks reach onClick, which dispatches to the
 * handlers below; a shot goes from takePictureClicked to runTimer, which either shoots at once or
 * starts a one-second Timer. The timer task counts mTimerCounter down, mirrors it into the timer
 * label and, at zero, calls takePictureClicked again on the main thread. Gallery picks and
 * finished media scans both end in cropPhoto.
 */
package com.obvafen.AnimalFace;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obvafen.AnimalFace.fragments.DemoCameraFragment;
import com.obvafen.AnimalFace.tools.Toasts;
import com.obvafen.AnimalFace.utils.TextUtils;

import java.util.Timer;
import java.util.TimerTask;

public class AdvancedCameraActivity extends SlidingMenuActivity 
	 implements MediaScannerConnection.OnScanCompletedListener {

	private static final String STATE_CAMERA_INDEX = "selected_navigation_item";
	private ProgressDialog mProgressDialog;
	private View mTakePictureBtn;
	private Timer mTimer;
	private boolean mIsTimerRunned = false;
	private boolean mFlash = false;
	/**
	 * Holds both the chosen delay in seconds (0, 5, 10 or 15) and the remaining count while a
	 * countdown runs.
	 */
	private int mTimerCounter = 0;
	private Handler mHandler = new Handler();
	
	@Override
	protected int getLayoutId() {
		return R.layout.advanced_camera_menu;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn: 
			finish();
			break;
		case R.id.camera_flip_btn:
			switchCameraClicked();
			break;
		case R.id.take_picture_btn:
			takePictureClicked();
			break;
		case R.id.gallery_btn:
			openGalleryClicked();
			break;
		case R.id.flash_btn:
			flashClicked();
			break;
		case R.id.timer_btn:
			timerClicked();
			break;
		}
	}
	
	/**
	 * Fragments
	 */
	private DemoCameraFragment std = null;
	/**
	 * std is built with newInstance(false) and ffc with newInstance(true); switchCamera keeps only
	 * one of them non-null, and current is the one on screen.
	 */
	private DemoCameraFragment ffc = null;
	private DemoCameraFragment current = null;
	
	private boolean mHasTwoCameras = Camera.getNumberOfCameras() > 1;
	private int mCameraIndex = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTakePictureBtn = findViewById(R.id.take_picture_btn);
		
		setMenuClickListener();
		setMainClickListener();	
		
		aq().id(R.id.camera_flip_btn).visibility(mHasTwoCameras ? View.VISIBLE : View.INVISIBLE);
		
		// mCameraIndex is still 0 here, so the newInstance(false) fragment is shown first; a
		// restored index switches it in onRestoreInstanceState.
		switchCamera();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		hideProgress();
		cancelTimer();
	}
	
	public void showProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = new ProgressDialog(this);
	    mProgressDialog.setMessage("Please wait...");
	    mProgressDialog.setCancelable(true);
	    mProgressDialog.setIndeterminate(true);
	    mProgressDialog.show();
	}
	
	public void hideProgress() {
		if (mProgressDialog != null) {
        	mProgressDialog.dismiss();
        }
	}
	
	private void cancelTimer() {
		// Does nothing until a countdown has been started once; after that it also resets the
		// chosen delay to 0 and enables the shutter again.
		if (mTimer != null) {
			mIsTimerRunned = false;
			mTimerCounter = 0;
			aq().id(R.id.timer_btn).image(R.drawable.timer_off);
			aq().id(R.id.timer_text).text("");
			mTimer.cancel();
			mTakePictureBtn.setEnabled(true);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("hasCameras", mHasTwoCameras);
		if (mHasTwoCameras) {
			outState.putInt(STATE_CAMERA_INDEX, mCameraIndex);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mHasTwoCameras = savedInstanceState.getBoolean("hasCameras", false);
		if (mHasTwoCameras && savedInstanceState.containsKey(STATE_CAMERA_INDEX)) {
			mCameraIndex = savedInstanceState.getInt(STATE_CAMERA_INDEX);
			switchCamera();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// REQUEST_PICK_IMAGE comes from openGalleryClicked. An OK result crops the picked image; any
		// other result goes to super.
		case REQUEST_PICK_IMAGE:
			if (resultCode == RESULT_OK) {
				cropPhoto(data.getData());
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
			break;
		default:
			break;
		}
		
	}
	
	private void setMenuClickListener() {
		int[] ids = {R.id.facebook_btn, R.id.twitter_btn, R.id.instagram_btn, R.id.send_email};
		for (int id : ids) {
			aq().id(id).typeface(TextUtils.getTypeface(this, "fonts/Raleway_Heavy.ttf"))
			.clicked(mClickListener);
		}
	}
	
	
	private void setMainClickListener() {
		int[] clickedIds = {R.id.back_btn, R.id.camera_flip_btn, R.id.gallery_btn,
							R.id.take_picture_btn, R.id.flash_btn, R.id.timer_btn
		};
		for (int id : clickedIds) {
			aq().id(id).clicked(this);
		}
	}
	
	 private class DecreaseCounterTask extends TimerTask {
	    @Override
	    public void run() {
	    	// Runs on the Timer's own thread, so the label update is posted to myHandler. Example:
	    	// with a 5 s delay the label shows 4, 3, 2, 1 on successive ticks, and the fifth tick
	    	// reaches 0, stops the timer and takes the picture.
	    	mTimerCounter--;
	    	myHandler.post(myRunnable);
	    	if (mTimerCounter == 0) {
	    		mIsTimerRunned = false;
	    		mTimer.cancel();
	    		runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// mIsTimerRunned is already false and the counter is 0, so runTimer goes
						// straight to the immediate shot.
						takePictureClicked();
					}
				});
	    	}
	    }
	  }
	
	 final Runnable myRunnable = new Runnable() {
		public void run() {
			TextView textView = (TextView) findViewById(R.id.timer_text);
			textView.setText(mTimerCounter == 0 ? "" : 
							 String.valueOf(mTimerCounter));
		}
	};
	 
	
	private boolean timerClicked() {
		ImageButton timerButton = (ImageButton) findViewById(R.id.timer_btn);
		TextView textView = (TextView) findViewById(R.id.timer_text);
		
		if (mIsTimerRunned) {
			cancelTimer();
			return true;
		} else {
			// Each click steps the delay through 0, 5, 10, 15 and back to 0; during a countdown a
			// click cancels it instead.
			if (mTimerCounter == 15) {
				mTimerCounter = 0;
				timerButton.setImageResource(R.drawable.timer_off);
			} else {
				mTimerCounter += 5;
				timerButton.setImageResource(R.drawable.timer_on);
			}
			textView.setText(mTimerCounter == 0 ? "" : 
				 String.valueOf(mTimerCounter));
		}		
		return false;
	}
	
	
	private void flashClicked() {
		ImageButton flashButton = (ImageButton) findViewById(R.id.flash_btn);
		// The icon follows the state before the toggle: turning flash on shows flash_auto, turning
		// it off shows flash_off.
		flashButton.setImageResource(!current.isFlashEnabled() ? R.drawable.flash_auto : R.drawable.flash_off);
		current.setFlashEnable(!current.isFlashEnabled());
	}
	
	private void takePictureClicked() {
		if (!mIsTimerRunned) {
			runTimer();	
		} 
	}
	
	private void runTimer() {
	   	// A zero counter means shoot now; the shutter is disabled until onScanCompleted or
	   	// cancelTimer enables it, and isFinishing stops a shot while the activity closes.
	   	if (mTimerCounter == 0) { 
			if (!isFinishing()) { 
				mTakePictureBtn.setEnabled(false);
				if (current.isAutoFocusAvailable()) {
					current.autoFocus();
				} else {
					showProgress();
					current.takeSimplePicture();
				}
			}
		} else {
			mIsTimerRunned = true;
			((ImageButton) findViewById(R.id.timer_btn)).setImageResource(R.drawable.timer_cancel);
			mTimer = new Timer();
			mTimer.scheduleAtFixedRate(new DecreaseCounterTask(), 1 * 1000, 1 * 1000);
			mTakePictureBtn.setEnabled(false);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getPointerCount() > 1) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		// A null uri means the scan failed, so nothing is cropped, but the shutter and timer icon
		// are still reset.
		if (uri != null) {
			cropPhoto(uri);
			System.gc();
		}
		// The scan callback can arrive off the main thread, so view changes go through
		// runOnUiThread.
		runOnUiThread(new Runnable() {
			public void run() {
				mTakePictureBtn.setEnabled(true);
				aq().id(R.id.timer_btn).image(R.drawable.timer_off);
			}
		});
	}
	private void openGalleryClicked() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		try {
			startActivityForResult(photoPickerIntent, REQUEST_PICK_IMAGE);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Toasts.show(this, Toasts.State.NO_LIBRARY);
		}
		
	}
	
	private boolean switchCameraClicked() {
	    mCameraIndex = (mCameraIndex == 0) ? 1 : 0;
	    switchCamera();
	    // Say we've selected it
	    return (true);
	  }
	
	  private void switchCamera() {
	    // A fragment is built only when the target one is null, so repeated calls reuse it, while
	    // switching sides drops the other.
	    if (mCameraIndex == 0) {
	      if (std==null) {
	        ffc=null;
	        std=DemoCameraFragment.newInstance(false);
	        current=std;
	        mCameraIndex = 0;
	      }
	    }
	    else if (ffc==null) {
	      std=null;
	      ffc=DemoCameraFragment.newInstance(true);
	      current=ffc;
	      mCameraIndex = 1;
	    }
	    
	    // The replace runs on every call, even when current is unchanged; lockToLandscape(false)
	    // is deferred to a later main-thread message.
	    getSupportFragmentManager().beginTransaction().replace(R.id.camera_content, current).commit();
	    mHandler.post(new Runnable() {
	      @Override
	      public void run() {
	        current.lockToLandscape(false);
	      }
	    });
	  }
	  
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The camera key uses the shutter path only when no countdown runs and autofocus is
	    // available; otherwise the default handling gets it.
	    if (keyCode == KeyEvent.KEYCODE_CAMERA && 
	    		!mIsTimerRunned &&
	        current.isAutoFocusAvailable()) {
	      runTimer();
	      return(true);
	    }
	    
	    return(super.onKeyDown(keyCode, event));
	  }
}
