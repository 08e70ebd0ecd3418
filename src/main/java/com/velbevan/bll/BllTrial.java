/*
 * Fetches a project's trial data from the server and turns each reply into a serialized result for
 * onCommpletedListener. Each public method sets fullUrl and starts a request with its own code:
 * 106 builds a three-level tree of projects, trial items and records, 120 lists trial items, and
 * 107 returns key/value detail pairs. handleXml chooses the parsing by msg.what and reports every
 * outcome through onCommpletedListener, so it must be set before a request.
 */
package com.velbevan.bll;

import android.content.Context;
import android.os.Message;

import com.velbevan.common.CommonVariable;
import com.velbevan.common.SerializeFactory;
import com.velbevan.engineermanager_jlt.R;
import com.velbevan.model.BaseModel;
import com.velbevan.model.KeyValuePair;
import com.velbevan.model.ProjectInfo;
import com.velbevan.model.TrialInfo;
import com.velbevan.model.TrialItemInfo;
import com.velbevan.model.TrialTreeItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 试验项处理类 ClassName:BllTrial
 */
public class BllTrial extends BllBase {

	public BllTrial(Context c) {
		super(c);
	}

	@Override
	protected void handleXml(Document doc, Message msg) {

		Node nodeRoot = doc.getFirstChild();
		Serializable obj = null;

		if (msg.what == 106) {

			// For 106, after the root's error node come the project, trial and record nodes, in
			// that order.
			Node nodeProject = nodeRoot.getFirstChild().getNextSibling();
			Node nodeTrial = nodeProject.getNextSibling();
			Node nodeRecord = nodeTrial.getNextSibling();
			List<TrialTreeItem> treeList = new ArrayList<TrialTreeItem>();
			// indexArr holds the first and last positions of trial items in treeList, so records
			// search only that range.
			int[] indexArr = new int[2];

			int maxId = -1;

			NodeList nodeProjectRows = nodeProject.getChildNodes();
			for (int i = 0; i < nodeProjectRows.getLength(); i++) {
				ProjectInfo p = new ProjectInfo();
				NodeList nodeProjectCells = nodeProjectRows.item(i)
						.getChildNodes();
				p.setId(Integer.valueOf(nodeProjectCells.item(0)
						.getTextContent()));
				p.setName(nodeProjectCells.item(1).getTextContent());
				// Projects are top-level nodes with parent id 0 and keep their own ids.
				treeList.add(new TrialTreeItem(p.getId(), 0, p.getName(), p,
						false));

				if (p.getId() > maxId) {
					maxId = p.getId();
				}
			}

			indexArr[0] = treeList.size();

			// Trial ids start one past the largest project id so they stay distinct; for example
			// project ids 3 and 7 give trial ids 8, 9 and so on, and records continue the same
			// counter. With no projects the counter starts at 0.
			maxId++;
			int countTrial = maxId;

			NodeList nodeTrialRows = nodeTrial.getChildNodes();
			for (int i = 0; i < nodeTrialRows.getLength(); i++) {

				TrialItemInfo t = new TrialItemInfo();
				NodeList nodeTrialCells = nodeTrialRows.item(i).getChildNodes();
				t.setTableName(nodeTrialCells.item(0).getTextContent());
				t.setProjectId(Integer.valueOf(nodeTrialCells.item(1)
						.getTextContent()));
				t.setTrialName(nodeTrialCells.item(2).getTextContent());
				treeList.add(new TrialTreeItem(countTrial, t.getProjectId(), t
						.getTrialName(), t, false));
				countTrial++;
			}

			// With no trial rows this equals indexArr[0] - 1, so the search loop is skipped and
			// any record reaches the error path.
			indexArr[1] = treeList.size() - 1;

			NodeList nodeRecordRows = nodeRecord.getChildNodes();

			for (int i = 0; i < nodeRecordRows.getLength(); i++) {

				TrialInfo r = new TrialInfo();
				NodeList nodeRecordCells = nodeRecordRows.item(i)
						.getChildNodes();
				r.setTableName(nodeRecordCells.item(0).getTextContent());
				r.setProjectId(Integer.valueOf(nodeRecordCells.item(1)
						.getTextContent()));
				r.setId(Integer.valueOf(nodeRecordCells.item(2)
						.getTextContent()));
				r.setCode(nodeRecordCells.item(3).getTextContent());

				int trialItemId = -1;

				// A record's parent is the first trial item with the same project id and table
				// name.
				for (int j = indexArr[0]; j <= indexArr[1]; j++) {

					TrialItemInfo item = (TrialItemInfo) treeList.get(j)
							.getObj();
					if (r.getProjectId() == treeList.get(j).getPid()
							&& r.getTableName().equals(item.getTableName())) {
						trialItemId = treeList.get(j).getId();
						break;
					}

				}

				// One unmatched record stops the whole tree, and a failed message carrying the
				// request code is sent.
				if (trialItemId == -1) {
					Message err = getResultMessage(false, "没有找到数据的父ID");
					err.what = msg.what;
					onCommpletedListener.onCommpleted(err);
					return;
				}
				treeList.add(new TrialTreeItem(countTrial, trialItemId, r
						.getCode(), r, true));
				countTrial++;
			}
			// The list is wrapped in SerializeFactory so getResultMessage can store it as
			// Serializable.
			obj = new SerializeFactory<List<TrialTreeItem>>(treeList);
		}

		if (msg.what == 107) {

			// For 107, each row under the root's second child holds a key cell followed by a value
			// cell.
			NodeList nodeRows = nodeRoot.getFirstChild().getNextSibling()
					.getChildNodes();
			List<KeyValuePair> list = new ArrayList<KeyValuePair>();

			for (int i = 0; i < nodeRows.getLength(); i++) {
				Node nodeCell = nodeRows.item(i);
				Node key = nodeCell.getFirstChild();
				Node value = key.getNextSibling();
				list.add(new KeyValuePair(key.getTextContent(), value
						.getTextContent()));
			}
			obj = new SerializeFactory<List<KeyValuePair>>(list);

		}

		// For 120, rows use the same three cells as the trial node of 106: table name, project id
		// and trial name.
		if (msg.what == 120) {
			NodeList nodeRows = nodeRoot.getFirstChild().getNextSibling()
					.getChildNodes();
			List<TrialItemInfo> list = new ArrayList<TrialItemInfo>(
					nodeRows.getLength());
			for (int i = 0; i < nodeRows.getLength(); i++) {
				TrialItemInfo t = new TrialItemInfo();
				NodeList nodeTrialCells = nodeRows.item(i).getChildNodes();
				t.setTableName(nodeTrialCells.item(0).getTextContent());
				t.setProjectId(Integer.valueOf(nodeTrialCells.item(1)
						.getTextContent()));
				t.setTrialName(nodeTrialCells.item(2).getTextContent());
				list.add(t);
			}
			obj = new SerializeFactory<List<TrialItemInfo>>(list);
		}

		// For a request code that no branch matches, obj stays null and the success message
		// carries null data.
		Message m = getResultMessage(true, obj);
		m.what = msg.what;
		onCommpletedListener.onCommpleted(m);
	}

