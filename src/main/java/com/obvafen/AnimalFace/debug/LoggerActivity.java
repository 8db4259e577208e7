/*
 * Subclasses get lifecycle logging by extending it; each override passes the activity itself and
 * the step's name to the logger held by the application instance.
 */
package com.obvafen.AnimalFace.debug;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.obvafen.AnimalFace.AnimalFaceApplication;

/**
 * Base activity that writes each step of its lifecycle to the application logger.
 */
public class LoggerActivity extends FragmentActivity {

	private void logState(String state) {
		AnimalFaceApplication.getInstance().getLogger().activity(this, state);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logState("onCreate");
	}

	@Override
	protected void onStart() {
		super.onStart();
		logState("onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		logState("onResume");
	}

	@Override
	protected void onPause() {
		// Teardown steps log before calling super while startup steps log after it, so each entry
		// surrounds the framework's work in matching order.
		logState("onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		logState("onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		logState("onDestroy");
		super.onDestroy();
	}
}
