/*
 * Fetches the trial tree on start and shows it as an expandable list. Tapping a trial leaf fetches
 * that trial's report and opens it in TrialDetailActivity. Both requests go through one BllTrial,
 * whose results come back to onCommpleted, where msg.what tells them apart. A failed result shows
 * an error dialog that closes the screen. An extra "dialog" set to true makes the positive button
 * visible.
 */
package com.velbevan.projecttestmanagement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.velbevan.bll.BllBase;
import com.velbevan.bll.BllTrial;
import com.velbevan.common.SerializeFactory;
import com.velbevan.engineermanager_jlt.R;
import com.velbevan.model.TrialInfo;
import com.velbevan.model.TrialItemInfo;
import com.velbevan.model.TrialTreeItem;
import com.zhy.tree.bean.Node;
import com.zhy.tree.bean.TreeListViewAdapter;

import java.util.List;

public class ShowAllListActivity extends ActionBarActivity 
implements BllBase.OnCommpletedListener,TreeListViewAdapter.OnTreeNodeClickListener{
	
	/**
	 * Serves both the tree request in onCreate and the detail requests from leaf clicks, so both
	 * results reach the same onCommpleted.
	 */
	private BllTrial bllTrial;
	private ListView lvwList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_all_list);
		
		Intent intent = getIntent();
		if(intent!=null){
			Bundle data = intent.getExtras();
			if(data!=null){
				boolean dialog = data.getBoolean("dialog");
				if(dialog){
					Button btnPositive = (Button)findViewById(R.id.btnPositive);
					btnPositive.setVisibility(View.VISIBLE);
				}
			}
		}
		
		lvwList = (ListView)findViewById(R.id.lvwList);
		
		bllTrial = new BllTrial(this);
		bllTrial.setOnCommpletedListener(this);
		bllTrial.setSendErrorToUI(true);
		bllTrial.GetTrialTree();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.show_all_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		int id = item.getItemId();

		if (id == R.id.action_back) {
			finish();
			result = true;
		}
		if (!result)
			result = super.onOptionsItemSelected(item);

		return result;
	}

	@Override
	public void onCommpleted(Message msg) {
		// A false flag marks a failure, with the error text under "data"; confirming the dialog
		// finishes the activity.
		if(!msg.getData().getBoolean("flag")){
			AlertDialog.Builder builderErr = new AlertDialog.Builder(this);
			builderErr.setTitle("出错");
			builderErr.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builderErr.setMessage(msg.getData().getString("data"));
			builderErr.create().show();
		}else{
			// On success "data" holds a SerializeFactory wrapping the result, whose type depends
			// on msg.what.
			SerializeFactory sf = (SerializeFactory)msg.getData().getSerializable("data");
			switch(msg.what){
			case 106://返回树列表
				@SuppressWarnings("unchecked")
				List<TrialTreeItem> treeList = (List<TrialTreeItem>)sf.getObject();
				// If the tree adapter cannot be built, the exception is only printed and the list
				// stays empty.
				try {
					SimpleTreeAdapter<TrialTreeItem> adapter=new SimpleTreeAdapter<TrialTreeItem>(
							lvwList, this, treeList,0);
					TreeListViewAdapter.OnTreeNodeClickListener onTreeNodeClickListener = new TreeListViewAdapter.OnTreeNodeClickListener(){

						@Override
						public void onClick(Node node, int position) {
							TrialTreeItem t = (TrialTreeItem)node.getObj();
							Object obj = t.getObj();
							// An exact class comparison: only nodes wrapping a TrialInfo count as
							// leaves, and clicks on other nodes do nothing.
							if(obj.getClass()==TrialInfo.class){//最后一级节点
								// A leaf's parent wraps a TrialItemInfo, whose table name the
								// detail request needs along with the trial code.
								Node parent = node.getParent();
								TrialTreeItem tparent = (TrialTreeItem) parent.getObj();
								TrialItemInfo ti = (TrialItemInfo) tparent.getObj();
								TrialInfo trial = (TrialInfo) obj;
								bllTrial.GetTrialDetail(trial.getCode(), "reportcode",ti.getTableName());
							}
						}
						
					};
					adapter.setOnTreeNodeClickListener(onTreeNodeClickListener);
					lvwList.setAdapter(adapter);
				} catch (IllegalArgumentException | IllegalAccessException e) {
					e.printStackTrace();
				}
				break;
			case 107://返回单个试验报告数据
				Intent intent=new Intent();
				// The whole result bundle, including "flag" and "data", becomes the detail
				// screen's extras.
				intent.putExtras(msg.getData());
				intent.setClass(this, TrialDetailActivity.class);
				startActivity(intent);
				break;
			}
		}
	}

	@Override
	public void onClick(Node node, int position) {
		Object obj = node.getObj();
		if(obj.getClass()==TrialTreeItem.class){//第二级节点

		}
	}
}
