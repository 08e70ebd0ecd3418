// Small stand-in for the tree-list library's sample FileBean, written for this project (called members only).
package com.zhy.bean;

import com.zhy.tree.bean.TreeNodeId;
import com.zhy.tree.bean.TreeNodeLabel;
import com.zhy.tree.bean.TreeNodePid;

public class FileBean {
	@TreeNodeId
	private int id;
	@TreeNodePid
	private int parentId;
	@TreeNodeLabel
	private String name;
	private String desc;

	public FileBean(int id, int pid, String label, String desc) {
		this.id = id;
		this.parentId = pid;
		this.name = label;
		this.desc = desc;
	}
}
