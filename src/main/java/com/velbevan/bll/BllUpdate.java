/*
 * Asks the server for update information without a wait dialog and passes the listener a
 * two-element array: the version text and the source text from the first row of the reply.
 */
package com.velbevan.bll;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Message;

import com.velbevan.common.SerializeFactory;
import com.velbevan.engineermanager_jlt.R;
import com.velbevan.model.BaseModel;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class BllUpdate extends BllBase {

	public BllUpdate(Context c) {
		super(c);
		noNeedShowWait = true;
	}

	public void update() throws PackageManager.NameNotFoundException {
		// The current time in milliseconds is added as parameter t, so every request URL differs.
		fullUrl = String.format("%s%s", context.getResources().getString(
				R.string.server_url), String.format(
				"sysUpdateHandler.ashx?t=%s", System.currentTimeMillis()));
		getStringFromNet(135, true);

	}

	@Override
	protected void handleXml(Document doc, Message msg) {

		Node nodeRoot = doc.getFirstChild();
		// After the root's error node, the second child's first row holds a version cell followed
		// by a source cell.
		Node nodenew = nodeRoot.getFirstChild().getNextSibling();
		Node row = nodenew.getFirstChild();

		Node version = row.getFirstChild();
		Node src = version.getNextSibling();

		String v = version.getTextContent();
		String s = src.getTextContent();
		String[] strArr = { v, s };
		Message m = getResultMessage(true, new SerializeFactory<String[]>(
				strArr));
		
		m.what = msg.what;
		// The listener is optional here; without it the result is discarded.
		if (onCommpletedListener != null) {
			onCommpletedListener.onCommpleted(m);
		}

	}

	@Override
	protected BaseModel getModel(Node nodeFrom) {

		return null;
	}

}
