/*
 * Holds one discount offer: title, desc, full_desc, extra, pct, begin and end, img, code, dest and
 * value, each an empty string at first.
 */
package com.dorvitra.mobile.siteObjects;

public class Discounts {

	public Discounts () {}
	
	public String title = "";
	public String desc = "";
	public String full_desc = "";
	public String extra = "";
	public String pct = "";
	public String begin = "";
	public String end = "";
	public String img = "";
	public String code = "";
	public String dest = "";
	public String value = "";
	
}
