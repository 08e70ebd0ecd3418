/*
 * Looks up one trial record by a code whose kind (report, delegation or contract code) is set by
 * the "codetype" extra the activity is started with. The project and trial fields open
 * ProjectSelectActivity and ItemSelectActivity for a result, and onActivityResult copies the
 * choice back. The trial's table name is kept as the trial field's tag. The confirm button needs a
 * chosen trial and a non-empty code, then asks BllTrial for the detail. onCommpleted forwards the
 * whole reply bundle to TrialDetailActivity.
 */
package com.velbevan.projecttestmanagement;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevan.bll.BllBase;
import com.velbevan.bll.BllTrial;
import com.velbevan.common.CommonVariable;
import com.velbevan.engineermanager_jlt.R;
import com.velbevan.model.ProjectInfo;
import com.velbevan.model.TrialItemInfo;
import com.velbevan.projecttestmanagement.fragment.TrialItemList;

public class NumberQueryActivity extends ActionBarActivity implements
		TrialItemList.OnListPositiveListener, BllBase.OnCommpletedListener {

	private TextView tvwNumberType;
	private EditText edtProject;
	private EditText edtTrial;
	private EditText edtNumber;
	private Button btnPositive;
	private String codeType;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A picker closed without a result gives a null intent, so nothing changes.
		if (intent == null) {
			return;
		}
		Bundle data = intent.getExtras();
		switch (requestCode) {
		// Request code 15 is the trial picker: the name is shown and the table name is stored as
		// the tag, which the confirm button later reads as the table to query.
		case 15: {
			edtTrial.setText(data.getString("name"));
			edtTrial.setTag(data.getString("table"));
			break;
		}
		case 12: {
			// Request code 12 is the project picker; the chosen ProjectInfo is read from the
			// serializable "data" extra, and only its name is shown.
			ProjectInfo p = (ProjectInfo) data.getSerializable("data");
			edtProject.setText(p.getName());
			break;
		}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_number_query);

		tvwNumberType = (TextView) findViewById(R.id.tvwNumberType);
		edtNumber = (EditText) findViewById(R.id.edtNumber);

		Intent intent = getIntent();
		// A missing extras bundle or "codetype" value fails here; a type other than the three
		// known ones leaves the layout's default label and hint.
		codeType = intent.getExtras().getString("codetype");

		if (codeType.equals("reportcode")) {
			tvwNumberType.setText("报告编号");
			edtNumber.setHint("请输入报告编号");
		} else if (codeType.equals("delegatecode")) {
			tvwNumberType.setText("委托编号");
			edtNumber.setHint("请输入委托编号");
		} else if (codeType.equals("contractcode")) {
			tvwNumberType.setText("合同单号");
			edtNumber.setHint("请输入合同单号");
		}
		edtProject = (EditText) findViewById(R.id.edtProject);
		// The project field starts with the current project when one is set.
		if (CommonVariable.currentProjectId != null) {
			edtProject.setText(CommonVariable.currentProjectName);
		}
		edtProject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(NumberQueryActivity.this,
						ProjectSelectActivity.class);
				startActivityForResult(intent, 12);
			}
		});
		btnPositive = (Button) findViewById(R.id.btnPositive);
		btnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag, not the visible text, decides whether a trial is chosen, since only a
				// picked trial sets it.
				if (edtTrial.getTag() == null) {
					Toast.makeText(NumberQueryActivity.this, "必须选择试验",
							2).show();
				} else if (edtNumber.getText().toString().equals("")) {
					Toast.makeText(NumberQueryActivity.this, "必须输入编号",
							2).show();
				} else {
					String tableName = (String) edtTrial.getTag();
					String code = edtNumber.getText().toString();
					BllTrial bllTrial = new BllTrial(NumberQueryActivity.this);
					bllTrial.setOnCommpletedListener(NumberQueryActivity.this);
					// The reply arrives in onCommpleted.
					bllTrial.GetTrialDetail(code, codeType, tableName);
				}
			}
		});
		// edtTrial is assigned after the confirm listener is created; the listener reads it only
		// on a click, by which time onCreate has finished.
		edtTrial = (EditText) this.findViewById(R.id.edtTrial);
		edtTrial.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(NumberQueryActivity.this,
						ItemSelectActivity.class);
				startActivityForResult(intent, 15);
			}
		});
	}

	/**
	 * Changing project clears the trial name and tag, so a trial picked for the old project cannot
	 * be queried.
	 */
	public void onSwitched(ProjectInfo p) {
		edtProject.setText(p.getName());
		edtTrial.setTag(null);
		edtTrial.setText(null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.back_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		if (item.getItemId() == R.id.action_back) {
			finish();
			ret = true;
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@Override
	public void OnListPositive(TrialItemInfo t) {
		edtTrial.setText(t.getTrialName());
		edtTrial.setTag(t.getTableName());
	}

	@Override
	public void onCommpleted(Message msg) {
		// The reply bundle is passed on unchanged, success or failure, without checking its flag
		// here.
		Intent intent = new Intent();
		intent.putExtras(msg.getData());
		intent.setClass(this, TrialDetailActivity.class);
		startActivity(intent);
	}
}
