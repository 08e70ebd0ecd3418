/*
 * A screen with a list view and two menu actions. The scan action opens the code scanner, and its
 * result is only shown as a toast. The list action asks BllTrial for the trial tree. When the
 * reply's flag is true, onCommpleted unpacks a list of tree items and sets a tree adapter on the
 * list view.
 */
package com.velbevan.projecttestmanagement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.dtr.zxing.activity.CaptureActivity;
import com.velbevan.bll.BllBase;
import com.velbevan.bll.BllTrial;
import com.velbevan.common.SerializeFactory;
import com.velbevan.engineermanager_jlt.R;
import com.velbevan.model.TrialTreeItem;

import java.util.List;

public class DataQueryActivity extends ActionBarActivity implements
		BllBase.OnCommpletedListener {

	private ListView lvw;
	/**
	 * Must match the check in onActivityResult here; it has the same value the main screen uses.
	 */
	private final int REQUEST_CODE_TWO_DIMENSION_CODE = 23;

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (requestCode == REQUEST_CODE_TWO_DIMENSION_CODE && intent != null) {
			Toast.makeText(this, intent.getExtras().getString("result"),
					3).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_query);

		lvw = (ListView) findViewById(R.id.lvw);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.data_query, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// 扫一扫
		if (id == R.id.action_code_query) {
			Intent intent = new Intent();
			intent.setClass(this, CaptureActivity.class);
			startActivityForResult(intent, REQUEST_CODE_TWO_DIMENSION_CODE);
		}

		// 查看列表
		if (id == R.id.action_list) {
			BllTrial bllTrial = new BllTrial(this);
			bllTrial.setOnCommpletedListener(this);

			bllTrial.GetTrialTree();
		}

		// Both actions also pass the item on to the default handling and return its result.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * getBoolean yields false when the flag key is absent, so only replies that set it to true
	 * rebuild the list and all others are ignored.
	 */
	@Override
	public void onCommpleted(Message msg) {
		// 多条记录
		if (msg.getData().getBoolean("flag")) {
			Bundle bundle = msg.getData();
			SerializeFactory sf = (SerializeFactory) bundle.getSerializable("data");
			@SuppressWarnings("unchecked")
			List<TrialTreeItem> treeList = (List<TrialTreeItem>) (sf.getObject());
			try {
				// Building the adapter can throw reflection errors, which are only printed,
				// leaving the list as it was.
				SimpleTreeAdapter<TrialTreeItem> adapter = new SimpleTreeAdapter<TrialTreeItem>(
						lvw, this, treeList, 0);
				lvw.setAdapter(adapter);
			} catch (IllegalArgumentException | IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
}
