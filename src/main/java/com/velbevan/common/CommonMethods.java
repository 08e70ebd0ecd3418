package com.velbevan.common;

import android.app.Activity;

public class CommonMethods {

	/**
	 * Ends the app: finishes the calling screen, then ends the process.
	 */
	public static void exitSystem(Activity activity) {
		activity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
