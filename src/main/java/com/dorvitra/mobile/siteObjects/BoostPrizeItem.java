/*
 * Holds one prize's name, img, cost and type, all empty strings.
 */
package com.dorvitra.mobile.siteObjects;

public class BoostPrizeItem {

	public BoostPrizeItem () {}
	
	public String name = "";
	public String img = "";
	public String cost = "";
	public String type = "";
	
}
