/*
 * Read-only message row from the server, carrying the creation time, text, sender photo, name,
 * sender id and request id.
 */
package com.torsarex.coyotebio.bean;

/**
 * 消息：type "0" 为系统消息，其余为好友请求（state 0/1/2）。Gson-parsed, fields = JSON keys.
 */
public class MessageBean {

	private String type;
	private String createtime;
	private String content;
	private String photo;
	private String name;
	private String state;
	private String userid;
	private String requestid;

	public String getType() {
		return type;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getContent() {
		return content;
	}

	public String getPhoto() {
		return photo;
	}

	public String getName() {
		return name;
	}

	public String getState() {
		return state;
	}

	/**
	 * state is the only field writable after parsing, so a handled request can be marked in place
	 * on the existing object.
	 */
	public void setState(String state) {
		this.state = state;
	}

	public String getUserid() {
		return userid;
	}

	public String getRequestid() {
		return requestid;
	}
}
