/*
 * Checks the update offer that SysMainActivity and AppMainActivity show when the server's version
 * is newer: the dialog, a download that overwrites an old file and opens the package installer,
 * comparison of version parts as numbers, and a failed download. dataFile() gives each test its
 * own copy of the server data, with the APK file beside it.
 */
package com.velbevan.projecttestmanagement;

import static com.velbevan.projecttestmanagement.MainMenuTest.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.Uri;

import com.velbevan.ServerTest;

import java.io.*;
import java.nio.file.*;
import java.nio.file.attribute.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The server offers 1.10; the app is 1.0. */
public class UpdateTest extends ServerTest {
	/**
	 * Copied into each test's temporary folder, so a test may delete its copy without touching
	 * this file.
	 */
	static final Path APK = Paths.get("stubs/server/EngineerManager.apk");
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Override
	protected String dataFile() {
		// Writes a copy of data.txt whose version line is raised from 1.0 to 1.10 and returns its
		// path.
		try {
			Path d = tmp.getRoot().toPath();
			Files.copy(APK, d.resolve(APK.getFileName()));
			String s = new String(Files.readAllBytes(Paths.get("stubs/server/data.txt")), UTF_8);
			return Files.write(d.resolve("data.txt"), s.replace("version\t1.0", "version\t1.10").getBytes(UTF_8)).toString();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static void offer() {
		// The title and both button texts tell the update offer apart from other alerts.
		AlertDialog d = alert();
		assertEquals("软件版本更新", shadowOf(d).getTitle());
		assertEquals("下载", d.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals("以后再说", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
	}

	@Test
	public void newerVersionIsOfferedThenDownloadedOrDeclined() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// an earlier download left the file readable by its owner alone, as a phone makes it
		File f = new File(app.getFilesDir(), "EngineerManager.apk");
		// A one-byte file with owner-only permissions checks that the download overwrites it and
		// that the result becomes readable by others.
		Files.write(f.toPath(), new byte[1]);
		Files.setPosixFilePermissions(f.toPath(), PosixFilePermissions.fromString("rw-------"));
		start(SysMainActivity.class);
		offer();
		press(AlertDialog.BUTTON_POSITIVE);
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("application/vnd.android.package-archive", i.getType());
		assertEquals(Uri.fromFile(f), i.getData());
		// 40960 bytes matches the APK copy; the byte comparison below checks its content as well.
		assertEquals(40960, f.length());
		assertArrayEquals(Files.readAllBytes(APK), Files.readAllBytes(f.toPath()));
		assertTrue(Files.getPosixFilePermissions(f.toPath()).contains(PosixFilePermission.OTHERS_READ));
		// Accepting the offer must not end the app; declining it on AppMainActivity must, and must
		// finish that screen.
		assertFalse(killed());

		// Cleared so the next offer check sees AppMainActivity's own dialog, not the one already
		// shown.
		ShadowAlertDialog.reset();
		Activity a = start(AppMainActivity.class);
		offer();
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(killed() && a.isFinishing());
	}

	@Test
	public void versionPartsCompareAsNumbers() {
		Application app = RuntimeEnvironment.getApplication();
		// 1.10 is newer than 1.9, though it sorts before it as text
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
		start(SysMainActivity.class);
		offer();
		ShadowAlertDialog.reset();
		start(AppMainActivity.class);
		offer();
	}

	@Test
	public void missingFileShowsTheErrorMessage() throws Exception {
		// With the APK copy gone, the download fails with 404 and the alert names it.
		Files.delete(tmp.getRoot().toPath().resolve(APK.getFileName()));
		start(SysMainActivity.class);
		offer();
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("下载失败：网络错误404", awaitAlert());
	}
}
