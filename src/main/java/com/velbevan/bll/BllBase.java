/*
 * Base for the app's server requests. A subclass sets fullUrl and httpParms, then calls
 * getStringFromNet with a request code. A worker thread fetches the response text and posts it,
 * tagged with that code, to handler on the constructing thread, which runs handleMsg. handleMsg
 * either reports the error or parses the XML through getDocFromString and passes the document to
 * the subclass's handleXml. getPageInfo and getModelList read the shared reply layout: an error
 * node, a rows node and a paging node under the root.
 */
package com.velbevan.bll;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.velbevan.common.CommonVariable;
import com.velbevan.common.XMLHelper;
import com.velbevan.model.BaseModel;
import com.velbevan.net.HttpHelper;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * @ClassName: BllBase
 * @Description: 数据操作业务的基类
 */
public abstract class BllBase implements Serializable {

	/**
	 * @ClassName: OnCommpletedListener
	 * @Description: 业务处理完毕的回调函数接口
	 */
	public interface OnCommpletedListener {

		/**
		 * @Title: onCommpleted
		 * @Description: 当业务处理完毕后的回调函数
		 * @param msg 消息机制参数
		 */
		void onCommpleted(Message msg);
	}

	/**
	 * The listener receives the results that subclasses build in handleXml, and also the failed
	 * messages when sendErrorToUI is set.
	 */
	public void setOnCommpletedListener(OnCommpletedListener o) {
		onCommpletedListener = o;
	}

	protected OnCommpletedListener onCommpletedListener;

	public BllBase() {

	}

	/**
	 * Resources are cached here once; the no-argument constructor leaves context and resources
	 * null, and dialogs and URL building need them.
	 */
	public BllBase(Context c) {
		this.context = c;
		resources = context.getResources();
	}

	/**
	 * When true, request and parse errors go to onCommpletedListener as a failed message instead
	 * of an alert dialog.
	 */
	public void setSendErrorToUI(boolean sendErrorToUI) {
		this.sendErrorToUI = sendErrorToUI;
	}

	// 是否将错误提示显示在界面前台
	protected boolean sendErrorToUI = false;
	protected Context context;
	protected Resources resources;
	/**
	 * Query parameters for the next request; the worker thread reads them when it runs, so set
	 * them before getStringFromNet.
	 */
	protected List<NameValuePair> httpParms;

	// 如果不需要等待提示框
	protected boolean noNeedShowWait = false;
	/**
	 * Request URL read by the worker thread; subclasses set it before each getStringFromNet call.
	 */
	protected String fullUrl;// 完整的url
	protected ProgressDialog handleWaitDialog;
	protected Thread thread = null;
	/**
	 * Bundle keys shared by every result message: a boolean success flag and the payload, which is
	 * error text, response XML or a serialized result.
	 */
	public static final String NET_RESULT_FLAG = "flag";
	public static final String NET_RESULT_DATA = "data";

	/**
	 * @Title: checkProjectId
	 * @Description: 当需要提交查询某工程的数据时，检查是否选择了工程
	 * @return boolean 返回是否已选工程
	 */
	protected boolean checkProjectId() {

		boolean isc = false;
		// With no project selected, a failed message is posted to handler, so handleMsg reports
		// the hint the same way as a network error, and the caller skips its request.
		if (CommonVariable.currentProjectId == null) {
			Message m = getResultMessage(false, "还没有设置要查询的工程，请点击切换工程进行设置");
			handler.sendMessage(m);

		} else {
			isc = true;
		}

		return isc;

	}

	/**
	 * @Title: getResultMessage
	 * @Description: 封装网络返回的结果
	 * @param isSuccess 请求网络数据是否成功
	 * @param data 网络返回的数据或错误信息
	 * @return Message 返回消息机制参数
	 */
	public Message getResultMessage(boolean isSuccess, Object data) { // 封装通信结果集合

		Message m = new Message();
		Bundle b = new Bundle();
		b.putBoolean(NET_RESULT_FLAG, isSuccess);
		// Strings are stored as strings so handleMsg can read them with getString; any other data
		// must be Serializable or null, or the cast throws ClassCastException.
		if (data instanceof String) {
			b.putString(NET_RESULT_DATA, data.toString());

		} else {
			Serializable s = (Serializable) data;
			b.putSerializable(NET_RESULT_DATA, s);
		}

		m.setData(b);
		return m;
	}

