/*
 * Home screen with one button that opens the full trial tree and one that starts the code scanner.
 * The scanned code is sent to BllTrial as a report code. Its detail result, code 107, opens
 * TrialDetailActivity with the result bundle as extras.
 */
package com.velbevan.projecttestmanagement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.dtr.zxing.activity.CaptureActivity;
import com.velbevan.bll.BllBase;
import com.velbevan.bll.BllTrial;
import com.velbevan.engineermanager_jlt.R;

public class SystemMainActivity extends ActionBarActivity implements BllBase.OnCommpletedListener{
	
	private ImageButton btnQueryWithTrianNumber;
	private ImageButton btnListAll;
	private ImageButton btnScanCode;
	

	/**
	 * Shared by the scan launch and onActivityResult; results for other request codes are ignored.
	 */
	private final int REQUEST_CODE_TWO_DIMENSION_CODE=23;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_main);

		btnListAll=(ImageButton)findViewById(R.id.btnListAll);
		btnListAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SystemMainActivity.this, ShowAllListActivity.class);
				startActivity(intent);
			}
		});
		
		btnScanCode = (ImageButton)findViewById(R.id.btnScanCode);
		btnScanCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(SystemMainActivity.this, CaptureActivity.class);  
				startActivityForResult(intent, REQUEST_CODE_TWO_DIMENSION_CODE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == REQUEST_CODE_TWO_DIMENSION_CODE) {
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				// The scanner returns the decoded text under "result"; unlike the tree screen, no
				// table name is passed with it.
				String code = bundle.getString("result");
				BllTrial bllTrial = new BllTrial(this);
				bllTrial.setOnCommpletedListener(this);
				bllTrial.GetTrialDetail(code, "reportcode", "");
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.system_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed with no action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCommpleted(Message msg) {
		// Only detail results are handled; any other code is ignored.
		switch(msg.what){
		case 107://返回单个试验报告数据
			Intent intent=new Intent();
			intent.putExtras(msg.getData());
			intent.setClass(this, TrialDetailActivity.class);
			startActivity(intent);
			break;
		}
	}
}
