/*
 * Holds one daily illness entry as five strings, which PathographyAdapter reads to fill a table
 * row.
 */
package com.torsarex.coyotebio.bean;

public class Pathography {

	/**
	 * PathographyAdapter reads this as a set of digit codes. "2" and "3" are checked first, and
	 * "0" and "1" may both appear.
	 */
	private String ache;
	private String days;
	private String tiwen;
	private String penti;
	/**
	 * The adapter drops its first five characters, so it must be at least that long.
	 */
	private String date;
	
	public String getAche() {
		return ache;
	}
	public void setAche(String ache) {
		this.ache = ache;
	}
	public String getDays() {
		return days;
	}
	public void setDays(String days) {
		this.days = days;
	}
	public String getTiwen() {
		return tiwen;
	}
	public void setTiwen(String tiwen) {
		this.tiwen = tiwen;
	}
	public String getPenti() {
		return penti;
	}
	public void setPenti(String penti) {
		this.penti = penti;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	@Override
	public String toString() {
		return "Pathography [ache=" + ache + ", days=" + days + ", tiwen="
				+ tiwen + ", penti=" + penti + ", date=" + date + "]";
	}
}
