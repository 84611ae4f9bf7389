/*
 * Holds one icon entry as strings: img, alt_txt, bling_id, paygift_id, status, count and seconds,
 * all empty at first.
 */
package com.dorvitra.mobile.siteObjects;

public class BlingIcons {

	public BlingIcons () {}
	
	public String img = "";
	public String alt_txt = "";
	public String bling_id = "";
	public String paygift_id = "";
	public String status = "";
	public String count = "";
	public String seconds = "";
}
