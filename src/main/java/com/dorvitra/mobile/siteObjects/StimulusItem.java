/*
 * Carries a display flag plus a title and two text lines.
 */
package com.dorvitra.mobile.siteObjects;

public class StimulusItem {
	public boolean display = false;
	public String title = "";
	public String txt1 = "";
	public String txt2 = "";
}
