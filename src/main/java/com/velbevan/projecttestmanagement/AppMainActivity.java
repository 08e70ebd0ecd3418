/*
 * The main menu screen. On start it sets the title with the app version, starts an update check,
 * and shows nine grid buttons that open the trial list, the scanner, three number queries,
 * settings, re-login, project switch or exit. Results of background work come back through
 * onCommpleted keyed by message code: 107 opens one trial's detail, and 135 compares the server
 * version with the installed one and offers an update. A scan result goes straight to a
 * report-code lookup, while the back key or cancelling an update exits the app.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.dtr.zxing.activity.CaptureActivity;
import com.markmao.pulltorefresh.ui.XListViewActivity;
import com.velbevan.bll.BllBase;
import com.velbevan.bll.BllTrial;
import com.velbevan.bll.BllUpdate;
import com.velbevan.bll.UpdateManager;
import com.velbevan.common.CommonMethods;
import com.velbevan.common.SerializeFactory;
import com.velbevan.engineermanager_jlt.R;
import com.velbevan.model.ProjectInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class AppMainActivity extends ActionBarActivity implements
		BllBase.OnCommpletedListener, UpdateManager.OnCancleUpdateListener {
	private String[] texts = null;
	private int[] images = null;
	/**
	 * Request code that onActivityResult matches the scanner result on; any value works as long as
	 * both uses agree.
	 */
	private final int REQUEST_CODE_TWO_DIMENSION_CODE = 23;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_app_main);

		// 获得版本信息
		PackageManager manager = this.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The version stays empty when the package lookup fails, so the title then shows no
		// version.
		String version = "";
		if (info != null) {
			version = info.versionName;
		}
		this.setTitle(String.format("建设工程质量检测系统%s", version));

		BllUpdate bllUpdate = new BllUpdate(this);
		bllUpdate.setOnCommpletedListener(this);
		// Replies come back through onCommpleted, registered just above; only errors thrown while
		// starting the check are shown here.
		try {
			bllUpdate.update();
		} catch (Exception ex) {
			Toast.makeText(this, String.format("升级提示：%s", ex.getMessage()),
					3).show();
		}

		// images and texts are paired by index and must stay the same length, since the loop below
		// indexes texts by the images count. Their order fixes the click positions, from 0 for the
		// full list to 8 for exit.
		images = new int[] { R.drawable.img, R.drawable.img1, R.drawable.img1,
				R.drawable.img1, R.drawable.img1, R.drawable.img1,
				R.drawable.img1, R.drawable.img1, R.drawable.img1 };

		texts = new String[] { "列出所有试验", "二维码扫描", "按报告号查询", "按委托号查询",
				"按合同号查询", "系统设置", "重新登录", "切换工程", "退出系统" };

		// 处理九宫格控件
		GridView gridview = (GridView) findViewById(R.id.gridview);

		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>(); // 资源
		for (int i = 0; i < images.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", images[i]);
			map.put("itemText", texts[i]);
			lstImageItem.add(map);
		}
		// Each map's itemImage and itemText values are bound, in the same order, to the ImageView
		// and TextView ids given.
		SimpleAdapter saImageItems = new SimpleAdapter(this,
				lstImageItem, // 数据来源
				R.layout.app_main_buttons,// 按钮项的XML实现

				// 动态数组与ImageItem对应的子项
				new String[] { "itemImage", "itemText" },

				// 按钮项XML里的一个ImageView和一个TextView的ID
				new int[] { R.id.itemImage, R.id.itemText });

		gridview.setAdapter(saImageItems);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Declared final because the re-login dialog's listener reuses this intent after
				// the click handler has returned.
				final Intent intent = new Intent();
				Bundle data = new Bundle();
				String codetype = "codetype";
				switch (position) {

				case 0:
					intent.setClass(AppMainActivity.this,
							ShowAllListActivity.class);
					startActivity(intent);
					break;
				case 1:
					intent.setClass(AppMainActivity.this,
							CaptureActivity.class);
					startActivityForResult(intent,
							REQUEST_CODE_TWO_DIMENSION_CODE);
					break;
				case 2:
					// The three query buttons open the same screen and differ only in the codetype
					// extra: reportcode, delegatecode or contractcode.
					data.putString(codetype, "reportcode");
					intent.putExtras(data);
					intent.setClass(AppMainActivity.this,
							NumberQueryActivity.class);
					startActivity(intent);

					break;
				case 3:
					data.putString(codetype, "delegatecode");
					intent.putExtras(data);
					intent.setClass(AppMainActivity.this,
							NumberQueryActivity.class);
					startActivity(intent);
					break;
				case 4:
					data.putString(codetype, "contractcode");
					intent.putExtras(data);
					intent.setClass(AppMainActivity.this,
							NumberQueryActivity.class);
					startActivity(intent);
					break;
				case 5:
					intent.setClass(AppMainActivity.this,
							XListViewActivity.class);
					startActivity(intent);
					break;
				case 6:

					AlertDialog.Builder builder = new AlertDialog.Builder(
							AppMainActivity.this);
					builder.setMessage("确实要重新登录吗?");
					// A null listener just closes the dialog and leaves the user on this screen.
					builder.setNegativeButton("取消", null);
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									intent.setClass(AppMainActivity.this,
											LoginActivity.class);
									startActivity(intent);
									// Finishing removes this screen, so going back from login does
									// not return to it.
									AppMainActivity.this.finish();
								}
							});
					builder.create().show();
					break;
				case 7:
					intent.setClass(AppMainActivity.this,
							ProjectSelectActivity.class);
					startActivity(intent);
					break;
				case 8:
					CommonMethods.exitSystem(AppMainActivity.this);
					break;
				default:
					break;
				}

			}
		});

	}

	/**
	 * Shows the newly chosen project's name in a toast.
	 */
	public void onSwitched(ProjectInfo p) {
		Toast.makeText(this, String.format("工程已切换为%s", p.getName()),
				3).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.app_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A null intent means there is no scan result, so nothing is looked up; resultCode itself
		// is not checked.
		if (requestCode == REQUEST_CODE_TWO_DIMENSION_CODE && intent != null) {
			String code = intent.getExtras().getString("result");

			BllTrial bllTrial = new BllTrial(this);
			bllTrial.setOnCommpletedListener(this);
			// The scanned text is looked up as a report code, and the detail comes back to
			// onCommpleted under code 107.
			bllTrial.GetTrialDetail(code, "reportcode", "");
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back exits the whole system through the shared helper instead of just closing this
		// screen. Returning true skips the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CommonMethods.exitSystem(AppMainActivity.this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onCommpleted(Message msg) {
		switch (msg.what) {
		case 107:
			// 单条记录
			Intent intent = new Intent();
			intent.putExtras(msg.getData());
			intent.setClass(AppMainActivity.this, TrialDetailActivity.class);
			startActivity(intent);
			break;
		case 135:
			Bundle b = msg.getData();
			// For code 135 the bundle's data entry wraps a string array: index 0 is compared as
			// the latest version, and index 1 is the file to download.
			SerializeFactory sf = (SerializeFactory) b.getSerializable("data");
			String[] updateInfoArr = (String[]) sf.getObject();
			// 获取当前软件版本
			PackageManager packageManager = getPackageManager();
			// getPackageName()是当前应用的包名
			PackageInfo packInfo = null;
			try {
				packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {

			}
			String version = packInfo.versionName;
			// 有新的版本
			int i = CommonMethods.compareVersion(updateInfoArr[0], version);
			// Only a positive comparison starts the update prompt; any other result leaves the app
			// as it is.
			if (i > 0) {
				UpdateManager u = new UpdateManager(this);
				u.setDownloadFileName(updateInfoArr[1]);
				u.setOnCancleUpdateListener(this);
				u.checkUpdateInfo();
			}

			break;
		}
	}

	/**
	 * Declining the update exits the app rather than returning to the menu.
	 */
	@Override
	public void onCancle() {
		CommonMethods.exitSystem(this);
	}
}
