/*
 * Signs a user in, prefilling the name and, when password saving is on, the password from the
 * stored user record. The save-password and auto-login choices live in the system setup store, and
 * each toggle writes both back at once. The toggles keep auto-login on only while password saving
 * is also on. login checks the fields and sends the credentials through the inherited bll;
 * onCommpleted either shows the returned message or stores the credentials and opens the main
 * screen. With auto-login on, onCreate signs in straight away unless the activity was started with
 * extras.
 */
package com.velbevan.projecttestmanagement;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevan.bll.BllSystemSetup;
import com.velbevan.bll.BllUser;
import com.velbevan.common.CommonMethods;
import com.velbevan.engineermanager_jlt.R;
import com.velbevan.model.UserInfo;

public class LoginActivity extends UserRegisterActivity {
	// 自动登录
	private boolean isAutoLogin = false;
	// 保存密码
	private boolean isSavePwd = false;
	private ImageButton imgSavePwd;
	private ImageButton imgAutoLogin;
	private LinearLayout lineAutoLogin;
	private LinearLayout lineSavePwd;

	private TextView tvwRegiste;

	private BllSystemSetup bllSetup;

	private Button btnPositive;

	@Override
	public void onCommpleted(Message msg) {
		Bundle b = msg.getData();
		String str = b.getString("data");
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("提示");
		// The reply's "data" text is the literal "true" on success; any other text is shown in a
		// dialog as the failure reason.
		if (!str.equals("true")) {
			builder.setPositiveButton("确定", null);
			builder.setMessage(str).create().show();
			return;
		}
		// The entered name and password are stored after a successful login, and onCreate reads
		// them back next time to prefill the fields.
		bll.addUser(edtName.getText().toString(), edtPassword.getText()
				.toString());
		Intent intent = new Intent();
		intent.setClass(this, SysMainActivity.class);
		this.startActivity(intent);
		// finish takes the login screen off the back stack, so pressing back on the main screen
		// does not return here.
		finish();
	}

	@Override
	protected boolean chkInput() {
		// Rejects an empty name first, then an empty password, and shows one toast for the first
		// empty field; it returns true only when both are filled.
		boolean ret = false;
		if (edtName.getText().toString().equals("")) {
			Toast.makeText(this, "用户名不能为空", 3).show();
		} else if (edtPassword.getText().toString().equals("")) {
			Toast.makeText(this, "密码不能为空", 3).show();
		} else {
			ret = true;
		}
		return ret;
	}

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);

		// 设置背景图片
		getWindow().setBackgroundDrawableResource(R.drawable.loginbg);

		bllSetup = new BllSystemSetup(this);

		edtName = (EditText) this.findViewById(R.id.edtName);
		edtPassword = (EditText) this.findViewById(R.id.edtPassword);

		BllUser bllUser = new BllUser(this);
		UserInfo u = bllUser.getUserInfo();
		if (u != null) {
			edtName.setText(u.getName());
		}

		imgSavePwd = (ImageButton) this.findViewById(R.id.imgSavePwd);
		imgAutoLogin = (ImageButton) this.findViewById(R.id.imgAutoLogin);
		lineAutoLogin = (LinearLayout) findViewById(R.id.lineAutoLogin);
		lineSavePwd = (LinearLayout) findViewById(R.id.lineSavePwd);
		// The setup values are the strings written by saveSystemSetup, so only the exact lowercase
		// "true" turns an option on.
		if (bllSetup.getSetup("savelogininfo").equals("true")) {
			isSavePwd = true;
			if (u != null) {
				edtPassword.setText(u.getPassword());
			}
			imgSavePwd.setImageDrawable(getResources().getDrawable(
					R.drawable.quansel));
		} else {
			imgSavePwd.setImageDrawable(getResources().getDrawable(
					R.drawable.quan));
			isSavePwd = false;
		}
		if (bllSetup.getSetup("autologin").equals("true")) {
			isAutoLogin = true;
			imgAutoLogin.setImageDrawable(getResources().getDrawable(
					R.drawable.quansel));
		} else {
			isAutoLogin = false;
			imgAutoLogin.setImageDrawable(getResources().getDrawable(
					R.drawable.quan));
		}
		lineAutoLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setAutoLogin();
			}
		});
		lineSavePwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSavePwd();
			}
		});
		imgAutoLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setAutoLogin();
			}
		});
		imgSavePwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSavePwd();
			}
		});

		tvwRegiste = (TextView) findViewById(R.id.tvwRegiste);
		tvwRegiste.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, UserRegisterActivity.class);
				LoginActivity.this.startActivity(intent);
			}
		});

		btnPositive = (Button) findViewById(R.id.btnPositive);
		btnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});

		// Auto-login fires only when the intent has no extras, so a caller can open this screen
		// with any extra to stop an immediate sign-in.
		if (isAutoLogin) {
			if (getIntent().getExtras() == null) {
				login();
			}
		}
	}

	private void login() {
		if (chkInput()) {
			// The completion listener is set before each request so the reply reaches this
			// activity's onCommpleted.
			bll.setOnCommpletedListener(LoginActivity.this);
			bll.login(edtName.getText().toString(), edtPassword.getText()
					.toString());
		}
	}

	/**
	 * Turning auto-login on also turns password saving on, because an automatic login uses the
	 * password prefilled from the stored record; turning it off leaves password saving as it is.
	 */
	private void setAutoLogin() {
		if (isAutoLogin) {
			imgAutoLogin.setImageDrawable(getResources().getDrawable(
					R.drawable.quan));
			isAutoLogin = false;
		} else {
			imgAutoLogin.setImageDrawable(getResources().getDrawable(
					R.drawable.quansel));
			isAutoLogin = true;
			imgSavePwd.setImageDrawable(getResources().getDrawable(
					R.drawable.quansel));
			isSavePwd = true;
		}
		saveSystemSetup();
	}

	/**
	 * Turning password saving off also turns auto-login off, so auto-login is never on without
	 * password saving; turning it on leaves auto-login unchanged.
	 */
	private void setSavePwd() {
		if (isSavePwd) {
			imgSavePwd.setImageDrawable(getResources().getDrawable(
					R.drawable.quan));
			isSavePwd = false;
			imgAutoLogin.setImageDrawable(getResources().getDrawable(
					R.drawable.quan));
			isAutoLogin = false;
		} else {
			imgSavePwd.setImageDrawable(getResources().getDrawable(
					R.drawable.quansel));
			isSavePwd = true;
		}
		saveSystemSetup();
	}

	/**
	 * Both flags are written every time as "true" or "false", the form onCreate compares against.
	 */
	private void saveSystemSetup() {
		bllSetup.setSetup("savelogininfo", String.valueOf(isSavePwd)
				.toLowerCase());
		bllSetup.setSetup("autologin", String.valueOf(isAutoLogin)
				.toLowerCase());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back exits the whole application through CommonMethods.exitSystem; returning true for
		// every key consumes all key presses, not only back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CommonMethods.exitSystem(this);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without doing anything.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
