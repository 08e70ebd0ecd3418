package com.velbevan.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A project of a zone, as listed by the project handler. Serializable, so it travels in a Bundle.
 */
public class ProjectInfo extends BaseModel {
	private static final long serialVersionUID = 1L;
	private String code;
	private int year;
	private ZoneInfo zone;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public ZoneInfo getZone() {
		return zone;
	}

	public void setZone(ZoneInfo zone) {
		this.zone = zone;
	}

	/**
	 * Lists the projects it is given, a row each with name, code and year. A tap on a row is
	 * handed to the OnViewClickListener with the row's position.
	 */
	public static class ProjectAdapter extends BaseAdapter {

		public interface OnViewClickListener {
			void onClick(View v, int position);
		}

		private List<ProjectInfo> list;
		private Context context;
		private OnViewClickListener onViewClickListener;

		/**
		 * The list is kept by reference, so rows added to it show after notifyDataSetChanged.
		 * The int is the caller's list kind; every kind shows the same row.
		 */
		public ProjectAdapter(List<ProjectInfo> list, Context context, int kind) {
			this.list = list;
			this.context = context;
		}

		public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
			this.onViewClickListener = onViewClickListener;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = LayoutInflater.from(context).inflate(
						android.R.layout.simple_list_item_2, parent, false);
			}
			ProjectInfo p = list.get(position);
			((TextView) v.findViewById(android.R.id.text1)).setText(p.getName());
			((TextView) v.findViewById(android.R.id.text2)).setText(String
					.format("%s  %d", p.getCode(), p.getYear()));
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (onViewClickListener != null) {
						onViewClickListener.onClick(view, position);
					}
				}
			});
			return v;
		}
	}
}
