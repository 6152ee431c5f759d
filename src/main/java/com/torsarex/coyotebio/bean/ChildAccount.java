/*
 * Mutable account row. It holds profile strings kept as received text (uid, name, photo path, sex
 * and others), a current-selection flag, and a reference to the SlideView that displays it.
 */
package com.torsarex.coyotebio.bean;

import com.torsarex.coyotebio.view.SlideView;

/**
 * 子账户（也用于主账户本身），由列表结果逐项填入。
 */
public class ChildAccount {

	private String uid;
	/**
	 * Kept as a String rather than a boolean, like issubuser, so checks must compare the text
	 * value.
	 */
	private String issick;
	private String name;
	private String says;
	private String issubuser;
	private String photopath;
	private String sex;
	private boolean current;
	/**
	 * Holding the view lets list code reach the row's SlideView from the item, and the item keeps
	 * that view alive while it exists.
	 */
	private SlideView slideView;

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

	public String getIssubuser() {
		return issubuser;
	}

	public void setIssubuser(String issubuser) {
		this.issubuser = issubuser;
	}

	public String getPhotopath() {
		return photopath;
	}

	public void setPhotopath(String photopath) {
		this.photopath = photopath;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public boolean isCurrent() {
		return current;
	}

	public void setCurrent(boolean current) {
		this.current = current;
	}

	public SlideView getSlideView() {
		return slideView;
	}

	public void setSlideView(SlideView slideView) {
		this.slideView = slideView;
	}
}
