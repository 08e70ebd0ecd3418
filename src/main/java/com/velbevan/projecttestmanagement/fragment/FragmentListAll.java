/*
 * Fragment that inflates the list layout as its view. In onCreate it looks up a ListView by id in
 * the host activity's view tree rather than in its own inflated view, and binds nothing to it.
 */
package com.velbevan.projecttestmanagement.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velbevan.engineermanager_jlt.R;

public class FragmentListAll extends Fragment {
	private ListView lvwList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_list_all, null);
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lvwList = (ListView) getActivity().findViewById(R.id.lvwList);
	}

}
