/*
 * Tests login, registration, the save-password and auto-login toggles, and password change,
 * through the real screens and through BllUser, BllSystemSetup and CommonVariable for what the
 * screens stored. Input checks done on the device are asserted with refused(), which requires a
 * toast and no wait dialog. Replies from the server arrive asynchronously and are awaited as alert
 * messages or as a finished screen plus the intent it started.
 */
package com.velbevan.projecttestmanagement;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.velbevan.ServerTest;
import com.velbevan.bll.BllSystemSetup;
import com.velbevan.bll.BllUser;
import com.velbevan.common.CommonVariable;
import com.velbevan.engineermanager_jlt.R;
import com.velbevan.model.ProjectInfo;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UserTest extends ServerTest {
	/**
	 * Application context, shared by the BLL objects built to read what the screens stored.
	 */
	Context ctx = RuntimeEnvironment.getApplication();

	static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Message of the latest AlertDialog, or null if none has been shown; String.valueOf turns
		// the CharSequence into text for equals.
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	static void awaitAlert(String msg) {
		try {
			// If the message never matches, await fails; the catch repeats the check as
			// assertEquals so the report shows the expected and the actual text.
			await(() -> msg.equals(alert()));
		} catch (AssertionError e) {
			assertEquals(msg, alert());
		}
	}

	static void set(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** Clicks id and asserts the toast shown and that no request (no wait dialog) started. */
	static void refused(Activity a, int id, String toast) {
		ShadowDialog.reset();
		ShadowToast.reset();
		a.findViewById(id).performClick();
		// Idling the main looper runs posted tasks, so any request that would open a wait dialog
		// has done so before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** Login form without auto-login (extras present). */
	LoginActivity form() {
		return Robolectric.buildActivity(LoginActivity.class, new Intent(ctx, LoginActivity.class)
				.putExtra("x", 1)).setup().get();
	}

	/**
	 * Returns right after the click; callers wait for the asynchronous result.
	 */
	LoginActivity login(String name, String pwd) {
		LoginActivity a = form();
		set(a, R.id.edtName, name);
		set(a, R.id.edtPassword, pwd);
		a.findViewById(R.id.btnPositive).performClick();
		return a;
	}

	static void awaitStarted(Activity a, Class<?> c) {
		// Waits for the screen to finish, then takes the intent it started; if it started none,
		// the getComponent call throws.
		await(() -> a.isFinishing());
		assertEquals(c.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	String setup(String key) {
		// Reads a stored setting as text; the toggles store "true" or "false".
		return new BllSystemSetup(ctx).getSetup(key);
	}

	@Test
	public void loginStoresUserOpensMenuAndTakesSingleProject() {
		LoginActivity a = login("zhang", "123456");
		// The account has one project, which login takes as current.
		awaitStarted(a, SysMainActivity.class);
		assertEquals("1", CommonVariable.currentProjectId);
		assertEquals("城北污水处理厂", CommonVariable.currentProjectName);
		assertEquals("zhang", new BllUser(ctx).getUserInfo().getName());
		assertEquals("123456", new BllUser(ctx).getUserInfo().getPassword());
	}

	@Test
	public void loginRejectsEmptyPasswordAndShowsServerError() {
		LoginActivity a = form();
		set(a, R.id.edtName, "zhang");
		// An empty password is refused on the device; a wrong one reaches the server, and the form
		// stays with nothing stored.
		refused(a, R.id.btnPositive, "密码不能为空");
		a = login("zhang", "bad");
		awaitAlert("姓名或密码输入有误");
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNull(new BllUser(ctx).getUserInfo());
	}

	@Test
	public void toggleSettingsPrefillAndAutoLogin() {
		new BllUser(ctx).addUser("zhang", "123456");
		LoginActivity a = form();
		assertEquals("zhang", ((TextView) a.findViewById(R.id.edtName)).getText().toString());
		assertEquals("123456", ((TextView) a.findViewById(R.id.edtPassword)).getText().toString());
		a.findViewById(R.id.lineSavePwd).performClick(); // save off -> auto off
		assertEquals("false", setup("savelogininfo"));
		assertEquals("false", setup("autologin"));
		a = form();
		assertEquals("zhang", ((TextView) a.findViewById(R.id.edtName)).getText().toString());
		// With saving off, the name is still filled but the password is not.
		assertEquals("", ((TextView) a.findViewById(R.id.edtPassword)).getText().toString());
		a.findViewById(R.id.imgSavePwd).performClick(); // save on, auto stays off
		assertEquals("true", setup("savelogininfo"));
		assertEquals("false", setup("autologin"));
		a.findViewById(R.id.imgSavePwd).performClick();
		a.findViewById(R.id.lineAutoLogin).performClick(); // auto on -> save on
		assertEquals("true", setup("savelogininfo"));
		assertEquals("true", setup("autologin"));
		a.findViewById(R.id.imgAutoLogin).performClick(); // auto off, save stays on
		assertEquals("true", setup("savelogininfo"));
		assertEquals("false", setup("autologin"));
		// Built without extras, the screen goes the auto-login way; with autologin false no wait
		// dialog appears.
		a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertNull(ShadowDialog.getLatestDialog());
		a.findViewById(R.id.imgAutoLogin).performClick();
		a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		awaitStarted(a, SysMainActivity.class);
	}

	@Test
	public void registerThroughProjectPickerThenLogIn() {
		LoginActivity l = form();
		l.findViewById(R.id.tvwRegiste).performClick();
		Intent i = shadowOf(l).getNextStartedActivity();
		UserRegisterActivity r = Robolectric.buildActivity(UserRegisterActivity.class, i).setup().get();
		assertEquals(UserRegisterActivity.class.getName(), i.getComponent().getClassName());
		refused(r, R.id.btnPositive, "用户名不能为空");
		set(r, R.id.edtName, "wang");
		set(r, R.id.edtPassword, "pw1");
		set(r, R.id.edtPositivePassword, "pw1");
		set(r, R.id.edtPhoneNO, "13800000000");
		refused(r, R.id.btnPositive, "所属工程不能为空");
		r.findViewById(R.id.edtProject).performClick();
		Intent pick = shadowOf(r).getNextStartedActivityForResult().intent;
		assertEquals(ProjectSelectActivity.class.getName(), pick.getComponent().getClassName());
		assertTrue(pick.hasExtra("flag"));
		// getBooleanExtra defaults to true here, so the check passes only if the extra really
		// holds false.
		assertFalse(pick.getBooleanExtra("flag", true));
		ProjectInfo p = new ProjectInfo();
		p.setId(2);
		p.setName("滨江大道改造工程");
		// Delivers the picker's result by hand: project id 2, zone 1.
		shadowOf(r).receiveResult(pick, 0, new Intent().putExtra("data", p).putExtra("zone", 1));
		assertEquals("滨江大道改造工程", ((TextView) r.findViewById(R.id.edtProject)).getText().toString());
		set(r, R.id.edtPositivePassword, "pw2");
		refused(r, R.id.btnPositive, "设置的登录密码与确认密码必须相同");
		set(r, R.id.edtPositivePassword, "pw1");
		r.findViewById(R.id.btnPositive).performClick();
		awaitAlert("恭喜您！注册成功！请等待管理单位审核后开通！");
		r.bll = new BllUser(r); // the finished request's thread may not have ended yet
		// The same user sent again gets the server's duplicate-name reply.
		r.findViewById(R.id.btnPositive).performClick();
		awaitAlert("用户名已存在");
		// registration stored the user; the login screen auto-logs it in
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("wang", ((TextView) a.findViewById(R.id.edtName)).getText().toString());
		awaitStarted(a, SysMainActivity.class);
		assertEquals("2", CommonVariable.currentProjectId);
	}

	@Test
	public void modifyPasswordFromMenu() {
		new BllUser(ctx).addUser("zhang", "123456");
		SysMainActivity s = Robolectric.buildActivity(SysMainActivity.class).setup().get();
		s.findViewById(R.id.right4).performClick();
		Intent i = shadowOf(s).getNextStartedActivity();
		assertEquals(ModifyPasswordActivity.class.getName(), i.getComponent().getClassName());
		ModifyPasswordActivity m = Robolectric.buildActivity(ModifyPasswordActivity.class, i).setup().get();
		set(m, R.id.edtOldPwd, "123456");
		set(m, R.id.edtNewPwd, "abc");
		refused(m, R.id.btnPositive, "输入不能为空值");
		set(m, R.id.edtPositiveNewPwd, "abd");
		refused(m, R.id.btnPositive, "两次输入的新密码必须相同");
		set(m, R.id.edtNewPwd, "123456");
		set(m, R.id.edtPositiveNewPwd, "123456");
		// Checks run in order (empty field, confirm mismatch, old equals new); only after them
		// does the server judge the old password.
		refused(m, R.id.btnPositive, "输入的旧密码与新密码相同");
		set(m, R.id.edtOldPwd, "wrong");
		m.findViewById(R.id.btnPositive).performClick();
		awaitAlert("输入的旧密码错误");
		assertFalse(m.isFinishing());
		set(m, R.id.edtOldPwd, "123456");
		set(m, R.id.edtNewPwd, "abc");
		set(m, R.id.edtPositiveNewPwd, "abc");
		ShadowToast.reset();
		m.findViewById(R.id.btnPositive).performClick();
		await(() -> m.isFinishing());
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// The stored password becomes the new one, so the old one fails at the next login.
		assertEquals("abc", new BllUser(ctx).getUserInfo().getPassword());
		login("zhang", "123456");
		awaitAlert("姓名或密码输入有误");
		awaitStarted(login("zhang", "abc"), SysMainActivity.class);
	}

	@Test
	public void registeReturnsServerReply() {
		Map<String, String> p = new HashMap<>();
		p.put("act", "r");
		p.put("name", "zhao");
		p.put("password", "x");
		p.put("zone", "1");
		p.put("projects", "1");
		p.put("mobilePhoneNO", "139");
		String ok = new BllUser(ctx).Registe(p);
		// The first call gets a reply starting with "<" that holds ">true<"; the same name again
		// gets the duplicate message.
		assertTrue(ok, ok.startsWith("<") && ok.contains(">true<"));
		String taken = new BllUser(ctx).Registe(p);
		assertTrue(taken, taken.contains("用户名已存在") && !taken.contains(">true<"));
	}
}
