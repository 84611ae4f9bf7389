/*
 * Holds one boost option's id, duration and cost as strings that start empty.
 */
package com.dorvitra.mobile.siteObjects;

public class BoostCostItem {

	public BoostCostItem () {}
	
	public String id = "";
	public String duration = "";
	public String cost = "";
	
}
