package com.dorvitra.mobile.siteObjects;

/**
 * Numeric fields such as required and points arrive as JSON numbers but are kept as strings.
 */
public class WeeklyChallengeItem {
	public String name = "";					// name":"buy 1 dozen diamonds",
	public String required = "";					// required":1,
	public String dest = "";					// dest":"giftshop",
	public String dest_value = "";					// dest_value":"diamonds_summer_collection",
	public String fine_print = "";					// fine_print":"",
	public String difficulty = "";					// difficulty":"easy",
	public String points = "";					// points":30,
	public String value = "";					// value":50,
	public String meter = "";					// meter":30,
	public String img = "";
	/**
	 * Stays false unless the server sends true.
	 */
	public boolean vip = false;					// vip":false},
}
