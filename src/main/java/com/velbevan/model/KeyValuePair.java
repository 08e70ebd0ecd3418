package com.velbevan.model;

import java.io.Serializable;

/**
 * One field of a trial record: its name and its value.
 */
public class KeyValuePair implements Serializable {
	private static final long serialVersionUID = 1L;
	private String key;
	private String value;

	public KeyValuePair(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
