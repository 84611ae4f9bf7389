/*
 * Carries a display flag, title, two text lines and a button label.
 */
package com.dorvitra.mobile.siteObjects;

public class TOS {
	public boolean display = false;
	public String title = "";
	public String txt1 = "";
	public String txt2 = "";
	public String btn_title = "";
}
