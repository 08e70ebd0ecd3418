/*
 * Runs the app once outside the test suite. It starts AshxServer on its fixed port with the shared
 * data file, then finds the manifest's launcher activity and drives it through setup. After
 * draining the main looper, it prints the title, every visible text or hint and the latest toast.
 * It then draws the decor view into a bitmap saved as a PNG. The server is stopped in finally,
 * even when a step throws.
 */
package com.velbevan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import server.AshxServer;

/**
 * The start command of the README, not a test: starts the server stand-in, then the manifest's
 * launcher activity, prints what its screen shows and saves it as target/start-screen.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AshxServer server = AshxServer.start(AshxServer.PORT, "stubs/server/data.txt");
		try {
			Context c = RuntimeEnvironment.getApplication();
			Intent intent = new Intent(Intent.ACTION_MAIN)
					.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(c.getPackageName());
			// Takes the first launcher match; get(0) throws if the manifest declares none.
			ResolveInfo info = c.getPackageManager().queryIntentActivities(intent, 0).get(0);
			intent.setClassName(c, info.activityInfo.name);
			Activity a = Robolectric.buildActivity(
					Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent)
					.setup().get();
			// Runs the work queued on the main looper during setup, so the printout and the
			// picture show its effects.
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("== " + info.activityInfo.name + ": " + a.getTitle());
			View root = a.getWindow().getDecorView();
			print(root);
			if (ShadowToast.getTextOfLatestToast() != null) {
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			// The bitmap has the size the decor view was laid out to by setup.
			Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
					Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(b));
			// The path is relative to the working directory, and the target directory must already
			// exist.
			try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen saved: target/start-screen.png");
		} finally {
			server.stop();
		}
	}

	private static void print(View v) {
		// isShown is false when the view or any ancestor is hidden, so the whole hidden subtree is
		// skipped.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// Uses the text if there is any, otherwise the hint in brackets, otherwise "", which
			// prints nothing.
			String text = t.getText().length() > 0 ? t.getText().toString()
					: t.getHint() == null ? "" : "[" + t.getHint() + "]";
			if (!text.isEmpty()) {
				System.out.println(v.getClass().getSimpleName() + ": " + text);
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
