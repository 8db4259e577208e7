/*
 * Hosts AnimalGalleryFragment in the content frame and offers back and upgrade buttons. The
 * upgrade button is hidden when premium masks are owned, and in onResume also when billing is
 * unavailable. Tapping it opens BillingActivity with a buy code, while back returns
 * RESULT_CANCELED to the caller.
 */
package com.obvafen.AnimalFace;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.obvafen.AnimalFace.fragments.AnimalGalleryFragment;
import com.obvafen.AnimalFace.utils.TextUtils;

public class AnimalFaceActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	@Override
	protected void onResume() {
		super.onResume();
		
		findViewById(R.id.upgrade_btn).setVisibility(BillingActivity.isPremiumMasks() ? View.INVISIBLE : View.VISIBLE);
		if (!isBillingAvailable()) {
			findViewById(R.id.upgrade_btn).setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content);
		
		// Not added to the back stack, so back leaves the activity instead of emptying the frame.
		AnimalFaceActivity.this.replaceTopFragment(
				new AnimalGalleryFragment(), false, "animal_gallery_fragment");
		// initAquery must run before aq() is used below, since aq() returns null until then.
		initAquery(this);
		 final int[] ids = {R.id.back_btn, R.id.upgrade_btn};
		    for (int id : ids) {
		      aq().id(id).typeface(TextUtils.getTypeface(this, "fonts/ThirstyRoughBlackTwo.otf")).clicked(this);
		    }
		    
		    findViewById(R.id.upgrade_btn).setVisibility(BillingActivity.isPremiumMasks() ? View.INVISIBLE : View.VISIBLE);
		    BillingActivity.initIab(this);
	  }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn: 
			setResult(RESULT_CANCELED);
		    super.onBackPressed();
			  break;
		case R.id.upgrade_btn:
			Intent intent = new Intent(this, BillingActivity.class);
			intent.putExtra("buy_code", "masks from gallery");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
}
