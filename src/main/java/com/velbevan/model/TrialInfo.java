/*
 * Holds one trial's record, adding to TrialItemInfo the delegation numbers, project name,
 * delegating, building and supervising departments, conclusion, test basis and a code, plus a
 * string map for any further attributes. Every field is a plain value that is set and read through
 * its accessor with no checks, so each one stays null until it is set.
 */
package com.velbevan.model;

import java.util.Map;

public class TrialInfo extends TrialItemInfo{
	/**
	 * The setter stores the map object it is given, so later changes the caller makes to that map
	 * show through the getter.
	 */
	private Map<String,String> otherAttribute;
	public Map<String, String> getOtherAttribute() {
		return otherAttribute;
	}
	public void setOtherAttribute(Map<String, String> otherAttribute) {
		this.otherAttribute = otherAttribute;
	}
	/**
	 * The nine text fields below keep the value passed in unchanged, null included, with no
	 * trimming or format check.
	 */
	private String delegateSwiftNumber;
	private String delegateNumber;
	private String projectName;
	private String delegateDept;
	private String buildDept;
	private String superVisionDept;
	private String conclusion;
	private String testBasics;
	private String code;
	public String getDelegateSwiftNumber() {
		return delegateSwiftNumber;
	}
	public void setDelegateSwiftNumber(String delegateSwiftNumber) {
		this.delegateSwiftNumber = delegateSwiftNumber;
	}
	public String getDelegateNumber() {
		return delegateNumber;
	}
	public void setDelegateNumber(String delegateNumber) {
		this.delegateNumber = delegateNumber;
	}
	public String getProjectName() {
		return projectName;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public String getDelegateDept() {
		return delegateDept;
	}
	public void setDelegateDept(String delegateDept) {
		this.delegateDept = delegateDept;
	}
	public String getBuildDept() {
		return buildDept;
	}
	public void setBuildDept(String buildDept) {
		this.buildDept = buildDept;
	}
	public String getSuperVisionDept() {
		return superVisionDept;
	}
	public void setSuperVisionDept(String superVisionDept) {
		this.superVisionDept = superVisionDept;
	}
	public String getConclusion() {
		return conclusion;
	}
	public void setConclusion(String conclusion) {
		this.conclusion = conclusion;
	}
	public String getTestBasics() {
		return testBasics;
	}
	public void setTestBasics(String testBasics) {
		this.testBasics = testBasics;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}	
}
