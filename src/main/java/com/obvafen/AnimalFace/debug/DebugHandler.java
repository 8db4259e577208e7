package com.obvafen.AnimalFace.debug;

import android.content.Context;
import android.content.Intent;

import com.obvafen.AnimalFace.AnimalFaceApplication;
import com.obvafen.AnimalFace.R;

/**
 * Uncaught-exception handler. It stores the crash report in Settings ("crash") and then passes the
 * exception on to the handler that was the default before this one was created. When it is created
 * at the next start, a stored report is offered once by e-mail.
 */
public class DebugHandler implements Thread.UncaughtExceptionHandler {

	private final Thread.UncaughtExceptionHandler mPreviousHandler;
	private final Context mContext;
	/**
	 * Address the stored report is offered to by e-mail.
	 */
	private final String mMailTo;

	public DebugHandler(Context context, String mailTo) {
		mContext = context;
		mMailTo = mailTo;
		mPreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
		offerLastCrash();
	}

	private void offerLastCrash() {
		Settings settings = AnimalFaceApplication.getInstance().getSettings();
		String crash = settings.loadCrash();
		if (crash.length() == 0)
			return;
		Intent mail = new Intent(Intent.ACTION_SEND);
		mail.setType("message/rfc822");
		mail.putExtra(Intent.EXTRA_EMAIL, new String[] { mMailTo });
		mail.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.app_name) + " crash report");
		mail.putExtra(Intent.EXTRA_TEXT, crash);
		Intent chooser = Intent.createChooser(mail, "Send crash report");
		// The application context has no task of its own.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(chooser);
		settings.deleteLastCrash();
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
