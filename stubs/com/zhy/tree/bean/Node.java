// Small stand-in for the tree-list library's Node, written for this project (called members only).
package com.zhy.tree.bean;

import java.util.ArrayList;
import java.util.List;

/** One tree row: ids, label, depth, open/shut state, links, and the bean it was built from. */
public class Node {
	private final int id;
	private final int pId;
	private final String name;
	private final Object obj;
	int level;
	private boolean expand;
	Node parent;
	final List<Node> children = new ArrayList<Node>();

	public Node(int id, int pId, String name, Object obj) {
		this.id = id;
		this.pId = pId;
		this.name = name;
		this.obj = obj;
	}

	public int getId() {
		return id;
	}

	public int getpId() {
		return pId;
	}

	public String getName() {
		return name;
	}

	public Object getObj() {
		return obj;
	}

	/** 0 for roots, parent's level + 1 otherwise. */
	public int getLevel() {
		return level;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}

	public Node getParent() {
		return parent;
	}

	public boolean isLeaf() {
		return children.isEmpty();
	}
}
