/*
 * Drives the trial-record screens in Robolectric: the expandable project tree of
 * ShowAllListActivity and DataQueryActivity, number lookup in NumberQueryActivity with its
 * ItemSelectActivity picker, and the key:value rows of TrialDetailActivity. Robolectric only
 * queues started intents, so next() takes the intent a screen sent and start() builds the target
 * activity from it. tree() and texts() flatten a list into one joined string, so each screen state
 * is checked with one assertEquals. The chosen project lives in static CommonVariable fields,
 * which project1() sets.
 */
package com.velbevan.projecttestmanagement;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.Spannable;
import android.view.View;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velbevan.ServerTest;
import com.velbevan.common.CommonVariable;
import com.velbevan.common.SerializeFactory;
import com.velbevan.engineermanager_jlt.R;
import com.velbevan.model.KeyValuePair;
import com.zhy.tree.bean.Node;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class TrialTest extends ServerTest {
	/**
	 * P1 is the name project1() gives project "1"; NO_P is the no-project message, checked both as
	 * alert text and as toast text.
	 */
	static final String P1 = "城北污水处理厂", NO_P = "还没有设置要查询的工程，请点击切换工程进行设置";

	@SuppressWarnings("unchecked")
	static <V extends View> V v(Activity a, int id) {
		return (V) a.findViewById(id);
	}

	static <T extends Activity> T start(Class<T> c, Intent i) {
		// setup() runs create, start, resume and visible, so the views exist before the test
		// touches them.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static Intent next(Activity a, Class<?> c) {
		// The one-element array lets the lambda keep the intent it polled; getNextStartedActivity
		// removes it from the queue, so each start is read once.
		Intent[] i = new Intent[1];
		await(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(c.getName(), i[0].getComponent().getClassName());
		return i[0];
	}

	static AlertDialog alert(String msg) {
		// ProgressDialog is a subclass of AlertDialog, so without the instanceof check a wait
		// dialog still showing would be taken for the result alert.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(msg, String.valueOf(shadowOf(d).getMessage()));
		return d;
	}

	static String tree(ListView lv) {
		StringBuilder b = new StringBuilder();
		// Joins the names of the rows the adapter shows now, so shut children are left out; rows
		// A, B, C give "A,B,C" with no trailing comma.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			b.append(((Node) lv.getAdapter().getItem(i)).getName()).append(i + 1 < lv.getAdapter().getCount() ? "," : "");
		return b.toString();
	}

	static void tap(ListView lv, int p) {
		// Clicks position p with a null view and id p; in these tests a tap on a parent row opens
		// or shuts its children.
		lv.performItemClick(null, p, p);
	}

	static List<TextView> rows(Intent i) {
		ListView lv = v(start(TrialDetailActivity.class, i), R.id.lvwDetail);
		List<TextView> r = new ArrayList<>();
		for (int k = 0; k < lv.getAdapter().getCount(); k++)
			r.add((TextView) lv.getAdapter().getView(k, null, lv));
		return r;
	}

	static String texts(Intent i) {
		StringBuilder b = new StringBuilder();
		for (TextView t : rows(i))
			b.append(t.getText()).append(';');
		return b.toString();
	}

	static void project1() {
		CommonVariable.currentProjectId = "1";
		CommonVariable.currentProjectName = P1;
	}

	@Test
	public void trialTreeOpensLevelsAndRecordDetail() {
		SysMainActivity m = start(SysMainActivity.class, null);
		// Without a project the first tile shows a toast and opens the project picker instead of
		// the list.
		m.findViewById(R.id.left1).performClick();
		assertEquals("还没有选择工程，先选择一个工程", ShadowToast.getTextOfLatestToast());
		next(m, ProjectSelectActivity.class);
		ShowAllListActivity err = start(ShowAllListActivity.class, null);
		alert(NO_P).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(err::isFinishing);

		project1();
		m.findViewById(R.id.left1).performClick();
		ShowAllListActivity a = start(ShowAllListActivity.class, next(m, ShowAllListActivity.class));
		ListView lv = v(a, R.id.lvwList);
		await(() -> lv.getAdapter() != null);
		assertEquals(P1, tree(lv));
		// Tap 0 opens the root's three trial types; tap 2 opens 钢筋拉伸's two reports and a second
		// tap 2 shuts them.
		tap(lv, 0);
		assertEquals(P1 + ",混凝土抗压,钢筋拉伸,水泥", tree(lv));
		tap(lv, 2);
		assertEquals(P1 + ",混凝土抗压,钢筋拉伸,BG2014003,BG2014004,水泥", tree(lv));
		tap(lv, 2);
		assertEquals(P1 + ",混凝土抗压,钢筋拉伸,水泥", tree(lv));
		// Tap 3 opens 水泥, whose first report then sits at row 4 and opens the detail screen.
		tap(lv, 3);
		tap(lv, 4);
		assertEquals("报告编号:BG2014005;委托编号:WT2014005;合同单号:HT2014005;工程名称:" + P1
				+ ";试验项目:水泥;品种:P.O 42.5;安定性:合格;初凝时间:185min;终凝时间:245min;检测结论:合格;",
				texts(next(a, TrialDetailActivity.class)));
	}

	@Test
	public void numberQueryByCodeTypeWithTrialPicker() {
		ShadowToast.reset();
		start(ItemSelectActivity.class, null);
		await(() -> NO_P.equals(ShadowToast.getTextOfLatestToast()));

		project1();
		SysMainActivity m = start(SysMainActivity.class, null);
		int[] tiles = { R.id.left2, R.id.left3, R.id.right1 };
		String[] labels = { "报告编号", "委托编号", "合同单号" };
		NumberQueryActivity q = null;
		for (int k = 0; k < 3; k++) {
			m.findViewById(tiles[k]).performClick();
			q = start(NumberQueryActivity.class, next(m, NumberQueryActivity.class));
			assertEquals(labels[k], ((TextView) q.findViewById(R.id.tvwNumberType)).getText().toString());
			assertEquals("请输入" + labels[k], ((EditText) q.findViewById(R.id.edtNumber)).getHint().toString());
		}
		q = start(NumberQueryActivity.class, new Intent().putExtra("codetype", "delegatecode"));
		EditText project = v(q, R.id.edtProject), trial = v(q, R.id.edtTrial),
				number = v(q, R.id.edtNumber);
		assertEquals(P1, project.getText().toString());
		project.performClick();
		// The project field opens the picker for a result, with request code 12.
		IntentForResult pr = shadowOf(q).getNextStartedActivityForResult();
		assertEquals(ProjectSelectActivity.class.getName(), pr.intent.getComponent().getClassName());
		assertEquals(12, pr.requestCode);

		q.findViewById(R.id.btnPositive).performClick();
		assertEquals("必须选择试验", ShadowToast.getTextOfLatestToast());
		trial.performClick();
		IntentForResult ir = shadowOf(q).getNextStartedActivityForResult();
		ItemSelectActivity s = start(ItemSelectActivity.class, ir.intent);
		ListView lv = v(s, R.id.lvwTrials);
		await(() -> lv.getAdapter() != null);
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("混凝土抗压", ((TextView) lv.getAdapter().getView(0, null, lv)).getText().toString());
		lv.getAdapter().getView(1, null, lv).performClick();
		assertTrue(s.isFinishing());
		Intent res = shadowOf(s).getResultIntent();
		assertEquals("钢筋拉伸", res.getStringExtra("name"));
		assertEquals("t_steel", res.getStringExtra("table"));
		// The result is handed back by hand; clearing the started queue afterwards keeps earlier
		// starts from reaching the assertNull and next() below.
		shadowOf(q).receiveResult(ir.intent, 0, res);
		shadowOf(q).clearNextStartedActivities();
		assertEquals("钢筋拉伸", trial.getText().toString());

		q.findViewById(R.id.btnPositive).performClick();
		assertEquals("必须输入编号", ShadowToast.getTextOfLatestToast());
		number.setText("WT2014001");// another table's record
		q.findViewById(R.id.btnPositive).performClick();
		// The test expects the lookup to miss, although WT2014001 exists in another trial's table.
		alert("没有找到编号为WT2014001的试验数据");
		assertNull(shadowOf(q).getNextStartedActivity());
		number.setText("WT2014004");
		q.findViewById(R.id.btnPositive).performClick();
		assertEquals("报告编号:BG2014004;委托编号:WT2014004;合同单号:HT2014004;工程名称:" + P1
				+ ";试验项目:钢筋拉伸;牌号:HRB335;直径:16mm;屈服强度:310MPa;抗拉强度:455MPa;检测结论:不合格;",
				texts(next(q, TrialDetailActivity.class)));
	}

	@Test
	public void detailRowsColourOnlyTheKey() {
		// The value 20:30 holds a colon of its own: a span ending at the last colon would end at
		// 5, not at the key length 2, and fail.
		List<KeyValuePair> l = Arrays.asList(new KeyValuePair("温度", "20:30"), new KeyValuePair("检测结论", "合格"));
		List<TextView> r = rows(new Intent().putExtra("data", new SerializeFactory<>(l)));
		assertEquals(2, r.size());
		for (int k = 0; k < 2; k++) {
			Spannable s = (Spannable) r.get(k).getText();
			assertEquals(l.get(k).getKey() + ":" + l.get(k).getValue(), s.toString());
			ForegroundColorSpan[] sp = s.getSpans(0, s.length(), ForegroundColorSpan.class);
			assertEquals(1, sp.length);
			// Opaque black, covering only the key, from 0 to its length.
			assertEquals(0xff000000, sp[0].getForegroundColor());
			assertEquals(0, s.getSpanStart(sp[0]));
			assertEquals(l.get(k).getKey().length(), s.getSpanEnd(sp[0]));
		}
	}

	@Test
	public void dataQueryListAndSampleTree() {
		project1();
		DataQueryActivity d = start(DataQueryActivity.class, null);
		d.onOptionsItemSelected(new RoboMenuItem(R.id.action_list));
		ListView lv = v(d, R.id.lvw);
		await(() -> lv.getAdapter() != null);
		assertEquals(P1, tree(lv));
		tap(lv, 0);
		assertEquals(P1 + ",混凝土抗压,钢筋拉伸,水泥", tree(lv));

		ListView t = v(start(TreeActivity.class, null), R.id.lvw);
		assertEquals("abc,333", tree(t));
		// Tap 1 (333) goes first; opening abc first would push 333 to a later position.
		tap(t, 1);
		tap(t, 0);
		assertEquals("abc,aaaaaaa,cccccccc,333,1111111111,222222222222", tree(t));
	}
}
