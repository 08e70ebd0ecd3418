/*
 * Changes the signed-in user's password. onCreate takes the user name from the stored user record
 * and wires the confirm button. The button validates the three fields and sends the name, old
 * password and new password through a BllUser that reports back to onCommpleted. On success the
 * new password replaces the stored one and the screen closes; otherwise the returned message is
 * shown in a dialog.
 */
package com.velbevan.projecttestmanagement;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.velbevan.bll.BllBase;
import com.velbevan.bll.BllUser;
import com.velbevan.engineermanager_jlt.R;
import com.velbevan.model.UserInfo;

public class ModifyPasswordActivity extends ActionBarActivity implements BllBase.OnCommpletedListener{
	private EditText edtOldPwd;
	private EditText edtNewPwd;
	private EditText edtPositiveNewPwd;
	private Button btnPositive;
	private Button btnCancel;
	private BllUser bll;
	private String userName;
	
	@SuppressLint("NewApi")
	private boolean checkInput() {
		// Checks in order that all three fields are filled, that the new password is typed the
		// same twice, and that it differs from the old one. The first rule that fails shows its
		// toast and returns false; for example, old "a", new "b" and confirmation "b" pass.
		boolean ret = false;
		EditText[] es = { edtOldPwd, edtNewPwd, edtPositiveNewPwd };
		for (EditText edt : es) {
			if (edt.getText().toString().isEmpty()) {
				Toast.makeText(this, "输入不能为空值", 3).show();
				return false;
			}
		}
		if (!edtNewPwd.getText().toString()
				.equals(edtPositiveNewPwd.getText().toString())) {
			Toast.makeText(this, "两次输入的新密码必须相同", 3).show();
		} else if (edtOldPwd.getText().toString()
				.equals(edtNewPwd.getText().toString())) {
			Toast.makeText(this, "输入的旧密码与新密码相同", 3).show();
		} else {
			return true;
		}
		return ret;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		
		bll = new BllUser(this);
		edtOldPwd = (EditText) findViewById(R.id.edtOldPwd);
		edtNewPwd = (EditText) findViewById(R.id.edtNewPwd);
		edtPositiveNewPwd = (EditText) findViewById(R.id.edtPositiveNewPwd);
		btnPositive = (Button) findViewById(R.id.btnPositive);
		btnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkInput()) {	
					// The request goes through a fresh BllUser whose listener is this activity;
					// the field bll is used for the stored user record and for saving the new
					// password.
					BllUser bll = new BllUser(ModifyPasswordActivity.this);
					bll.setOnCommpletedListener(ModifyPasswordActivity.this);
					bll.modifyPwd(userName, edtOldPwd.getText()
							.toString(),edtNewPwd.getText()
							.toString());
				}
			}
		});
		UserInfo user = bll.getUserInfo();
		if( user != null){
			userName = user.getName();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.back_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_back) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onCommpleted(Message msg) {
		Bundle data = msg.getData();
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("提示");
		boolean flag = data.getBoolean("flag");
		String str = data.getString("data");
		if (flag){
			// Success needs both the flag and a "data" text of "true"; the stored credentials are
			// then updated so that a login using the saved password uses the new one.
			if( str.equals("true")){
				Toast.makeText(this, "密码修改成功", 3).show();
				bll.addUser(userName, edtNewPwd.getText()
						.toString());
				finish();
			}else{
				builder.setPositiveButton("确定", null);
				Log.d("ccc", str);
				// A wrong name-or-password reply is reworded to say the old password was wrong.
				if (str.equals("姓名或密码输入有误")){
					str = "输入的旧密码错误";
				}
				builder.setMessage(str).create()
				.show();
			}
		}else{
			// A failed request is reported in the same way, with the same rewording.
			builder.setPositiveButton("确定", null);
			Log.d("ccc", str);
			if (str.equals("姓名或密码输入有误")){
				str = "输入的旧密码错误";
			}
			builder.setMessage(str).create()
			.show();
		}
		
		
	}

}
