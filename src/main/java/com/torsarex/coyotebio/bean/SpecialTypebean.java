/*
 * Immutable sample type; only typeName and id have getters, so createtime and checkName are
 * readable only through toString.
 */
package com.torsarex.coyotebio.bean;

/**
 * 样本类型（appHcTypeList 的一项）。
 */
public class SpecialTypebean {

	private String createtime;
	private String typeName;
	private String checkName;
	private int id;

	public SpecialTypebean(String createtime, String typeName, String checkName, int id) {
		this.createtime = createtime;
		this.typeName = typeName;
		this.checkName = checkName;
		this.id = id;
	}

	public String getTypeName() {
		return typeName;
	}

	public int getId() {
		return id;
	}

	/**
	 * Lists all four fields in declaration order, which suits log output.
	 */
	@Override
	public String toString() {
		return "SpecialTypebean [createtime=" + createtime + ", typeName=" + typeName + ", checkName=" + checkName
				+ ", id=" + id + "]";
	}
}
