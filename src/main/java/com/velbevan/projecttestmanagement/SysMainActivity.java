/*
 * Main menu screen: it sets the title with the installed version, checks for an update, and wires
 * nine tiles to actions. Each tile's position in the id array of initialLines is the index that
 * onLineClick switches on. Update checks and scanned report lookups both return through
 * onCommpleted, told apart by msg.what. The back key, the exit tile and cancelling an offered
 * update all leave through CommonMethods.exitSystem.
 */
package com.velbevan.projecttestmanagement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dtr.zxing.activity.CaptureActivity;
import com.velbevan.bll.BllBase;
import com.velbevan.bll.BllTrial;
import com.velbevan.bll.BllUpdate;
import com.velbevan.bll.UpdateManager;
import com.velbevan.common.CommonMethods;
import com.velbevan.common.CommonVariable;
import com.velbevan.common.SerializeFactory;
import com.velbevan.engineermanager_jlt.R;

public class SysMainActivity extends ActionBarActivity
implements BllBase.OnCommpletedListener,UpdateManager.OnCancleUpdateListener{
	/**
	 * Matched in onActivityResult to recognise the scanner's result.
	 */
	private final int REQUEST_CODE_TWO_DIMENSION_CODE = 23;
	
	private LinearLayout[] lines;
	
	private void initialLines(){
		// This order fixes the tile indexes: left1 to left4 are 0 to 3 and right1 to right5 are 4
		// to 8, so reordering it changes which action each tile runs.
		int[] idArr = {R.id.left1,R.id.left2,R.id.left3,R.id.left4,R.id.right1,R.id.right2,R.id.right3,R.id.right4,R.id.right5};
		lines = new LinearLayout[idArr.length];
		for(int i=0;i<idArr.length;i++){
			lines[i] = (LinearLayout)findViewById(idArr[i]);
			// A final copy of i for the listener, so each tile passes its own index.
			final int index = i;
			lines[i].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onLineClick(index);
				}
			});
		}
	}
	
	private void onLineClick(int index){
		Intent intent=new Intent();
		Bundle data=new Bundle();
		String codetype="codetype";
		switch(index){
		case 0://工程报验
			// With no current project, ProjectSelectActivity opens without extras and so runs in
			// switching mode, where picking a project sets currentProjectId for the next tap.
			if(CommonVariable.currentProjectId==null){
				Toast.makeText(this, "还没有选择工程，先选择一个工程", 2).show();
				intent.setClass(this, ProjectSelectActivity.class);
				startActivity(intent);
			}else{
				intent.setClass(this, ShowAllListActivity.class);
				startActivity(intent);
			}
			break;
		case 1://报告查询
			// Cases 1, 2 and 4 all open NumberQueryActivity and differ only in the "codetype"
			// value passed.
			data.putString(codetype, "reportcode");
			intent.putExtras(data);
			intent.setClass(this, NumberQueryActivity.class);
			startActivity(intent);
			break;
		case 2://委托查询
			data.putString(codetype, "delegatecode");
			intent.putExtras(data);
			intent.setClass(this, NumberQueryActivity.class);
			startActivity(intent);
			break;
		case 3://退出
			CommonMethods.exitSystem(this);
			break;
		case 4://合同查询
			data.putString(codetype, "contractcode");
			intent.putExtras(data);
			intent.setClass(this, NumberQueryActivity.class);
			startActivity(intent);
			break;
		case 5://二维码扫描
			intent.setClass(this, CaptureActivity.class);
			startActivityForResult(intent, REQUEST_CODE_TWO_DIMENSION_CODE);
			break;
		case 6://工程信息查询
			intent.setClass(this, ProjectSelectActivity.class);
			startActivity(intent);
			break;
		case 7://修改密码
			intent.setClass(this, ModifyPasswordActivity.class);
			startActivity(intent);
			break;
		case 8://重新登陆
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setMessage("确实要重新登录吗?");
			// A null listener just dismisses the dialog.
			builder.setNegativeButton("取消", null);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Opens login with an empty extras bundle, then finishes this screen.
					intent.setClass(SysMainActivity.this, LoginActivity.class);
					Bundle bData=new Bundle();
					intent.putExtras(bData);
					startActivity(intent);
					finish();
				}
			});
			builder.create().show();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == REQUEST_CODE_TWO_DIMENSION_CODE) {
			// Only the request code is checked, so any returned intent counts as a scan. Its
			// "result" string is looked up as a report code with an empty table name, and the
			// answer arrives in onCommpleted as 107.
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				String code = bundle.getString("result");
				// 获取试验报告数据
				BllTrial bllTrial = new BllTrial(this);
				bllTrial.setOnCommpletedListener(this);
				bllTrial.GetTrialDetail(code, "reportcode", "");
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys_main);
		
		PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
		try {
			// If the app's own package is not found, info stays null and the title gets an empty
			// version suffix.
			info = manager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String version = "";
		if(info!=null)
			version = info.versionName;
		this.setTitle(String.format("建设工程质量检测系统%s", version));
		
		BllUpdate bllUpdate = new BllUpdate(this);
		bllUpdate.setOnCommpletedListener(this);
		// A failed update check is only shown as a toast; the tiles are still set up afterwards.
		try {
			bllUpdate.update();
		} catch (Exception ex) {
			Toast.makeText(this, String.format("升级提示：%s", ex.getMessage()), 3).show();
		}
		
		initialLines();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sys_main, menu);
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=false;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Back exits the whole app instead of returning to a previous screen.
			CommonMethods.exitSystem(this);
			result=true;
		}
		if(!result)
			result=super.onKeyDown(keyCode, event);
		return result;
	}

	@Override
	public void onCommpleted(Message msg) {
		switch(msg.what){
		case 135://升级检测返回
			SerializeFactory sf = (SerializeFactory)msg.getData().getSerializable("data");
			// Index 0 is the server's version name and index 1 the file name to download.
			String[] updateInfoArr = (String[])sf.getObject();
			PackageManager packageManager = this.getPackageManager();
			PackageInfo packInfo = null;
			try {
				packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
			}
			String version = packInfo.versionName;
			// Compared part by part as numbers, so "1.10" is newer than "1.9" and an update is
			// offered.
			int i = CommonMethods.compareVersion(updateInfoArr[0], version);
			// Only a positive result, meaning the server version is newer, offers an update; equal
			// or older versions do nothing.
			if (i > 0) {
				UpdateManager u = new UpdateManager(this);
				u.setDownloadFileName(updateInfoArr[1]);
				u.setOnCancleUpdateListener(this);
				u.checkUpdateInfo();
			}
			break;
		case 107://返回单个试验报告数据
			Intent intent=new Intent();
			intent.putExtras(msg.getData());
			intent.setClass(this, TrialDetailActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onCancle() {
		CommonMethods.exitSystem(this);
	}

}
