/*
 * Holds one gift's desc and img, both empty by default.
 */
package com.dorvitra.mobile.siteObjects;

public class BootyGifts {

	public BootyGifts () {}
	
	public String desc = "";
	public String img = "";
}
