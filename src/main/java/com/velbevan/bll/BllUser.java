/*
 * Sends user requests to the server's userhandler.ashx and keeps the saved login through DalUser.
 * Each operation fills the inherited httpParms, then does one of two things. It either starts the
 * base class's asynchronous request with a numeric code or, in Registe, blocks on
 * getStringFromNet. Asynchronous replies return through handleXml. After a login it updates the
 * shared project selection in CommonVariable, and it forwards a result message to the listener.
 */
package com.velbevan.bll;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import com.velbevan.common.CommonVariable;
import com.velbevan.dal.DalUser;
import com.velbevan.engineermanager_jlt.R;
import com.velbevan.model.BaseModel;
import com.velbevan.model.UserInfo;
import com.velbevan.net.HttpHelper;
import com.velbevan.net.HttpThreadHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class BllUser extends BllBase {
	private DalUser dal;

	/**
	 * Runs the HTTP call on a new thread through a FutureTask and blocks up to timeout seconds for
	 * its string. If the string is not ready by then, it throws TimeoutException.
	 */
	public String getStringFromNet(int timeout) throws InterruptedException,
			ExecutionException, TimeoutException {
		HttpHelper httpHelper = new HttpHelper();
		HttpThreadHelper httpThreadHelper = new HttpThreadHelper(httpHelper,
				fullUrl, httpParms);
		FutureTask<String> task = new FutureTask<String>(httpThreadHelper);

		new Thread(task).start();

		return task.get(timeout, TimeUnit.SECONDS);
	}

	public void registe(Map<String, String> parms) {
		// A request starts only when no earlier one is still running on the inherited thread;
		// otherwise nothing is sent.
		if (thread == null || !thread.isAlive()) {
			List<NameValuePair> postParms = new ArrayList<NameValuePair>();
			for (String key : parms.keySet()) {
				postParms.add(new BasicNameValuePair(key, parms.get(key)));
			}
			httpParms = postParms;
			getStringFromNet(103, true);
		} else {
			Toast.makeText(context, "正在处理用户注册信息，请稍后...", 3)
					.show();
		}
	}

	public void addUser(String name, String password) {
		dal.addUser(name, password);
	}

	public UserInfo getUserInfo() {
		return dal.getUser();
	}

	public BllUser(Context context) {
		super(context);
		fullUrl = String.format("%s%s", context.getResources().getString(
				R.string.server_url), "userhandler.ashx");
		dal = new DalUser(context);
	}

	/*
	 * 处理接收到的xml信息
	 * 
	 * @see com.velbevan.bll.BllBase#handleXml(org.w3c.dom.Document, android.os.Message)
	 */
	@Override
	protected void handleXml(Document doc, Message msg) {

		// The reply is read by position: the row node's children hold the result, the project ids
		// and the project name in that order.
		Node nodeRow = doc.getFirstChild().getFirstChild().getNextSibling().getFirstChild();
		String result = nodeRow.getFirstChild().getTextContent();
		if (msg.what == 105) {
			if (result.equals("true")) {
				String[] projectIdArr = nodeRow.getFirstChild().getNextSibling()
						.getTextContent().split(",");
				// One id selects a project: "12" stores 12 and takes the third child as its name.
				// "12,15" or "all" resets the id to null but keeps the old name.
				if (projectIdArr.length == 1 && !projectIdArr[0].equals("all")) {
					CommonVariable.currentProjectId = projectIdArr[0];
					CommonVariable.currentProjectName = nodeRow.getChildNodes().item(2).getTextContent();
				} else {
					CommonVariable.currentProjectId = null;
				}
			}
		}
		// The reply keeps the request's code in what, so the listener can tell replies apart.
		Message m = getResultMessage(msg.getData().getBoolean(NET_RESULT_FLAG), result);
		m.what = msg.what;
		if (onCommpletedListener != null) {
			onCommpletedListener.onCommpleted(m);
		}

	}

	public String Registe(Map<String, String> parms) {
		List<NameValuePair> postParms = new ArrayList<NameValuePair>();
		for (String key : parms.keySet()) {
			postParms.add(new BasicNameValuePair(key, parms.get(key)));
		}
		httpParms = postParms;
		String result = null;
		try {
			result = getStringFromNet(30);
		} catch (InterruptedException | ExecutionException | TimeoutException e) {
			// Any failure, including a 30-second timeout, is returned as the exception's message
			// instead of a reply.
			result = e.getMessage();

		}
		return result;

	}

	public void login(String name, String password) {
		if (thread != null && thread.isAlive()) {
			Toast.makeText(context, "正在处理用户登录信息，请稍后...", 3)
					.show();
		} else {
			List<NameValuePair> postParms = new ArrayList<NameValuePair>();
			postParms.add(new BasicNameValuePair("name", name));
			postParms.add(new BasicNameValuePair("password", password));
			postParms.add(new BasicNameValuePair("act", "l"));
			httpParms = postParms;
			getStringFromNet(105, true);
		}
	}
	
	public void modifyPwd(String name,String password,String newPassword){
		if (thread != null && thread.isAlive()) {
			Toast.makeText(context, "正在处理用户信息，请稍后...", 3)
					.show();
		} else {
			List<NameValuePair> postParms = new ArrayList<NameValuePair>();
			postParms.add(new BasicNameValuePair("name", name));
			postParms.add(new BasicNameValuePair("password", password));
			postParms.add(new BasicNameValuePair("newpwd", newPassword));
			postParms.add(new BasicNameValuePair("act", "m"));
			httpParms = postParms;
			getStringFromNet(108, true);
		}
	}

	public void ClearLoginInfo() {
		dal.ClearLoginInfo();
	}

	@Override
	protected BaseModel getModel(Node node) {
		return null;
	}
}
