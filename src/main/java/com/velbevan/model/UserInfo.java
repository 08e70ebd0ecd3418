package com.velbevan.model;

/**
 * The login user kept in the local userinfo table.
 */
public class UserInfo {
	private String name;
	private String password;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
