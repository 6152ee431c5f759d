/*
 * Immutable sample entry filled only through its constructor; all three values, including the type
 * id, are strings.
 */
package com.torsarex.coyotebio.bean;

/**
 * 已添加的样本：hcid、类型名称（type）、类型id（id）。
 */
public class SpecialItemBean {

	private String hcid;
	private String type;
	private String id;

	public SpecialItemBean(String hcid, String type, String id) {
		this.hcid = hcid;
		this.type = type;
		this.id = id;
	}

	public String getHcid() {
		return hcid;
	}

	public String getType() {
		return type;
	}

	public String getId() {
		return id;
	}
}
