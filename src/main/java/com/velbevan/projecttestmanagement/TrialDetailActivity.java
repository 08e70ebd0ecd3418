/*
 * Shows a read-only list of key/value result lines passed in by the launching Intent. onCreate
 * unwraps a SerializeFactory from the "data" extra and takes the List<KeyValuePair> it wraps. It
 * binds that list to the list view through an inline adapter that renders each pair as "key:value"
 * with the key part in black. The action-bar back item finishes the activity.
 */
package com.velbevan.projecttestmanagement;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velbevan.common.SerializeFactory;
import com.velbevan.engineermanager_jlt.R;
import com.velbevan.model.KeyValuePair;

import java.util.List;

public class TrialDetailActivity extends ActionBarActivity {

	private ListView lvwDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trial_detail);
		lvwDetail = (ListView) findViewById(R.id.lvwDetail);
		Intent intent = getIntent();
		// The caller must put a SerializeFactory under "data". The cast of getObject to a list of
		// KeyValuePair is unchecked, so a list holding another type only fails when a row reads
		// its element.
		SerializeFactory sf = (SerializeFactory) intent.getExtras().getSerializable("data");
		final List<KeyValuePair> list = (List<KeyValuePair>) sf.getObject();// 结果信息

		BaseAdapter adapter = new BaseAdapter() {

			@SuppressLint("ViewHolder")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A fresh row view is inflated for every position, and convertView is not reused.
				final TextView tvw = (TextView) LayoutInflater.from(
						TrialDetailActivity.this).inflate(R.layout.detail_item,
						null).findViewById(R.id.txt_detail);
				final String key = list.get(position).getKey();
				int keyLength = key.length();
				final String value = list.get(position).getValue();
				// For key "温度" and value "20" the text is "温度:20". The key length 2 then bounds
				// the black span to indices 0 up to 2, leaving the colon and value in the
				// TextView's default colour.
				final String showText = String.format("%s:%s", key, value);
				// Clearing and then appending makes the TextView keep its text as editable, which
				// is why getText can be cast to Spannable below.
				tvw.setText("");
				tvw.append(showText);
				// 将键名部分设为黑色
				Spannable s = (Spannable) tvw.getText();

				s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, keyLength, 0);
				return tvw;
			}

			@Override
			public long getItemId(int position) {
				// Every row reports id 0.
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return list.get(position);
			}

			@Override
			public int getCount() {
				return list.size();
			}
		};
		lvwDetail.setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.trial_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_back) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
