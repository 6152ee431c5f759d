package com.torsarex.coyotebio.bean;

/**
 * 登录用户信息。Gson parses the login/register result into it, so the field names are the JSON keys;
 * login is set on the client and stored with the rest by SettingsHelper.
 */
public class UserInfo {

	private String uid;
	private String token;
	private String name;
	private String photopath;
	private String phone;
	private String sex;
	private String says;
	private String createtime;
	private String towdbarcode;
	private boolean login;

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhotopath() {
		return photopath;
	}

	public void setPhotopath(String photopath) {
		this.photopath = photopath;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSays() {
		return says;
	}

	public void setSays(String says) {
		this.says = says;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getTowdbarcode() {
		return towdbarcode;
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}
}
