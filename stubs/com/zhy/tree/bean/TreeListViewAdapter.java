// Small stand-in for the tree-list library's TreeListViewAdapter, written for this project (called members only).
package com.zhy.tree.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a tree from beans whose fields carry @TreeNodeId, @TreeNodePid and @TreeNodeLabel, shows
 * the open part of it and toggles a node open/shut when its row is tapped.
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

	public interface OnTreeNodeClickListener {
		void onClick(Node node, int position);
	}

	protected Context mContext;
	protected LayoutInflater mInflater;
	private final ListView mTree;
	/** Every node in tree order: each root followed by its subtree, in data order. */
	private final List<Node> mAllNodes = new ArrayList<Node>();
	private final List<Node> mVisibleNodes = new ArrayList<Node>();
	private OnTreeNodeClickListener mListener;

	public TreeListViewAdapter(ListView mTree, Context context, List<T> datas,
			int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException {
		this.mTree = mTree;
		mContext = context;
		mInflater = LayoutInflater.from(context);

		Map<Integer, Node> byId = new LinkedHashMap<Integer, Node>();
		List<Node> nodes = new ArrayList<Node>();
		for (T bean : datas) {
			Field fId = find(bean, TreeNodeId.class), fPid = find(bean, TreeNodePid.class);
			Field fLabel = find(bean, TreeNodeLabel.class);
			if (fId == null || fPid == null)
				throw new IllegalArgumentException("no @TreeNodeId/@TreeNodePid field in " + bean.getClass());
			Object label = fLabel == null ? null : fLabel.get(bean);
			Node n = new Node(((Number) fId.get(bean)).intValue(), ((Number) fPid.get(bean)).intValue(),
					label == null ? null : label.toString(), bean);
			nodes.add(n);
			if (!byId.containsKey(n.getId()))
				byId.put(n.getId(), n);
		}
		List<Node> roots = new ArrayList<Node>();
		for (Node n : nodes) {
			Node p = byId.get(n.getpId());
			if (p == null || p == n) {
				roots.add(n);
			} else {
				n.parent = p;
				p.children.add(n);
			}
		}
		for (Node r : roots)
			addSubtree(r, 0, defaultExpandLevel);
		refreshVisible();

		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Unlike the library, whose listener uses the raw click position, this stub
				// subtracts the list's header rows and ignores clicks that land outside the
				// visible nodes.
				int p = position - TreeListViewAdapter.this.mTree.getHeaderViewsCount();
				if (p < 0 || p >= mVisibleNodes.size())
					return;
				Node n = mVisibleNodes.get(p);
				if (!n.isLeaf()) {
					n.setExpand(!n.isExpand());
					refreshVisible();
					notifyDataSetChanged();
				}
				if (mListener != null)
					mListener.onClick(n, p);
			}
		});
	}

	private static Field find(Object bean, Class<? extends Annotation> a) {
		for (Class<?> c = bean.getClass(); c != null; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if (f.isAnnotationPresent(a)) {
					f.setAccessible(true);
					return f;
				}
		return null;
	}

	private void addSubtree(Node n, int level, int defaultExpandLevel) {
		n.level = level;
		n.setExpand(level < defaultExpandLevel);
		mAllNodes.add(n);
		for (Node c : n.children)
			addSubtree(c, level + 1, defaultExpandLevel);
	}

	private void refreshVisible() {
		mVisibleNodes.clear();
		for (Node n : mAllNodes) {
			boolean shown = true;
			for (Node p = n.getParent(); p != null && shown; p = p.getParent())
				shown = p.isExpand();
			if (shown)
				mVisibleNodes.add(n);
		}
	}

	public void setOnTreeNodeClickListener(OnTreeNodeClickListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mVisibleNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return mVisibleNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This stub returns the row from getConvertView unchanged, whereas the library's adapter
		// also indents it by the node's level with setPadding.
		return getConvertView(mVisibleNodes.get(position), position, convertView, parent);
	}

	public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);
}
