/*
 * Launches the app as its launcher would and checks that LoginActivity opens with the name field
 * shown, and that pressing the login button with an empty name gives only a toast: no wait dialog
 * and no next screen.
 */
package com.velbevan.projecttestmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.velbevan.ServerTest;
import com.velbevan.engineermanager_jlt.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends ServerTest {

	@Test
	public void launcherOpensLoginFormAndEmptyNameSendsNothing() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(c.getPackageName());
		// Asks the package manager for this package's MAIN/LAUNCHER activities and takes the
		// first; an empty result would throw here.
		ResolveInfo info = c.getPackageManager().queryIntentActivities(intent, 0).get(0);
		assertEquals(LoginActivity.class.getName(), info.activityInfo.name);
		intent.setClassName(c, info.activityInfo.name);
		Activity a = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		assertTrue(a.findViewById(R.id.edtName).isShown());

		ShadowToast.reset();
		a.findViewById(R.id.btnPositive).performClick();
		// The pause and the drained main looper give a stray request time to post its dialog, so
		// the null checks below cannot pass too early.
		Thread.sleep(300);
		shadowOf(a.getMainLooper()).idle();

		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		assertNull("no request, so no wait dialog", ShadowDialog.getLatestDialog());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