	/**
	 * @Title: showErrDialog
	 * @Description: 显示错误提示对话框
	 * @param msg 要显示的消息体
	 */
	protected void showErrDialog(String msg, String... title) {

		AlertDialog.Builder builderErr = new AlertDialog.Builder(context)
				.setMessage(msg);
		// The varargs title is optional; only its first element is used, and "错误" is the default.
		if (title != null && title.length > 0) {
			builderErr.setTitle(title[0]);
		} else {
			builderErr.setTitle("错误");
		}

		builderErr.create().show();
	}

	/**
	 * @Title: handleMsg
	 * @Description: 处理线程返回的XML
	 * @param msg 消息机制参数
	 * @return boolean 返回是否处理成功
	 */
	protected final boolean handleMsg(Message msg) {

		// The wait dialog is closed first, so it goes away whether the request failed or
		// succeeded.
		dismissWaitDialog();
		boolean flag = msg.getData().getBoolean(NET_RESULT_FLAG);
		String data = msg.getData().getString(NET_RESULT_DATA);
		// A failed fetch carries error text in data; it is forwarded unchanged to the listener or
		// shown in a dialog, and any exception from that is ignored so the method still returns
		// false.
		if (!flag) {

			AlertDialog.Builder builderErr = new AlertDialog.Builder(context)
					.setTitle("出错").setPositiveButton("确定", null)
					.setMessage(data);
			try {
				if (sendErrorToUI) {
					if (onCommpletedListener != null) {
						onCommpletedListener.onCommpleted(msg);
					}

				} else {
					builderErr.create().show();
				}

			} catch (Exception e) {
			}
			flag = false;

		} else {
			// On success data is the raw XML; when getDocFromString returns null it has already
			// reported the parse or server error, so nothing more is shown here.
			Document doc = getDocFromString(data);
			if (doc == null) {
				flag = false;
			} else {
				handleXml(doc, msg);
			}

		}
		return flag;
	}

	/**
	 * @Title: handleXml
	 * @Description: 处理要操作数据集的最终数据
	 * @param doc 要操作数据集的最终数据
	 * @param msg 消息机制
	 */
	protected abstract void handleXml(Document doc, Message msg);

	/**
	 * 显示等待进度条
	 */
	protected void showWaitDialog() {
		// The dialog is created lazily and dropped on dismiss, so each show after a dismiss builds
		// a fresh one.
		if (handleWaitDialog == null) {
			handleWaitDialog = new ProgressDialog(context);
			handleWaitDialog.setMessage("请稍后，正在处理信息......");
		}
		handleWaitDialog.show();
	}

	/**
	 * @Title: dismissWaitDialog
	 * @Description: 关闭等待进度条
	 */
	protected void dismissWaitDialog() {
		if (handleWaitDialog != null) {
			handleWaitDialog.dismiss();
			handleWaitDialog = null;
		}
	}

	public ProgressDialog getWaitDialog() {
		return handleWaitDialog;
	}

