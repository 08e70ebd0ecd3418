/*
 * Binds each visible tree node to a row for the tree library's TreeListViewAdapter, which calls
 * getConvertView for every row it shows. Rows are inflated only once and then recycled through a
 * ViewHolder kept in the view's tag. Every call resets the icon, the label and the indent, because
 * a recycled row may last have shown a node at another level or in another state.
 */
package com.velbevan.projecttestmanagement;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velbevan.engineermanager_jlt.R;
import com.zhy.tree.bean.Node;
import com.zhy.tree.bean.TreeListViewAdapter;

import java.util.List;

/**
 * Tree adapter with one row per node: an open/shut mark (none on leaves) and the label, indented
 * by the node's level.
 */
public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T> {

	public SimpleTreeAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		super(mTree, context, datas, defaultExpandLevel);
	}

	@Override
	public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New row: inflate it and cache its two child views in the tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.id_treenode_icon);
			holder.label = (TextView) convertView.findViewById(R.id.id_treenode_label);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (node.isLeaf()) {
			// INVISIBLE rather than GONE keeps the icon's space, so leaf labels line up with the
			// labels of siblings that have an icon.
			holder.icon.setVisibility(View.INVISIBLE);
		} else {
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(node.isExpand() ? R.drawable.tree_ex : R.drawable.tree_ec);
		}
		holder.label.setText(node.getName());
		// Indent is level × 30 px, e.g. level 2 gives 60 px. It is set on every call because the
		// row may be recycled from another level.
		convertView.setPadding(node.getLevel() * 30, 3, 3, 3);
		return convertView;
	}

	private static class ViewHolder {
		ImageView icon;
		TextView label;
	}
}
