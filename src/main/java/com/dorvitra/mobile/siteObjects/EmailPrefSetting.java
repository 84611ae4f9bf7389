/*
 * Pairs an email preference title with its value, both empty strings.
 */
package com.dorvitra.mobile.siteObjects;

public class EmailPrefSetting {

	public EmailPrefSetting() {}
	
	public String title = "";
	public String value = "";
	
}