	/**
	 * A Handler built with no Looper binds to the thread that constructs this object, so instances
	 * must be created on the UI thread for dialogs and callbacks to run there.
	 */
	protected final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dismissWaitDialog();
			handleMsg(msg);
		}
	};

	/**
	 * @Title: getStringFromNet
	 * @Description: 获取网络返回的字符串
	 * @param posFlag 消息机制参数
	 */
	public void getStringFromNet(final int posFlag, final boolean isSaveSession) {

		if (!noNeedShowWait) {
			showWaitDialog();
		}
		// Network I/O runs on a worker thread; its only output is a message whose what is posFlag,
		// which lets handleXml tell requests apart.
		thread = new Thread() {
			public void run() {

				boolean flag = true;
				String ret = "";
				HttpHelper hh = new HttpHelper();

				Message m = new Message();
				Bundle b = new Bundle();

				try {
					// In test builds an extra waittime=10 parameter is appended, and the list is
					// created if the subclass set none.
					if (CommonVariable.isTestVersion) {
						if (httpParms == null) {
							httpParms = new ArrayList<NameValuePair>();
						}
						httpParms.add(new BasicNameValuePair("waittime", "10"));
					}
					ret = hh.getResult(fullUrl, httpParms);

				} catch (ClientProtocolException e) {
					flag = false;
					ret = "网络协议错误";
				} catch (IOException e) {

					flag = false;
					ret = "网络错误";

				} catch (ServerException e) {
					flag = false;
					ret = String.format("网络错误，网络状态%s", e.getMessage());
				}

				b.putBoolean(NET_RESULT_FLAG, flag);
				b.putString(NET_RESULT_DATA, ret);
				m.what = posFlag;
				m.setData(b);

				handler.sendMessage(m);
			}
		};
		thread.start();
	}

	/**
	 * @Title: getDocFromStringWithThrow
	 * @Description: 获取业务数据集
	 * @param s 要转换Document对象的网络请求返回的数据集
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 * @throws ServerException
	 * @return Document 返回具体数据
	 */
	private Document getDocFromStringWithThrow(String s)
			throws ParserConfigurationException, SAXException, IOException,
			ServerException {

		// The root's first child is an error node; if it has any children, the text of its first
		// child is thrown as a ServerException, so an empty error node means success.
		Document doc = XMLHelper.stringToXML(s);
		Node nodeRoot = doc.getFirstChild();
		if (nodeRoot.getFirstChild().hasChildNodes()) {
			throw new ServerException(nodeRoot.getFirstChild()
					.getFirstChild().getTextContent());
		}
		return doc;
	}

	/**
	 * @Title: getDocFromString
	 * @Description: 获取业务数据集
	 * @param s 要转换Document对象的网络请求返回的数据集
	 * @return Document 返回具体业务数据(采用DOM方式解析)
	 */
	public Document getDocFromString(String s) {
		
		Document doc = null;
		String errmsg = "";
		// Each failure maps to one error text, and an empty errmsg means parsing succeeded; on
		// failure doc stays null because the assignment never completed.
		try {

			doc = getDocFromStringWithThrow(s);
		} catch (ParserConfigurationException e) {
			errmsg = "XML解析错误";
		} catch (SAXException e) {
			errmsg = "XML文件中存在不合法的字符";
		} catch (IOException e) {
			errmsg = "IO错误";
		} catch (ServerException e) {
			errmsg = e.getMessage();
		}

		if (!errmsg.equals("")) {

			// Errors are reported the same way as in handleMsg: to the listener when sendErrorToUI
			// is set, otherwise in a dialog.
			if (sendErrorToUI) {
				if (onCommpletedListener != null) {
					onCommpletedListener.onCommpleted(getResultMessage(false,
							errmsg));
				}
			} else {
				AlertDialog.Builder builderErr = new AlertDialog.Builder(
						context);
				builderErr.setTitle("出错").setPositiveButton("确定", null)
						.setMessage(errmsg).create().show();
				doc = null;
			}
		}

		return doc;
	}

	protected PageInfo getPageInfo(Document doc) {

		PageInfo page = null;
		NodeList pagedNodeList;
		try {
			// Paging info is the root's third child; any failure reaching it, such as a reply with
			// only two children, returns null instead of throwing.
			pagedNodeList = doc.getFirstChild().getChildNodes().item(2)
					.getChildNodes();
		} catch (Exception e) {
			return page;
		}

		page = new PageInfo();
		// The paging node holds page size, current page, record count and a has-next flag, in that
		// order; for example cells 20, 1, 45, "1" give pageSize 20, page 1, recordCount 45 and
		// haveNext true. An empty node yields zeros and false.
		if (pagedNodeList.getLength() > 0) {
			page.setPageSize(Integer.valueOf(pagedNodeList.item(0)
					.getTextContent()));
			page.setPage(Integer.valueOf(pagedNodeList.item(1).getTextContent()));
			page.setRecordCount(Integer.valueOf(pagedNodeList.item(2)
					.getTextContent()));
			Boolean b = false;
			if (pagedNodeList.item(3).getTextContent().equals("1")) {
				b = true;
			}
			page.setHaveNext(b);

		} else {
			page.setPageSize(0);
			page.setPage(0);
			page.setRecordCount(0);
			page.setHaveNext(false);
		}
		return page;
	}

	protected abstract BaseModel getModel(Node nodeFrom);

	public <T> List<T> getModelList(Document doc) {

		// Rows are the root's second child, and each row is turned into a model by the subclass's
		// getModel; the unchecked cast to T means callers must ask for the type getModel actually
		// returns.
		Node nodeRows = doc.getFirstChild().getChildNodes().item(1);
		NodeList rows = nodeRows.getChildNodes();
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < rows.getLength(); i++) {
			Node node = rows.item(i);
			T t = (T) getModel(node);
			list.add(t);
		}
		return list;

	}

}
