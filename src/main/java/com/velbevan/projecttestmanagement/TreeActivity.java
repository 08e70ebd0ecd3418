/*
 * Shows a fixed sample tree in a list through SimpleTreeAdapter, with a node click listener that
 * does nothing.
 */
package com.velbevan.projecttestmanagement;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.velbevan.engineermanager_jlt.R;
import com.zhy.bean.FileBean;
import com.zhy.tree.bean.Node;
import com.zhy.tree.bean.TreeListViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class TreeActivity extends ActionBarActivity {
	private ListView lvw;
    private TreeListViewAdapter adapter;
	private List<FileBean> beanList = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tree);
		
		lvw = (ListView)findViewById(R.id.lvw);
		
		// The second argument refers to another bean's first: beans 2 and 3 point at 1, beans 5
		// and 6 point at 4, and beans 1 and 4 point at 0, which no bean has.
		beanList.add(new FileBean(1, 0, "abc", "888888888"));
		beanList.add(new FileBean(2, 1, "aaaaaaa", "232323232"));
		beanList.add(new FileBean(3, 1, "cccccccc", "888883232328888"));
		beanList.add(new FileBean(4, 0, "333", "332323232"));
		beanList.add(new FileBean(5, 4, "1111111111", "111111"));
		beanList.add(new FileBean(6, 4, "222222222222", "uuuuuu"));
		
		try {
			// Building the adapter may throw IllegalArgumentException or IllegalAccessException,
			// and both are only printed.
			adapter=new SimpleTreeAdapter<FileBean>(lvw, this, beanList,0);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		// Node clicks are accepted but have no effect.
		TreeListViewAdapter.OnTreeNodeClickListener onTreeNodeClickListener = new TreeListViewAdapter.OnTreeNodeClickListener(){

			@Override
			public void onClick(Node node, int position) {
			}
		};
		adapter.setOnTreeNodeClickListener(onTreeNodeClickListener);
		lvw.setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.tree, menu);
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
}
