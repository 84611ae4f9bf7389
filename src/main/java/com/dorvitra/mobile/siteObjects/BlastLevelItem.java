/*
 * Holds one blast level offer: days, views, cost, credits and fubuck_cost, a description, type,
 * level and purchase_type, all empty strings at first.
 */
package com.dorvitra.mobile.siteObjects;

public class BlastLevelItem {

	public BlastLevelItem () {}
	
	public String days = "";
	public String views = "";
	public String cost = "";
	public String credits = "";
    public String fubuck_cost = "";
	public String desc = "";
	public String type = "";
	public String level = "";
	public String purchase_type = "";
	
}
