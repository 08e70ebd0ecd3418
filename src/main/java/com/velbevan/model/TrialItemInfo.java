package com.velbevan.model;

import java.io.Serializable;

/**
 * A trial item of a project: the data table that holds its records and its display name.
 */
public class TrialItemInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String tableName;
	private int projectId;
	private String trialName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public String getTrialName() {
		return trialName;
	}

	public void setTrialName(String trialName) {
		this.trialName = trialName;
	}
}
