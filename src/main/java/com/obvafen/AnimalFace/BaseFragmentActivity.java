/*
 * Base activity giving subclasses an AQuery helper, a main-thread Handler, fragment replacement in
 * the content frame, parallel AsyncTask execution and a check for an installed store package. aq()
 * stays null until a subclass calls initAquery.
 */
package com.obvafen.AnimalFace;

import android.annotation.TargetApi;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.obvafen.AnimalFace.debug.LoggerActivity;
import com.obvafen.AnimalFace.fragments.BaseFragment;

import java.util.List;

public class BaseFragmentActivity extends LoggerActivity {
	private AQuery mAquery;
	/**
	 * Created with the activity on the main thread, so runnables posted to it run on the UI
	 * thread, as the camera countdown relies on.
	 */
	protected Handler myHandler = new Handler();
	
	public AQuery aq() {
		return mAquery;
	}

	 protected AQuery initAquery(BaseFragmentActivity activity) {
	    if (mAquery == null) {
	      mAquery = new AQuery(activity);
	    }

	    return mAquery;
	  }

	  public final void replaceTopFragment(FragmentTransaction tr, Fragment fragment,
	                                       boolean addToBackStack, String key) {
	    try {
	      tr.replace(R.id.content_frame, fragment, key);
	      // The back stack entry uses the same key as the fragment tag, so both can be looked up
	      // by one name.
	      if (addToBackStack) {
	        tr.addToBackStack(key);
	      }
	      tr.commit();
	    } catch (IllegalStateException ex) {
	      // the transaction can't be committed in this state; ignored
	    }
	  }

	  public final void replaceTopFragment(BaseFragment fragment, boolean addToBackStack, String key) {
	    FragmentManager fm = getSupportFragmentManager();
	    FragmentTransaction tr = fm.beginTransaction();
	    replaceTopFragment(tr, fragment, addToBackStack, key);
	  }

	  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	  public static <T> void executeTask(AsyncTask<T, ?, ?> task, T...params) {
	    // From Honeycomb on, plain execute() runs tasks one after another, so the thread pool
	    // executor is named to let them overlap.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	    } else {
	      task.execute(params);
	    }
	  }

	  public boolean isBillingAvailable() {
		  List<ApplicationInfo> packages = null;
		  try { 
			  packages = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		  } catch (NullPointerException e) {
			  e.printStackTrace();
			  return false; 
		  }
		  boolean res = false;
		  // Scans the installed applications for the store package by exact name and stops at the
		  // first match; a NullPointerException from the package manager yields false.
		  for (ApplicationInfo packageInfo : packages) {
			  if (packageInfo.packageName != null && 
					  packageInfo.packageName.equals("com.android.vending")) {
				  res = true;
				  break;
			  }
		  }
		  
		  return res;
		
	}
}
