// Small stand-in for the pull-to-refresh library's sample screen XListViewActivity, written for this project.
package com.markmao.pulltorefresh.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.markmao.pulltorefresh.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/** Sample list: pulling down adds a row on top, loading more adds five rows at the end. */
public class XListViewActivity extends Activity implements XListView.IXListViewListener {
	private final List<String> mItems = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;
	private XListView mListView;
	private int mNext = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		for (int i = 0; i < 10; i++)
			mItems.add("Item " + mNext++);
		mListView = new XListView(this);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setAutoLoadEnable(false);
		mListView.setXListViewListener(this);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mItems);
		mListView.setAdapter(mAdapter);
		setContentView(mListView);
	}

	@Override
	public void onRefresh() {
		mItems.add(0, "Item " + mNext++);
		mAdapter.notifyDataSetChanged();
		mListView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		for (int i = 0; i < 5; i++)
			mItems.add("Item " + mNext++);
		mAdapter.notifyDataSetChanged();
		mListView.stopLoadMore();
	}
}
