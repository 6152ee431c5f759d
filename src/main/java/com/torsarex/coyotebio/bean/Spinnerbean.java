/*
 * Immutable spinner entry pairing display text with a numeric type id; SpinnerAdapter shows the
 * text.
 */
package com.torsarex.coyotebio.bean;

/**
 * 样本类型下拉框的一项：名称与类型id。
 */
public class Spinnerbean {

	private String info;
	private int id;

	public Spinnerbean(String info, int id) {
		this.info = info;
		this.id = id;
	}

	public String getInfo() {
		return info;
	}

	public int getId() {
		return id;
	}

	@Override
	public String toString() {
		return "Spinnerbean [info=" + info + ", id=" + id + "]";
	}
}
