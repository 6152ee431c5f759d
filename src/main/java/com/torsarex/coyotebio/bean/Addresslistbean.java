/*
 * Mutable holder for one delivery address: contact name, address text, phone, server id and
 * whether it is the selected one.
 */
package com.torsarex.coyotebio.bean;

/**
 * 收货地址，current 表示当前选中。
 */
public class Addresslistbean {

	private String name;
	private String address;
	private String phone;
	private String addressid;
	/**
	 * A plain boolean defaults to false, so a new instance is unselected until setCurrent(true) is
	 * called.
	 */
	private boolean current;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddressid() {
		return addressid;
	}

	public void setAddressid(String addressid) {
		this.addressid = addressid;
	}

	public boolean isCurrent() {
		return current;
	}

	public void setCurrent(boolean current) {
		this.current = current;
	}
}
