/*
 * Process-wide mutable statics; BllUser.handleXml sets the current project id and name after
 * login.
 */
package com.velbevan.common;

import com.velbevan.net.NetHelper;

public class CommonVariable {
	public static String currentProjectId = null;
	public static String currentProjectName = null;
	public static boolean isTestVersion = false;
	public static NetHelper netHelper;
}
