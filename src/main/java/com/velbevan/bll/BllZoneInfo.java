/*
 * Lets the user pick a zone from a server-supplied list in a radio-button dialog. getZones calls
 * getDialog, which builds the dialog and, through fillData, starts the asynchronous request with
 * code 102, adding act=switch in switch mode. When the reply arrives, handleXml turns it into
 * ZoneInfo objects, adds a radio button per zone and shows the dialog. The positive button hands
 * the checked zone to the registered callback. Reflection on the dialog's mShowing field decides
 * whether a click closes it.
 */
package com.velbevan.bll;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.util.Log;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.velbevan.engineermanager_jlt.R;
import com.velbevan.model.BaseModel;
import com.velbevan.model.ZoneInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BllZoneInfo extends BllBase {
	private ZoneInfo selectedZone;
	private RadioGroup radioGroup;
	private AlertDialog.Builder builder;
	private OnAlertPositiveButtonClick onAlertPositiveButtonClick;
	public interface OnAlertPositiveButtonClick {
		void onClick(ZoneInfo selectedZone);
	}
	
	private AlertDialog alertDialog;
	
	/**
	 * fillData reads this during getDialog, so it must be set before getZones for act=switch to be
	 * sent.
	 */
	private boolean isSwitchProject = false;
	
	public void setSwitchProject(boolean isSwitchProject) {
		this.isSwitchProject = isSwitchProject;
	}

	public AlertDialog.Builder getBuilder() {
		return builder;
	}

	public void setBuilder(AlertDialog.Builder builder) {
		this.builder = builder;
	}

	public BllZoneInfo(Context context) {
		super(context);

		fullUrl = String.format("%s%s", context.getResources().getString(
				R.string.server_url), "zoneHandler.ashx");

	}

	/**
	 * Expects the id as the first child and the name as the next sibling: 3 then "A" gives
	 * ZoneInfo(3, "A"). A non-numeric id throws NumberFormatException.
	 */
	public ZoneInfo getModelFromXmlElement(Node xmlNode) {
		Node firstNode = xmlNode.getFirstChild();
		int id = Integer.valueOf(firstNode.getTextContent());
		String name = firstNode.getNextSibling().getTextContent();

		return new ZoneInfo(id, name);
	}

	public List<ZoneInfo> getModelListFromXmlElementOld(Node xmlNode) {
		List<ZoneInfo> list = new ArrayList<ZoneInfo>();
		NodeList nodeList = xmlNode.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node n = nodeList.item(i);
			list.add(getModelFromXmlElement(n));
		}
		return list;
	}

	public void getRadioGroup(List<ZoneInfo> zoneList) {

		// Needs the RadioGroup created by getDialog. Each button carries its ZoneInfo as its tag,
		// so the positive button can recover the chosen zone.
		for (int i = 0; i < zoneList.size(); i++) {
			RadioButton rb = new RadioButton(context);
			ZoneInfo z = zoneList.get(i);
			rb.setText(z.getName());
			rb.setTag(z);
			radioGroup.addView(rb);
		}

	}

	public void setAfterPositiveButtonClick(
			OnAlertPositiveButtonClick onAlertPositiveButtonClick) {
		this.onAlertPositiveButtonClick = onAlertPositiveButtonClick;
	}

	private void fillData() {
		List<NameValuePair> parmList = new ArrayList<NameValuePair>();
		if (this.isSwitchProject) {
			parmList.add(new BasicNameValuePair("act", "switch"));
		}
		httpParms = parmList;
		getStringFromNet(102, true);
	}

	/* 处理接收到的xml信息
	 * @see com.velbevan.bll.BllBase#handleXml(org.w3c.dom.Document, android.os.Message)
	 */
	@Override
	protected void handleXml(Document doc, Message msg) {

		// The buttons go into the RadioGroup that the created dialog already shows, so they appear
		// without rebuilding it.
		List<ZoneInfo> list = getModelList(doc);
		getRadioGroup(list);
		builder.setView(radioGroup);
		try {
			if (context != null) {
				alertDialog.show();
			} else {
				Log.d("ccc", "context is null!");
			}
		} catch (Exception ex) {
			// Failures while showing are only logged, so the dialog may simply not appear.
			Log.d("ccc", ex.getMessage());

		}

	}

	public AlertDialog getDialog() {

		radioGroup = new RadioGroup(context);

		builder = new AlertDialog.Builder(context);
		builder.setTitle("选择列表");

		final AlertDialog.Builder builderErr = new AlertDialog.Builder(context);
		builderErr.setTitle("出错");
		builderErr.setPositiveButton("确定", null);

		builder.setView(radioGroup);

		fillData();

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 确定 without a selection cleared mShowing; set it again so the dialog closes
				try {
					// If the field is not found on the dialog's superclass, the exception is only
					// printed and the click closes the dialog as usual.
					Field field = dialog.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, true);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				boolean flag = false;
				ZoneInfo z = null;

				// The first checked button wins, and its tag becomes selectedZone.
				for (int i = 0; i < radioGroup.getChildCount(); i++) {
					RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
					if (rb.isChecked()) {
						z = (ZoneInfo)rb.getTag();
						selectedZone = z;
						flag = true;
						break;
					}
				}
				if (!flag) {

					Toast.makeText(context, "没有选择", 2).show();

					// keep the dialog open until a zone is selected
					try {
						Field field = dialog.getClass().getSuperclass()
								.getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, false);

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						// Restores mShowing so that this click, unlike one without a selection,
						// dismisses the dialog.
						Field field = dialog.getClass().getSuperclass()
								.getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, true);

					} catch (Exception e) {
						e.printStackTrace();
					}
					if (onAlertPositiveButtonClick != null) {
						onAlertPositiveButtonClick.onClick(z);
					}
				}
			}
		});

		return builder.create();
	}

	@Override
	protected BaseModel getModel(Node node) {
		return getModelFromXmlElement(node);
	}

	public void getZones() {
		// The dialog is stored for handleXml, which shows it once the zone list arrives.
		alertDialog = getDialog();
	}
}
