/*
 * Holds one profile setting: title, tab, data and hint strings, all empty.
 */
package com.dorvitra.mobile.siteObjects;

public class AboutMeSetting {

	public AboutMeSetting () {}
	
	public String title = "";
	public String tab = "";
	public String data = "";
    public String hint = "";
	
}
