/*
 * Read-only result of one sample test: sample id, type name, result text and jianyi. It has no
 * setters, so its values come only from parsing.
 */
package com.torsarex.coyotebio.bean;

/**
 * 一个样本的检测结果。Gson-parsed, fields = JSON keys.
 */
public class DetectingResult {

	private String hcid;
	private String typeName;
	private String result;
	private String jianyi;

	public String getHcid() {
		return hcid;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getResult() {
		return result;
	}

	public String getJianyi() {
		return jianyi;
	}
}
