/*
 * Holds one blast background choice: type, label, bg_img and credits, all empty.
 */
package com.dorvitra.mobile.siteObjects;

public class BlastBgItem {

	public BlastBgItem () {}
	
	public String type = "";
	public String label = "";
	public String bg_img = "";
	public String credits = "";
}
