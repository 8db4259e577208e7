/*
 * Application subclass that keeps a static reference to itself, installs a crash handler on start,
 * and lazily builds a shared Logger and Settings.
 */
package com.obvafen.AnimalFace;

import android.app.Application;
import android.util.DisplayMetrics;

import com.obvafen.AnimalFace.debug.DebugHandler;
import com.obvafen.AnimalFace.debug.Logger;
import com.obvafen.AnimalFace.debug.Settings;

public class AnimalFaceApplication extends Application {

	 private Settings mSettings;
	 private DisplayMetrics mDisplayMetrics;
	 private static AnimalFaceApplication instance;
	 private Logger mLogger;
	 
	    @Override
	    public void onCreate() {
	        super.onCreate();
	    	instance = this;
	        mDisplayMetrics = getResources().getDisplayMetrics();
	        // Threads without their own handler send uncaught exceptions to DebugHandler, set up
	        // with this context and a report address.
	        Thread.setDefaultUncaughtExceptionHandler(new DebugHandler(this, 
	        		"crash-reports@mail.example"));
	    }
	    
	    public static AnimalFaceApplication getInstance() {
		    if (instance == null) {
		      return instance = new AnimalFaceApplication();
		    } else {
		      return instance;
		    }
		  }
	 
	    public Logger getLogger() {
		    if (mLogger == null) {
		      // Built and initialised on the first call; later calls return the same logger.
		      mLogger = Logger.newInstance(instance, false);
		      mLogger.init();
		    }
		    
		    return mLogger;
		  }
	    
	    public final Settings getSettings() {
	        if (mSettings == null) {
	            mSettings = new Settings(this);
	        }

	        return mSettings;
	    }
}
