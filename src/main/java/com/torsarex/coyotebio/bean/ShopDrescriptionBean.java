/*
 * Read-only outlet entry; longitude and latitude arrive as strings, so map code must parse them to
 * numbers itself.
 */
package com.torsarex.coyotebio.bean;

/**
 * 附近网点：名称、地址、经度（jingdu）、纬度（weidu）。Gson-parsed, fields = JSON keys.
 */
public class ShopDrescriptionBean {

	private String name;
	private String address;
	private String jingdu;
	private String weidu;

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getJingdu() {
		return jingdu;
	}

	public String getWeidu() {
		return weidu;
	}
}
