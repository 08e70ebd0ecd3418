// Small stand-in for the QR scanner library's CaptureActivity, written for this project (the camera scanner is not rebuilt).
package com.dtr.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Type-in "scanner": 确定 returns RESULT_OK with extra "result" = the typed text; Back returns no
 * intent. The EditText has id android.R.id.edit, the button android.R.id.button1.
 */
public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		final EditText edit = new EditText(this);
		edit.setId(android.R.id.edit);
		edit.setHint("输入或粘贴二维码内容");
		Button ok = new Button(this);
		ok.setId(android.R.id.button1);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("result", edit.getText().toString());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		root.addView(edit);
		root.addView(ok);
		setContentView(root);
	}
}
