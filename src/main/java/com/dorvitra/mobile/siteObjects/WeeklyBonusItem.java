/*
 * Holds one day's bonus entry with its day name and date.
 */
package com.dorvitra.mobile.siteObjects;

public class WeeklyBonusItem {
	public String day = "";			// day":"Sun",
	public String date = "";			// date":"05",
	public String bonus = "";
	
}
