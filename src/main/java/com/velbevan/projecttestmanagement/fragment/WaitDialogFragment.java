/*
 * Busy-indicator dialog fragment. newInstance stores a title and a message under "alert-title" and
 * "alert-message" in its arguments. onCreateView inflates the wait layout without attaching it to
 * the container, leaving that to the fragment framework.
 */
package com.velbevan.projecttestmanagement.fragment;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevan.engineermanager_jlt.R;

@SuppressLint("NewApi")
public class WaitDialogFragment extends DialogFragment {
	public static WaitDialogFragment newInstance() {
		WaitDialogFragment wait = new WaitDialogFragment();
		Bundle data = new Bundle();
		data.putString("alert-title", "请稍后");
		data.putString("alert-message", "正在处理，请稍后");
		wait.setArguments(data);
		return wait;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.wait_dialog_fragment, container,
				false);
		return v;
	}
}
