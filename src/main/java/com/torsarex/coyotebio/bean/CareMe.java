/*
 * Holds one care entry as plain string fields with getters and setters: sick flag, name, talk
 * text, photo path, praise and care flags and creation time. Flags are kept as strings, not
 * booleans.
 */
package com.torsarex.coyotebio.bean;

public class CareMe {

	private String issick;
	private String name;
	private String talk;
	private String photopath;
	private String ispraise;
	private String iscare;
	private String createtime;

	public String getIssick() {
		return issick;
	}

	public void setIssick(String issick) {
		this.issick = issick;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTalk() {
		return talk;
	}

	public void setTalk(String talk) {
		this.talk = talk;
	}

	public String getPhotopath() {
		return photopath;
	}

	public void setPhotopath(String photopath) {
		this.photopath = photopath;
	}

	public String getIspraise() {
		return ispraise;
	}

	public void setIspraise(String ispraise) {
		this.ispraise = ispraise;
	}

	public String getIscare() {
		return iscare;
	}

	public void setIscare(String iscare) {
		this.iscare = iscare;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	/**
	 * Prints all seven fields in declaration order and writes null where a field is unset.
	 */
	@Override
	public String toString() {
		return "CareMe [issick=" + issick + ", name=" + name + ", talk="
				+ talk + ", photopath=" + photopath + ", ispraise=" + ispraise
				+ ", iscare=" + iscare + ", createtime=" + createtime + "]";
	}
}
