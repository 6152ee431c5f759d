/*
 * Holds one friend entry as seven string fields with plain accessors: uid, sick flag, name,
 * saying, photo path and praise and care flags. It keeps a uid and says in place of the talk and
 * createtime fields that CareMe has.
 */
package com.torsarex.coyotebio.bean;

public class Friends {

	private String uid;
	private String issick;
	private String name;
	private String says;
	private String photopath;
	private String ispraise;
	private String iscare;
	
	
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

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

	public String getSays() {
		return says;
	}

	public void setSays(String says) {
		this.says = says;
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

	/**
	 * Includes uid first, then the remaining six fields in declaration order.
	 */
	@Override
	public String toString() {
		return "Friends [uid=" + uid + ", issick=" + issick + ", name=" + name
				+ ", says=" + says + ", photopath=" + photopath + ", ispraise="
				+ ispraise + ", iscare=" + iscare + "]";
	}

}
