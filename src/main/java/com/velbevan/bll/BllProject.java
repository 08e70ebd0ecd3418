/*
 * Requests a page of projects from projectHandler.ashx and turns the reply into paging info plus a
 * list of ProjectInfo. fillData builds the query and starts request 101. handleXml, reached
 * through BllBase.handleMsg, parses the rows with getModel and passes them to the registered
 * listener.
 */
package com.velbevan.bll;

import android.content.Context;
import android.os.Message;

import com.velbevan.engineermanager_jlt.R;
import com.velbevan.model.BaseModel;
import com.velbevan.model.ProjectInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 工程处理类 ClassName: BllProject
 */
public class BllProject extends BllBase {

	/**
	 * 
	 * ClassName: OnProjectListGettedListener
	 */
	public interface OnProjectListGettedListener {
		/**
		 * 该网络请求成功后，传回的数据
		 * 
		 * @param page
		 *            分页信息
		 * @param items
		 *            项目信息
		 */
		void onProjectListGetted(PageInfo page, List<ProjectInfo> items);
	}

	private OnProjectListGettedListener onProjectListGettedListener;
	private static final long serialVersionUID = 1L;

	/**
	 * The wait dialog is shown for these requests, and the URL stays fixed for every call.
	 */
	public BllProject(Context c) {
		super(c);
		noNeedShowWait = false;
		fullUrl = String.format("%s%s", context.getResources().getString(
				R.string.server_url), "projectHandler.ashx");
	}

	@Override
	protected void handleXml(Document doc, Message msg) {

		// Only request code 101 is handled, which matches fillData; other codes are ignored.
		if (msg.what == 101) {

			PageInfo page = getPageInfo(doc);
			List<ProjectInfo> list = getModelList(doc);
			// Without a listener, the parsed page and list are discarded.
			if (onProjectListGettedListener != null) {
				onProjectListGettedListener.onProjectListGetted(page, list);
			}

		}

	}

	// 设置监听器
	public void setOnProjectListGettedListener(
			OnProjectListGettedListener mOnProjectListGetListener) {
		this.onProjectListGettedListener = mOnProjectListGetListener;
	}

	@Override
	protected BaseModel getModel(Node nodeFrom) {

		ProjectInfo project = new ProjectInfo();
		NodeList props = nodeFrom.getChildNodes();
		// Cells are positional: year, code, id and name at indices 0 to 3; id and year must be
		// integer text, or Integer.valueOf throws NumberFormatException.
		project.setId(Integer.valueOf(props.item(2).getTextContent()));
		project.setName(props.item(3).getTextContent());
		project.setCode(props.item(1).getTextContent());
		project.setYear(Integer.valueOf(props.item(0).getTextContent()));
		return project;

	}

	public void fillData(int zone, String keyword, int page,boolean isSwitchProject) {

		List<NameValuePair> parm = new ArrayList<NameValuePair>();
		// Page numbers below 1 are clamped; for example 0 or -3 become 1.
		if (page <= 1) {
			page = 1;
		}
		parm.add(new BasicNameValuePair("page", String.valueOf(page)));
		parm.add(new BasicNameValuePair("zone", String.valueOf(zone)));
		
		// act=switch is sent only when switching projects, and keyword only when it is non-empty.
		if(isSwitchProject){
			parm.add(new BasicNameValuePair("act", "switch"));
		}
		
		if (keyword != null && !keyword.equals("")) {
			parm.add(new BasicNameValuePair("keyword", keyword));
		}
		httpParms = parm;
		getStringFromNet(101, true);

	}

}
