/*
 * Pairs a bling id with its name; both default to empty strings.
 */
package com.dorvitra.mobile.siteObjects;

public class ActiveBlingListItem {

	public ActiveBlingListItem () {}
	
	public String id = "";
	public String name = "";
}
