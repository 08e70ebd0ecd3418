package com.velbevan.model;

import java.io.Serializable;

/**
 * Id and name shared by the models that the business classes build from server rows.
 */
public class BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;

	public BaseModel() {

	}

	public BaseModel(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
