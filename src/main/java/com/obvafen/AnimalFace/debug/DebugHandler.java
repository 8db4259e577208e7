package com.obvafen.AnimalFace.debug;

import android.content.Context;

import com.obvafen.AnimalFace.AnimalFaceApplication;

/**
 * Uncaught-exception handler. It stores the crash report in Settings ("crash") and then passes the
 * exception on to the handler that was the default before this one was created.
 */
public class DebugHandler implements Thread.UncaughtExceptionHandler {

	private final Thread.UncaughtExceptionHandler mPreviousHandler;
	private final Context mContext;
	/**
	 * Address the reports are meant for; kept with the handler, nothing is sent from here.
	 */
	private final String mMailTo;

	public DebugHandler(Context context, String mailTo) {
		mContext = context;
		mMailTo = mailTo;
		mPreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		try {
			AnimalFaceApplication app = AnimalFaceApplication.getInstance();
			app.getSettings().saveCrash(app.getLogger().parceError(throwable));
		} finally {
			if (mPreviousHandler != null)
				mPreviousHandler.uncaughtException(thread, throwable);
		}
	}
}
