package com.velbevan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;

import com.velbevan.common.CommonVariable;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import server.AshxServer;

/**
 * Base of the tests that talk to the server stand-in: a fresh server (data from
 * stubs/server/data.txt) and no current project for each test.
 */
@RunWith(AppTestRunner.class)
public abstract class ServerTest {
	protected AshxServer server;

	protected String dataFile() {
		return "stubs/server/data.txt";
	}

	@Before
	public void startServer() throws Exception {
		CommonVariable.currentProjectId = null;
		CommonVariable.currentProjectName = null;
		server = AshxServer.start(AshxServer.PORT, dataFile());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper, where the worker threads post their replies, until cond holds. */
	protected static void await(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for an alert dialog other than the wait dialog and returns its message. */
	protected static String awaitAlert() {
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return String.valueOf(shadowOf(d).getMessage());
	}
}
