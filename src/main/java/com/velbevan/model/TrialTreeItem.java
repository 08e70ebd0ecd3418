/*
 * A node for the tree list: the library annotations mark id, pid and showText as the node id,
 * parent id and label that the tree adapter reads. obj carries the node's payload and canClick
 * carries a click flag.
 */
package com.velbevan.model;

import com.zhy.tree.bean.TreeNodeId;
import com.zhy.tree.bean.TreeNodeLabel;
import com.zhy.tree.bean.TreeNodePid;

public class TrialTreeItem {
	@TreeNodeId
	private int id;
	@TreeNodePid
	private int pid;
	@TreeNodeLabel
	private String showText;
	/**
	 * Holds any payload, so callers must cast it back to the type they stored.
	 */
	private Object obj;
	private boolean canClick;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getShowText() {
		return showText;
	}

	public void setShowText(String showText) {
		this.showText = showText;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	public boolean isCanClick() {
		return canClick;
	}

	public void setCanClick(boolean canClick) {
		this.canClick = canClick;
	}

	public TrialTreeItem(int id, int pid, String showText, Object obj,
			boolean canClick) {
		this.id = id;
		this.pid = pid;
		this.showText = showText;
		this.obj = obj;
		this.canClick = canClick;
	}

}
