/*
 * Tests ProjectSelectActivity: the zone dialog, keyword search with paging, and what tapping a
 * project returns. open builds the screen and, if a user is given, logs in through BllUser and
 * waits until its wait dialog is cleared. The zone and search steps then read the latest alert
 * dialog and the XListView's adapter. The adapter counts include a footer row at the last
 * position, whose first child is shown when another page can load. Tapping a project always
 * finishes the screen with a result; only when the flag extra is absent does it also set the
 * current project and show a toast.
 */
package com.velbevan.projecttestmanagement;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.markmao.pulltorefresh.widget.XListView;
import com.velbevan.ServerTest;
import com.velbevan.bll.BllUser;
import com.velbevan.common.CommonVariable;
import com.velbevan.engineermanager_jlt.R;
import com.velbevan.model.ProjectInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProjectSelectTest extends ServerTest {
	private ProjectSelectActivity a;
	private XListView lv;

	private void open(Intent i, String user) {
		a = Robolectric.buildActivity(ProjectSelectActivity.class, i).setup().get();
		lv = (XListView) a.findViewById(R.id.mListView);
		// A null user skips login. The login runs in the background, and getWaitDialog becomes
		// null once it has finished.
		if (user != null) {
			BllUser u = new BllUser(a);
			u.login(user, "123456");
			await(() -> u.getWaitDialog() == null);
		}
	}

	private static AlertDialog dlg() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps the zone field and returns the zone dialog's radio group once it shows. */
	private RadioGroup zones() {
		a.findViewById(R.id.edtZone).performClick();
		// Waits for a shown dialog that is not the progress dialog, since the zone list loads from
		// the server first.
		await(() -> dlg() != null && !(dlg() instanceof ProgressDialog) && dlg().isShowing());
		// The zone dialog's custom view is the RadioGroup, one child per zone.
		return (RadioGroup) shadowOf(dlg()).getView();
	}

	private void ok() {
		dlg().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void pick(int i) {
		zones().getChildAt(i).performClick();
		ok();
	}

	private ListAdapter search(String kw, int count) {
		((EditText) a.findViewById(R.id.edtKeyword)).setText(kw);
		a.findViewById(R.id.btnSearch).performClick();
		// Waits until the adapter count, footer included, equals count, e.g. 6 for 5 projects plus
		// the footer.
		await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
		return lv.getAdapter();
	}

	/** Searches for a keyword that matches nothing. */
	private void noMatch() {
		ShadowToast.reset();
		((EditText) a.findViewById(R.id.edtKeyword)).setText("无此工程");
		a.findViewById(R.id.btnSearch).performClick();
		await(() -> "没有找到数据".equals(ShadowToast.getTextOfLatestToast()));
	}

	private String name(ListAdapter ad, int i) {
		return ((ProjectInfo) ad.getItem(i)).getName();
	}

	private ViewGroup footer(ListAdapter ad) {
		// The footer is the last position. Its child 0 has visibility 0 (VISIBLE) while another
		// page can load, and 8 (GONE) after the last page.
		return (ViewGroup) ad.getView(ad.getCount() - 1, null, lv);
	}

	private ProjectInfo tap(ListAdapter ad, int i) {
		ShadowToast.reset();
		ad.getView(i, null, lv).performClick();
		assertTrue(a.isFinishing());
		Intent r = shadowOf(a).getResultIntent();
		// Both taps here come after picking the first zone, and the result carries zone 1; -1
		// would mean the extra is missing.
		assertEquals(1, r.getIntExtra("zone", -1));
		return (ProjectInfo) r.getSerializableExtra("data");
	}

	@Test
	public void zoneDialogPagingAndTapSwitchesProject() {
		open(null, "admin");
		RadioGroup g = zones();
		assertEquals(3, g.getChildCount());
		assertEquals("城区", ((TextView) g.getChildAt(0)).getText().toString());
		ShadowToast.reset();
		// OK with no zone chosen shows a toast and leaves the dialog open.
		ok();
		assertEquals("没有选择", ShadowToast.getTextOfLatestToast());
		assertTrue(dlg().isShowing());
		AlertDialog d = dlg();
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancel closes the dialog, so its decor view is no longer attached.
		assertFalse("取消 closes it", d.getWindow().getDecorView().isAttachedToWindow());
		g = zones();
		g.getChildAt(0).performClick();
		ok();
		assertFalse(dlg().isShowing());
		assertEquals("城区", ((EditText) a.findViewById(R.id.edtZone)).getText().toString());

		ListAdapter ad = search("", 6);
		assertEquals("城北污水处理厂", name(ad, 0));
		assertEquals(0, footer(ad).getChildAt(0).getVisibility());
		// Clicking the visible footer loads the next page and appends to the same list: 5 rows +
		// footer becomes 7 rows + footer = 8.
		footer(ad).performClick();
		await(() -> ad.getCount() == 8);
		assertEquals("城南安置小区", name(ad, 4));
		assertEquals("体育中心", name(ad, 5));
		assertEquals("火车站广场", name(ad, 6));
		assertEquals(8, footer(ad).getChildAt(0).getVisibility());

		// Position 6 is the seventh project, with id 7.
		ProjectInfo p = tap(ad, 6);
		assertEquals(7, p.getId());
		assertEquals("火车站广场", p.getName());
		// Without a flag extra, the tap sets the current project and shows a toast.
		assertEquals("7", CommonVariable.currentProjectId);
		assertEquals("火车站广场", CommonVariable.currentProjectName);
		assertEquals("选择工程为火车站广场", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noZoneNoMatchAndFlagFalse() throws Exception {
		open(new Intent().putExtra("flag", false), null);
		a.findViewById(R.id.btnSearch).performClick();
		// Searching before a zone is chosen shows a toast and starts no request, so no dialog
		// appears.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("必须先选择区域", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		assertEquals(3, zones().getChildCount());
		pick(0);
		noMatch();

		ListAdapter ad = search("楼", 3);
		assertEquals("第一中学教学楼", name(ad, 0));
		assertEquals("人民医院门诊楼", name(ad, 1));
		assertEquals(8, footer(ad).getChildAt(0).getVisibility());
		// after a last page, a new search can load more again
		ListAdapter all = search("", 6);
		// A fresh search resets paging, so the footer is shown again after a last page.
		assertEquals(0, footer(all).getChildAt(0).getVisibility());
		noMatch();
		assertEquals("no rows stay, only the footer", 1, lv.getCount());
		all = search("", 6);
		// Row 3 is the project with id 4. With flag false, the tap only returns the result: no
		// current project is set and no toast appears.
		assertEquals(4, tap(all, 3).getId());
		assertNull(CommonVariable.currentProjectId);
		assertNull(CommonVariable.currentProjectName);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void switchListsOnlyTheUsersZonesAndProjects() {
		open(null, null);
		a.findViewById(R.id.edtZone).performClick();
		await(() -> dlg() != null && !(dlg() instanceof ProgressDialog));
		// Without a login, tapping the zone field shows a login prompt instead of the zones.
		assertEquals("请先登录", shadowOf(dlg()).getMessage().toString());

		open(null, "li");
		RadioGroup g = zones();
		// User li sees 2 zones, and its first zone holds a single project, so the first page is
		// also the last.
		assertEquals(2, g.getChildCount());
		assertEquals("开发区", ((TextView) g.getChildAt(1)).getText().toString());
		pick(0);
		ListAdapter ad = search("", 2);
		assertEquals("滨江大道改造工程", name(ad, 0));
		assertEquals(8, footer(ad).getChildAt(0).getVisibility());
	}
}
