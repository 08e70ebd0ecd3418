/*
 * Tests the main menu screens against AshxServer. They check that each tile or button opens the
 * right screen with the right extras, that scanner results are looked up as report codes, that the
 * trial-item dialog and the wait fragment work, and that NetHelper tracks the server's state. The
 * static helpers idle the main looper after each click so that posted work runs before the
 * asserts. next consumes started intents one at a time, so the order of the checks must match the
 * order of the clicks.
 */
package com.velbevan.projecttestmanagement;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.dtr.zxing.activity.CaptureActivity;
import com.markmao.pulltorefresh.ui.XListViewActivity;
import com.velbevan.ServerTest;
import com.velbevan.common.CommonVariable;
import com.velbevan.engineermanager_jlt.R;
import com.velbevan.model.TrialItemInfo;
import com.velbevan.net.NetHelper;
import com.velbevan.net.NetHelper.NetState;
import com.velbevan.projecttestmanagement.fragment.*;

import java.util.*;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

public class MainMenuTest extends ServerTest {
	/**
	 * setup drives the activity through create, start and resume, so its views exist and are
	 * shown.
	 */
	static <T extends Activity> T start(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Under Robolectric, killProcess is only recorded, so the JVM keeps running and the test can
	 * check it.
	 */
	static boolean killed() {
		return ShadowProcess.wasKilled(android.os.Process.myPid());
	}

	/** Awaits an alert that is not a wait dialog. */
	static AlertDialog alert() {
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(int button) {
		alert().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The update check's reply (same version) brings no offer. */
	static void noOffer() throws Exception {
		// Gives the update-check thread time to get its reply, then delivers anything it posted; a
		// null latest dialog means no dialog at all was shown.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	static Intent next(Activity a, Class<?> c) {
		// Consumes the intent, so each call checks the next started activity; if nothing was
		// started, i is null and the test fails.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	static void codetype(Activity a, String t) {
		// The three query tiles open the same screen and differ only in the codetype extra.
		assertEquals(t, next(a, NumberQueryActivity.class).getStringExtra("codetype"));
	}

	static Intent scanRequest(Activity a) {
		// peek does not consume, so the following next() still sees the same intent; 23 is the
		// request code expected for the scanner.
		ShadowActivity.IntentForResult r = shadowOf(a).peekNextStartedActivityForResult();
		assertEquals(23, r.requestCode);
		return next(a, CaptureActivity.class);
	}

	static Intent result(String code) {
		return new Intent().putExtra("result", code);
	}

	/** Awaits the report screen a opens for code and checks its rows. */
	static void report(Activity a, String code, int row, String text) {
		// The lookup runs in the background, so the test waits until the detail screen has been
		// started.
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = next(a, TrialDetailActivity.class);
		ListView l = (ListView) Robolectric.buildActivity(TrialDetailActivity.class, i).setup().get()
				.findViewById(R.id.lvwDetail);
		// Row 0 is always the report number; which row holds a given field depends on the record,
		// e.g. row 8 or 9 for the result and row 3 for the project name.
		assertEquals("报告编号:" + code, ((TextView) l.getAdapter().getView(0, null, l)).getText().toString());
		assertEquals(text, ((TextView) l.getAdapter().getView(row, null, l)).getText().toString());
	}

	/** 确实要重新登录吗? then 确定 closes a and opens the login screen. */
	static Intent relogin(Activity a) {
		assertEquals("确实要重新登录吗?", shadowOf(alert()).getMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		return next(a, LoginActivity.class);
	}

	@Test
	public void sysMainTilesOpenTheirScreensAndExit() throws Exception {
		SysMainActivity a = start(SysMainActivity.class);
		// Runs first, so a late update dialog cannot become the latest dialog that alert() reads
		// later.
		noOffer();
		click(a, R.id.left1);
		assertEquals("还没有选择工程，先选择一个工程", ShadowToast.getTextOfLatestToast());
		next(a, ProjectSelectActivity.class);
		// Sets the current project directly instead of going through the select screen.
		CommonVariable.currentProjectId = "1";
		click(a, R.id.left1);
		next(a, ShowAllListActivity.class);
		click(a, R.id.left2);
		codetype(a, "reportcode");
		click(a, R.id.left3);
		codetype(a, "delegatecode");
		click(a, R.id.right1);
		codetype(a, "contractcode");
		click(a, R.id.right2);
		scanRequest(a);
		click(a, R.id.right3);
		next(a, ProjectSelectActivity.class);
		click(a, R.id.right4);
		next(a, ModifyPasswordActivity.class);
		click(a, R.id.right5);
		Intent login = relogin(a);
		// Clears the toast, so the assert sees only toasts from the login screen; the relogin
		// intent carries no login extras.
		ShadowToast.reset();
		Robolectric.buildActivity(LoginActivity.class, login).setup();
		assertNull("extras: no auto-login", ShadowToast.getTextOfLatestToast());
		assertFalse(killed());

		a = start(SysMainActivity.class);
		click(a, R.id.left4);
		// left4 exits: exitSystem finishes the screen and kills the process.
		assertTrue(killed() && a.isFinishing());
		// Clears the recorded kill, so the back-key check starts from false.
		ShadowProcess.reset();
		a = start(SysMainActivity.class);
		// The back key is consumed (true) and exits the same way.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(killed() && a.isFinishing());
	}

	@Test
	public void scannedCodeIsLookedUpAsReportCode() throws Exception {
		SysMainActivity s = start(SysMainActivity.class);
		click(s, R.id.right2);
		Intent req = scanRequest(s);
		// A cancelled scan starts no lookup, so no dialog appears.
		shadowOf(s).receiveResult(req, Activity.RESULT_CANCELED, null);
		assertNull("scanner closed: no lookup", ShadowDialog.getLatestDialog());

		CaptureActivity cap = Robolectric.buildActivity(CaptureActivity.class, req).setup().get();
		((EditText) cap.findViewById(android.R.id.edit)).setText("BG2014001");
		click(cap, android.R.id.button1);
		ShadowActivity sc = shadowOf(cap);
		assertTrue(cap.isFinishing());
		assertEquals(Activity.RESULT_OK, sc.getResultCode());
		// Hands the scanner's own result code and intent back to the screen that asked for them.
		shadowOf(s).receiveResult(req, sc.getResultCode(), sc.getResultIntent());
		report(s, "BG2014001", 8, "检测结论:合格");

		// An unknown code gives a not-found alert and opens no screen.
		shadowOf(s).receiveResult(req, Activity.RESULT_OK, result("XX1"));
		assertEquals("没有找到编号为XX1的试验数据", shadowOf(alert()).getMessage());
		assertNull(shadowOf(s).getNextStartedActivity());

		DataQueryActivity d = start(DataQueryActivity.class);
		d.onOptionsItemSelected(new RoboMenuItem(R.id.action_code_query));
		// DataQueryActivity shows the scanned code as a toast instead of opening a report.
		shadowOf(d).receiveResult(scanRequest(d), Activity.RESULT_OK, result("BG2014002"));
		assertEquals("BG2014002", ShadowToast.getTextOfLatestToast());
	}

	static void tap(GridView g, int i, String label) {
		// Builds the tile view for index i, checks its label, then clicks it as an item with that
		// view, position and id.
		View v = g.getAdapter().getView(i, null, g);
		assertEquals(label, ((TextView) v.findViewById(R.id.itemText)).getText().toString());
		g.performItemClick(v, i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void appMainGridTilesAndSystemMainButtons() throws Exception {
		AppMainActivity a = start(AppMainActivity.class);
		noOffer();
		GridView g = (GridView) a.findViewById(R.id.gridview);
		// Tile 7 is tapped before tile 6, because tile 6 finishes the screen; tile 8 is tapped
		// last because it kills the process.
		assertEquals(9, g.getAdapter().getCount());
		tap(g, 0, "列出所有试验");
		next(a, ShowAllListActivity.class);
		tap(g, 1, "二维码扫描");
		shadowOf(a).receiveResult(scanRequest(a), Activity.RESULT_OK, result("BG2014006"));
		report(a, "BG2014006", 3, "工程名称:滨江大道改造工程");
		tap(g, 2, "按报告号查询");
		codetype(a, "reportcode");
		tap(g, 3, "按委托号查询");
		codetype(a, "delegatecode");
		tap(g, 4, "按合同号查询");
		codetype(a, "contractcode");
		tap(g, 5, "系统设置");
		next(a, XListViewActivity.class);
		tap(g, 7, "切换工程");
		next(a, ProjectSelectActivity.class);
		tap(g, 6, "重新登录");
		relogin(a);
		tap(g, 8, "退出系统");
		assertTrue(killed());

		SystemMainActivity s = start(SystemMainActivity.class);
		click(s, R.id.btnListAll);
		next(s, ShowAllListActivity.class);
		click(s, R.id.btnScanCode);
		shadowOf(s).receiveResult(scanRequest(s), Activity.RESULT_OK, result("BG2014004"));
		report(s, "BG2014004", 9, "检测结论:不合格");
	}

	@Test
	public void trialItemListAndFragmentsShow() {
		Activity a = start(SystemMainActivity.class);
		FragmentManager fm = a.getFragmentManager();
		// The wait dialog and a list fragment are shown together; child 1 of the dialog's view
		// holds its message.
		WaitDialogFragment w = WaitDialogFragment.newInstance();
		w.show(fm, "w");
		FragmentListAll f = new FragmentListAll();
		fm.beginTransaction().add(android.R.id.content, f).commit();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(w.getDialog().isShowing());
		assertEquals("正在处理，请稍后", ((TextView) ((ViewGroup) w.getView()).getChildAt(1)).getText().toString());
		assertTrue(f.getView() instanceof ListView && f.getView().isShown());
		w.dismiss();

		// The test expects project 1 to have 3 trial items, with the one at row 1 stored in table
		// t_steel.
		CommonVariable.currentProjectId = "1";
		TrialItemList t = new TrialItemList();
		List<TrialItemInfo> got = new ArrayList<>();
		t.setonListPositiveListener(got::add);
		t.show(fm, "t");
		await(() -> t.getView() != null
				&& ((ListView) t.getView().findViewById(R.id.lvwTrials)).getAdapter() != null);
		ListView l = t.getView().findViewById(R.id.lvwTrials);
		View ok = t.getView().findViewById(R.id.btnPositive);
		assertEquals(3, l.getCount());
		ok.performClick();
		// Confirming with nothing chosen shows a toast and leaves the dialog open.
		assertEquals("没有选择试验项目", ShadowToast.getTextOfLatestToast());
		TextView row = (TextView) l.getAdapter().getView(1, null, l);
		assertEquals("钢筋拉伸", row.getText().toString());
		// Tapping a row selects it; confirming then passes that item to the listener and removes
		// the fragment.
		row.performClick();
		ok.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("t_steel", got.get(0).getTableName());
		assertFalse(t.isAdded());

		// The test expects project 3 to have no trial items: an alert appears, and its positive
		// button closes the fragment.
		CommonVariable.currentProjectId = "3";
		TrialItemList e = new TrialItemList();
		e.show(fm, "e");
		assertEquals("该工程没有试验项目", shadowOf(alert()).getMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(e.isAdded());
	}

	static void awaitNet(NetHelper n, NetState s) throws Exception {
		// Polls for up to 15 s; when it fails, the message shows the state seen last.
		long end = System.currentTimeMillis() + 15000;
		while (n.getNetState() != s) {
			assertTrue("" + n.getNetState(), System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
	}

	@Test
	public void netHelperFollowsTheServer() throws Exception {
		NetHelper n = NetHelper.getNetHelper(RuntimeEnvironment.getApplication());
		// NetHelper is a single shared Thread, and a Thread can be started only once, so an
		// earlier test may already have started it.
		if (!n.isAlive()) {
			n.start();
		}
		awaitNet(n, NetState.NetOK);
		// Stopping the server must move the state to ServerNoConnect.
		server.stop();
		awaitNet(n, NetState.ServerNoConnect);
	}
}
