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

	/**
	 * Compares two version names part by part ("1.10" is after "1.9"). A missing part counts as 0,
	 * and of two number parts the longer is the greater.
	 */
	public static int compareVersion(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
			int c = p.length() != q.length() ? p.length() - q.length() : p.compareTo(q);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}
}
