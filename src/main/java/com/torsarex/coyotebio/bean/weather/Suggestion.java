/*
 * Serializable holder for one Ultraviolet value, set and read through its accessors and printed by
 * toString.
 */
package com.torsarex.coyotebio.bean.weather;

import java.io.Serializable;

public class Suggestion  implements Serializable{
	private Ultraviolet uv;

	public Ultraviolet getUv() {
		return uv;
	}
	public void setUv(Ultraviolet uv) {
		this.uv = uv;
	}
	@Override
	public String toString() {
		return "Suggestion [uv=" + uv + "]";
	}
	
	
}
