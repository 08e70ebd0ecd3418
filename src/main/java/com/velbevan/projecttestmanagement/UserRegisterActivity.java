/*
 * Collects registration details in a form, checks them, sends them through BllUser and reports the
 * outcome in a dialog. onCreate wires the buttons and opens ProjectSelectActivity when the project
 * field is tapped. onActivityResult stores the chosen ProjectInfo in that field's tag and the zone
 * in zoneId. onBtnPositiveClick runs chkInput, compares the two passwords and builds the parameter
 * map for bll.registe; the result arrives in onCommpleted because the activity registers itself as
 * listener.
 */
package com.velbevan.projecttestmanagement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevan.bll.BllBase;
import com.velbevan.bll.BllSystemSetup;
import com.velbevan.bll.BllUser;
import com.velbevan.engineermanager_jlt.R;
import com.velbevan.model.ProjectInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UserRegisterActivity extends ActionBarActivity implements
		BllBase.OnCommpletedListener, Serializable {
	protected void onBtnPositiveClick() {
		// Validation runs first, and the listener is attached again on every submit before the
		// request is sent.
		if (chkInput()) {
			bll.setOnCommpletedListener(this);
			// A password mismatch only shows a toast and sends nothing.
			if (!edtPassword.getText().toString()
					.equals(edtPositivePassword.getText().toString()))
				Toast.makeText(this, "设置的登录密码与确认密码必须相同",
						3).show();
			else {
				Map<String, String> parms = new HashMap<String, String>();
				parms.put("password", edtPassword.getText().toString());
				parms.put("zone", zoneId);
				// Reads the id of the ProjectInfo stored as the field's tag by onActivityResult,
				// so it depends on a project having been picked.
				parms.put("projects",
						String.valueOf(((ProjectInfo) edtProject.getTag())
								.getId()));
				parms.put("mobilePhoneNO", edtPhoneNO.getText().toString());
				parms.put("name", edtName.getText().toString());
				parms.put("act", "r");

				bll.registe(parms);
			}
		}
	}

	@Override
	public void onCommpleted(Message msg) {

		// The "data" string is "true" on success; any other value is shown to the user as the
		// error text.
		String str = msg.getData().getString("data");
		AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle("提示");
		if (!str.equals("true")) {
			b.setPositiveButton("确定", null);
			b.setMessage(str).create().show();
		} else {
			// On success the OK button's listener does nothing, so pressing it only closes the
			// dialog.
			b.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			b.setMessage("恭喜您！注册成功！请等待管理单位审核后开通！");
			// 只有在设置中要求保存登录信息的情况下才保存登录信息
			if (new BllSystemSetup(this).getSetup("savelogininfo")
					.equals("true")) {// 先写入登录信息
				bll.addUser(edtName.getText().toString(), edtPassword.getText()
						.toString());
			}

			AlertDialog dialog = b.create();

			try {
				// The dialog is shown only while the activity is not finishing, because the result
				// can arrive after the user has left. Any failure while showing is logged instead
				// of being thrown.
				if (!this.isFinishing())
				// show dialog
				{
					dialog.show();
				} else
					Log.d("ccc", "UserRegisterActivity.this is finished!");
			} catch (Exception exception) {
				Log.d("ccc", exception.getMessage());
			}
		}
	}

	/**
	 * Each row of lineMain is cast to a LinearLayout with a label at index 0 and an input at index
	 * 1, and rows whose second child is not an EditText are skipped. The first empty EditText
	 * stops the scan with a toast built from its label; for example, label "姓名" gives "姓名不能为空". If
	 * the label can't be read as a TextView, the generic message is kept.
	 */
	protected boolean chkInput() {
		boolean flag = true;
		for (int i = 0; i < lineMain.getChildCount(); i++) {
			LinearLayout line = (LinearLayout) lineMain.getChildAt(i);
			if (line.getChildAt(1) instanceof EditText) {
				EditText edt = ((EditText) line.getChildAt(1));
				if (edt.getText().toString().equals("")) {
					String msg = "还有空白输入框";
					try {
						msg = String.format("%s不能为空", ((TextView) line
								.getChildAt(0)).getText());
					}catch (Exception e){
					}

					Toast.makeText(this, msg, 2).show();
					return false;
				}
			}
		}
		return flag;
	}

	private LinearLayout lineMain;
	private EditText edtPhoneNO;
	private EditText edtProject;
	private TextView tvwRegiste;
	private TextView tvwChangePwd;
	private Button btnPositive;
	private Button btnCancel;
	protected EditText edtPassword;
	private EditText edtPositivePassword;
	protected EditText edtName;
	protected BllUser bll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_register);
		bll = new BllUser(this);
		bll.getUserInfo();
		btnPositive = (Button) findViewById(R.id.btnPositive);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		edtPassword = (EditText) findViewById(R.id.edtPassword);
		edtPositivePassword = (EditText) findViewById(R.id.edtPositivePassword);
		edtPhoneNO = (EditText) findViewById(R.id.edtPhoneNO);
		edtProject = (EditText) findViewById(R.id.edtProject);
		lineMain = (LinearLayout) findViewById(R.id.lineMain);

		edtName = (EditText) findViewById(R.id.edtName);
		btnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnPositiveClick();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		edtProject.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				/* 指定intent要启动的类 */
				intent.setClass(UserRegisterActivity.this,
						ProjectSelectActivity.class);
				Bundle b = new Bundle();
				// Passes "flag" false to the project picker. Request code 0 is not checked in
				// onActivityResult.
				b.putBoolean("flag", false);
				intent.putExtras(b);
				startActivityForResult(intent, 0);
			}
		});
	}

	private String zoneId;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent resultIntent) {
		// Any returned Intent is accepted whatever the codes; a null Intent leaves the previous
		// choice in place. The int "zone" becomes its decimal string, so 5 becomes "5".
		if (resultIntent != null) {
			Bundle data = resultIntent.getExtras();
			ProjectInfo p = (ProjectInfo) data.getSerializable("data");
			edtProject.setText(p.getName());
			edtProject.setTag(p);
			zoneId = String.valueOf(data.getInt("zone"));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.user_register, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed without any action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
