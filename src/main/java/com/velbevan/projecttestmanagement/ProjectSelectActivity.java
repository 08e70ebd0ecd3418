/*
 * Lets the user pick a zone, search its projects by keyword page by page, and choose one project
 * to return to the caller. A zone dialog stores the chosen ZoneInfo in the zone field's tag. The
 * search button and load-more both go through getList, which asks BllProject for the page after
 * the last one received. BllProject answers through onProjectListGetted, which appends to
 * projectList, the same list the adapter displays. Tapping a row may set the global current
 * project, then finishes with that project as the result.
 */
package com.velbevan.projecttestmanagement;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.markmao.pulltorefresh.widget.XListView;
import com.velbevan.bll.BllProject;
import com.velbevan.bll.BllZoneInfo;
import com.velbevan.bll.PageInfo;
import com.velbevan.common.CommonVariable;
import com.velbevan.engineermanager_jlt.R;
import com.velbevan.model.ProjectInfo;
import com.velbevan.model.ZoneInfo;

import java.util.ArrayList;
import java.util.List;

public class ProjectSelectActivity extends ActionBarActivity implements
		XListView.IXListViewListener,
		ProjectInfo.ProjectAdapter.OnViewClickListener,
		BllProject.OnProjectListGettedListener {

	/**
	 * Loads project pages and reports each one through onProjectListGetted, which onCreate
	 * registers.
	 */
	private BllProject bllProject;
	private ProjectInfo.ProjectAdapter mAdapter;
	/**
	 * Backing list shared with mAdapter; rows are added here and the adapter is only notified, so
	 * this must stay the same list object.
	 */
	private List<ProjectInfo> projectList = new ArrayList<ProjectInfo>();
	/**
	 * Last page info received; the next request asks for its page number plus one.
	 */
	private PageInfo page = new PageInfo();
	/**
	 * True while a request is pending, so repeated taps or pulls do not start a second request;
	 * cleared in onProjectListGetted.
	 */
	private boolean getFlag = false;
	/**
	 * Decides, on the next result, between binding a new adapter (true, after a search) and
	 * notifying the existing one (false, after load-more).
	 */
	private boolean isFirstGetList = true;
	
	private XListView mListView;
	private EditText edtZone;
	private EditText edtKeyword;
	private Button btnSearch;
	
	/**
	 * When true, the picked project becomes the global current project; it is also passed to
	 * BllProject and BllZoneInfo. It stays true unless the launching intent's "flag" extra says
	 * otherwise.
	 */
	private boolean isSwitchProject = true;
	
	public void setSwitchProject(boolean value){
		isSwitchProject = value;
	}

	private void getList() {
		// The zone tag is only set by the zone dialog, so no request is made until a zone has been
		// picked.
		if(edtZone.getTag()==null){
			Toast.makeText(this, "必须先选择区域", 2).show();
		}else{
			if(!getFlag){
				getFlag = true;
				ZoneInfo zone = (ZoneInfo) edtZone.getTag();
				// Example: right after a search the page is 0, so page 1 is requested; if that
				// result reports page 1, the next load-more requests page 2.
				bllProject.fillData(zone.getId(),
						String.valueOf(edtKeyword.getText()), 
						page.getPage() + 1,
						isSwitchProject);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_select);
		
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		// Without an extras bundle the default true is kept, which is how the main screen's tiles
		// open this screen.
		if(b!=null){
			isSwitchProject = b.getBoolean("flag");
		}

		page.setPage(0);
		page.setHaveNext(false);

		bllProject = new BllProject(this);
		bllProject.setOnProjectListGettedListener(this);

		mListView = (XListView) findViewById(R.id.mListView);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		// With auto-load off, further pages are fetched only when the user pulls up.
		mListView.setAutoLoadEnable(false);
		mListView.setXListViewListener(this);
		
		edtZone = (EditText) findViewById(R.id.edtZone);
		edtKeyword = (EditText) findViewById(R.id.edtKeyword);
		

		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new search resets paging and clears the list, so results start at page 1 with
				// a fresh adapter, and loading more works again after an earlier last page.
				page.setPage(0);
				page.setHaveNext(false);
				projectList.clear();
				isFirstGetList = true;
				mListView.setPullLoadEnable(true);
				getList();
			}
		});
		
		// Picking a zone only fills the field and its tag; results change only at the next search.
		edtZone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BllZoneInfo bllZone = new BllZoneInfo(ProjectSelectActivity.this);
				bllZone.setSwitchProject(isSwitchProject);
				BllZoneInfo.OnAlertPositiveButtonClick listener=new BllZoneInfo.OnAlertPositiveButtonClick() {
					
					@Override
					public void onClick(ZoneInfo z) {
						edtZone.setText(z.getName());
						edtZone.setTag(z);
					}
				};
				bllZone.setAfterPositiveButtonClick(listener);
				bllZone.getZones();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.back_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result=false;
		int id = item.getItemId();
		if (id == R.id.action_back) {
			finish();
			result=true;
		}
		// Items other than back fall through to the default handling.
		if(!result)
			result=super.onOptionsItemSelected(item);
		
		return result;
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// haveNext comes from the last result and is false before the first one, so load-more only
		// shows a toast until a search has returned a page with more after it.
		if (page.isHaveNext()) {
			isFirstGetList = false;
			getList();
		} else {
			Toast.makeText(this, "没有新数据了", 2).show();
		}
	}

	/**
	 * Ends both the pull-to-refresh and the load-more indicators once rows are appended or nothing
	 * came back.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onProjectListGetted(PageInfo page, List<ProjectInfo> list) {
		// An empty result leaves the page unchanged. The shown rows follow the list, which a new
		// search has cleared, and a load-more stops loading.
		if (list.size() == 0) {
			Toast.makeText(this, "没有找到数据", 2).show();
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
				onLoad();
			}
			getFlag = false;
		} else {
			// The returned PageInfo replaces the local one, so its page number and haveNext drive
			// the next request.
			this.page = page;

			projectList.addAll(list);
			if (isFirstGetList) {
				mAdapter = new ProjectInfo.ProjectAdapter(projectList, this, 1);
				mAdapter.setOnViewClickListener(this);
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
				onLoad();
			}

			// On the last page both pull actions are turned off; the search button turns
			// pull-to-load back on, but not pull-to-refresh.
			if (!this.page.isHaveNext()) {
				mListView.setPullRefreshEnable(false);
				mListView.setPullLoadEnable(false);
			}
			getFlag = false;
		}
	}

	@Override
	public void onClick(View v, int position) {
		// position indexes projectList directly, because it is the list the adapter shows.
		ProjectInfo project = projectList.get(position);
		project.setZone((ZoneInfo)edtZone.getTag());
		if(isSwitchProject){
			// The id is stored as a string in the shared CommonVariable, where the main screen
			// checks whether a project has been chosen.
			CommonVariable.currentProjectId = String.valueOf(project.getId());
			CommonVariable.currentProjectName = project.getName();
			Toast.makeText(this, String.format("选择工程为%s", CommonVariable.currentProjectName), 2).show();
		}
		Intent intent=new Intent();
		Bundle b=new Bundle();
		// The caller receives the project under "data" and the zone id under "zone", with result
		// code 0.
		b.putSerializable("data", project);  
		b.putInt("zone", ((ZoneInfo)edtZone.getTag()).getId());
		intent.putExtras(b);
		this.setResult(0,intent);  
		finish();
	}
}
