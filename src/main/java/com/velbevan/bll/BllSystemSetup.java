/*
 * Reads and writes setting values by key through DalSystemSetup; no network request is made, so
 * handleXml and getModel do nothing.
 */
package com.velbevan.bll;

import android.content.Context;
import android.os.Message;

import com.velbevan.dal.DalSystemSetup;
import com.velbevan.model.BaseModel;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 对系统设置的读取、写入处理 ClassName:BllSystemSetup
 * 
 */
public class BllSystemSetup extends BllBase {

	private DalSystemSetup dal;

	/**
	 * 读取设置
	 * 
	 * @param keyname
	 *            设置项的键名
	 * @return 设置项的值
	 */
	public String getSetup(String keyname) {
		return dal.getSetup(keyname);
	}

	public BllSystemSetup(Context c) {
		super(c);
		// The data-access object is built from the same context, and getSetup and setSetup simply
		// delegate to it.
		dal = new DalSystemSetup(c);
	}

	/**
	 * 设置项设置
	 * 
	 * @param keyname
	 *            设置项的键名
	 * @param value
	 *            设置项的值
	 */
	public void setSetup(String keyname, String value) {
		dal.setSetup(keyname, value);
	}

	@Override
	protected void handleXml(Document doc, Message msg) {

	}

	@Override
	protected BaseModel getModel(Node nodeFrom) {
		return null;
	}
}
