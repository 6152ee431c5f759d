/*
 * Read-only ranking item with name, price and image; the price stays the text it arrived as.
 */
package com.torsarex.coyotebio.bean;

/**
 * 排行榜商品。Gson-parsed, fields = JSON keys.
 */
public class Patulin {

	private String name;
	private String price;
	private String image;

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getImage() {
		return image;
	}
}
