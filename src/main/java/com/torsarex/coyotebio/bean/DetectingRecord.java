/*
 * Holds one detection record as six string fields, including creation time, type name, check name,
 * hcid, state and type, each with a getter and setter. No field is checked or converted.
 */
package com.torsarex.coyotebio.bean;

public class DetectingRecord{

	private String createtime;
	private String typeName;
	private String checkName;
	private String hcid;
	private String state;
	private String type;

	
	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getCheckName() {
		return checkName;
	}

	public void setCheckName(String checkName) {
		this.checkName = checkName;
	}

	public String getHcid() {
		return hcid;
	}

	public void setHcid(String hcid) {
		this.hcid = hcid;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Lists every field by name, printing null for any that is unset.
	 */
	@Override
	public String toString() {
		return "DetectingRecord [createtime=" + createtime + ", typeName="
				+ typeName + ", checkName=" + checkName + ", hcid=" + hcid
				+ ", state=" + state + ", type=" + type + "]";
	}
	
	
}
