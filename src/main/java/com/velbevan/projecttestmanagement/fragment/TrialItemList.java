/*
 * Dialog fragment that lets the user pick one trial item from a list loaded through BllTrial.
 * onCreate starts GetAllTrialNames with this fragment as listener. onCommpleted either shows an
 * error dialog that dismisses the fragment or binds the returned list to an adapter. Tapping a row
 * highlights it and stores it in selectedItem, and the positive button passes that item to the
 * registered OnListPositiveListener before dismissing.
 */
package com.velbevan.projecttestmanagement.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevan.bll.BllBase;
import com.velbevan.bll.BllTrial;
import com.velbevan.common.SerializeFactory;
import com.velbevan.engineermanager_jlt.R;
import com.velbevan.model.TrialItemInfo;

import java.util.List;

@SuppressLint("NewApi")
public class TrialItemList extends DialogFragment implements
		BllBase.OnCommpletedListener {
	private ListView lvwTrials;
	private Button btnPositive;
	private Button btnCancel;
	/**
	 * Optional callback; when it is null, confirming only dismisses the dialog.
	 */
	private OnListPositiveListener onListPositiveListener;
	/**
	 * Holds the item of the last tapped row and is cleared on cancel.
	 */
	private TrialItemInfo selectedItem;

	public void setonListPositiveListener(
			OnListPositiveListener onListPositiveListener) {
		this.onListPositiveListener = onListPositiveListener;
	}

	/**
	 * Receives the confirmed item, and is called only with a non-null selection.
	 */
	public interface OnListPositiveListener {
		public void OnListPositive(TrialItemInfo trialItem);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_trial_items_list, null);
		lvwTrials = (ListView) v.findViewById(R.id.lvwTrials);
		btnPositive = (Button) v.findViewById(R.id.btnPositive);
		btnCancel = (Button) v.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedItem = null;
				TrialItemList.this.dismiss();
			}
		});

		btnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming with nothing picked shows a toast and keeps the dialog open.
				if (selectedItem == null)
					Toast.makeText(getActivity(), "没有选择试验项目",
							3).show();
				else {
					if (onListPositiveListener != null)
						onListPositiveListener.OnListPositive(selectedItem);
					TrialItemList.this.dismiss();
				}
			}
		});

		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applies the light AppCompat theme to the dialog before its view is created.
		this.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Light);

		final BllTrial bll = new BllTrial(getActivity());
		bll.setOnCommpletedListener(this);
		// onCommpleted treats a false "flag" as an error whose "data" string is shown before the
		// picker closes.
		bll.setSendErrorToUI(true);
		bll.GetAllTrialNames();
	}

	private void haveErrorExit(String errmsg) {
		// Returns quietly when the fragment is detached, since the dialog builder needs an
		// activity context.
		if (this.getActivity() == null)
			return;
		AlertDialog.Builder builderErr = new AlertDialog.Builder(this.getActivity());
		builderErr.setTitle("出错");
		builderErr.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TrialItemList.this.dismiss();
			}
		});
		builderErr.setMessage(errmsg);
		builderErr.create().show();
	}

	@Override
	public void onCommpleted(Message msg) {
		if (!msg.getData().getBoolean("flag")) {
			haveErrorExit(msg.getData().getString("data"));
		} else {
			// On success "data" holds a SerializeFactory wrapping a List<TrialItemInfo>. A null or
			// empty list is handled as an error that closes the picker.
			SerializeFactory sf = (SerializeFactory) msg.getData()
					.getSerializable("data");
			final List<TrialItemInfo> list = (List<TrialItemInfo>) sf
					.getObject();
			if (list == null || list.size() == 0) {
				haveErrorExit("该工程没有试验项目");
				return;
			}

			BaseAdapter adapter = new BaseAdapter() {
				@Override
				public View getView(final int position, View convertView,
						final ViewGroup parent) {
					// Each row is a new TextView tagged with its item, so convertView is not
					// reused.
					TextView tvw = new TextView(getActivity());
					tvw.setTextSize(20f);
					tvw.setHeight(50);
					tvw.setTag(list.get(position));
					tvw.setText(list.get(position).getTrialName());

					tvw.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 将全部设置成默认值
							for (int i = 0; i < parent.getChildCount(); i++) {
								parent.getChildAt(i).setBackgroundColor(
										Color.WHITE);
							}
							// 当前设置成选择的
							v.setBackgroundColor(Color.RED);
							selectedItem = list.get(position);
						}
					});
					return tvw;
				}

				@Override
				public long getItemId(int position) {
					return 0;
				}

				@Override
				public Object getItem(int position) {
					return list.get(position);
				}

				@Override
				public int getCount() {
					return list.size();
				}
			};
			lvwTrials.setAdapter(adapter);
		}
	}
}