	@Override
	protected BaseModel getModel(Node nodeFrom) {
		return null;
	}

	/**
	 * 获取试验序号树
	 */
	public void GetTrialTree() {

		// checkProjectId posts the hint and returns false when no project is selected, so no
		// request is made.
		if (this.checkProjectId()) {
			fullUrl = String.format("%s%s", context.getResources().getString(
					R.string.server_url), String.format(
					"trialItemHandler.ashx?act=allnumbers&projectid=%s",
					CommonVariable.currentProjectId));
			getStringFromNet(106, true);
		}

	}

	/**
	 * 获取项目中所有试验项
	 */
	public void GetAllTrialNames() {

		if (this.checkProjectId()) {
			fullUrl = String.format("%s%s", context.getResources().getString(
					R.string.server_url), String.format(
					"trialItemHandler.ashx?act=allitems&projectid=%s",
					CommonVariable.currentProjectId));
			getStringFromNet(120, true);
		}
	}

	/**
	 * 根据试验项序号或编号获取当前项目中对应的试验项信息
	 * 
	 * @param code
	 *            试验项序号或编号
	 * @param mySelfCodeType
	 *            自身数据类型
	 * @param tableName
	 *            试验项表名
	 */
	public void GetTrialDetail(String code, String mySelfCodeType,
			String tableName) {

		// No project check runs here; String.format writes a null currentProjectId as the text
		// null.
		fullUrl = String.format("%s%s", context.getResources().getString(
				R.string.server_url), String.format(
				"TrialDataHandler.ashx?code=%s&codetype=%s&tablename=%s&projectid=%s", code,
				mySelfCodeType, tableName, CommonVariable.currentProjectId));

		getStringFromNet(107, true);

	}

}
