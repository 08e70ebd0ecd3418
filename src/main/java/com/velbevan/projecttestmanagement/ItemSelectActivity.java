/*
 * Shows every trial item name in a list and returns the one the user taps to the calling activity.
 * onCreate asks BllTrial for all trial names, with this activity as the completion listener.
 * onCommpleted either shows the error text or builds an adapter over the returned list. Tapping a
 * row puts the item's id, name and table name into the result intent and finishes. The back menu
 * item finishes without setting a result.
 */
package com.velbevan.projecttestmanagement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevan.bll.BllBase;
import com.velbevan.bll.BllTrial;
import com.velbevan.common.SerializeFactory;
import com.velbevan.engineermanager_jlt.R;
import com.velbevan.model.TrialItemInfo;

import java.util.List;

public class ItemSelectActivity extends ActionBarActivity implements
		BllBase.OnCommpletedListener {
	private ListView lvwTrials;

	private TrialItemInfo selectedItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_select);
		lvwTrials = (ListView) findViewById(R.id.lvwTrials);
		BllTrial bll = new BllTrial(this);
		bll.setOnCommpletedListener(this);
		bll.setSendErrorToUI(true);
		bll.GetAllTrialNames();
	}

	@Override
	public void onCommpleted(Message msg) {
		// The message bundle carries a boolean "flag" for success, and a "data" entry that is an
		// error string on failure or a SerializeFactory wrapping the item list on success.
		if (!msg.getData().getBoolean("flag")) {
			String errMsg = msg.getData().getString("data");
			Toast.makeText(this, errMsg, 3).show();
		} else {
			SerializeFactory sf = (SerializeFactory) msg.getData()
					.getSerializable("data");
			@SuppressWarnings("unchecked")
			final List<TrialItemInfo> list = (List<TrialItemInfo>) sf
					.getObject();
			// A null or empty list only shows a notice and leaves the ListView without an adapter.
			if (list == null || list.size() == 0) {
				Toast.makeText(this, "该工程没有试验项目", 3).show();
				return;
			}
			BaseAdapter adapter = new BaseAdapter() {
				@Override
				public int getCount() {
					return list.size();
				}

				@Override
				public Object getItem(int position) {
					return list.get(position);
				}

				@Override
				public long getItemId(int position) {
					// Every row reports id 0, so rows are told apart by position only.
					return 0;
				}

				@Override
				public View getView(final int position, View convertView,
						ViewGroup parent) {
					LayoutInflater inflater = LayoutInflater
							.from(ItemSelectActivity.this);
					// A new row is inflated on every call and convertView is never reused, so each
					// row gets a fresh TextView and click listener.
					View viewDetail = inflater.inflate(R.layout.detail_item,
							null);
					TextView tvw = (TextView) viewDetail
							.findViewById(R.id.txt_detail);
					tvw.setTag(list.get(position));
					tvw.setText(list.get(position).getTrialName());
					tvw.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							TrialItemInfo t = list.get(position);
							Bundle b = new Bundle();
							b.putInt("id", t.getId());
							b.putString("name", t.getTrialName());
							b.putString("table", t.getTableName());
							intent.putExtras(b);
							// Result code 0 with the extras "id", "name" and "table";
							// NumberQueryActivity reads "name" and "table" under its request code
							// 15.
							setResult(0, intent);
							finish();
						}
					});
					return tvw;
				}
			};
			lvwTrials.setAdapter(adapter);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.show_all_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		if (item.getItemId() == R.id.action_back) {
			finish();
			ret = true;
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
}
