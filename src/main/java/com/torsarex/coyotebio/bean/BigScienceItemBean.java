/*
 * Read-only article entry with title, description, image and link, all strings; it has no setters,
 * so its values come only from parsing.
 */
package com.torsarex.coyotebio.bean;

/**
 * 科普文章。Gson-parsed, fields = JSON keys.
 */
public class BigScienceItemBean {

	private String title;
	private String description;
	private String image;
	private String url;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getImage() {
		return image;
	}

	public String getUrl() {
		return url;
	}
}
