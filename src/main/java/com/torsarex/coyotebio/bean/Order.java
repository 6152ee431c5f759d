package com.torsarex.coyotebio.bean;

/**
 * 订单。Gson-parsed, fields = JSON keys. state "0".."3" is the progress shown by OrderIngAdapter.
 */
public class Order {

	private String orderid;
	private String orderNumber;
	private String createtime;
	private String state;

	public String getOrderid() {
		return orderid;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getState() {
		return state;
	}
}
