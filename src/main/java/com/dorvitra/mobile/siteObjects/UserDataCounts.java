/*
 * Groups a profile's relationship and content tallies as strings, each defaulting to empty text,
 * though the samples show plain numbers.
 */
package com.dorvitra.mobile.siteObjects;

public class UserDataCounts {
	public String friends = "";			// friends":3,
	public String family = "";			// family":0,
	public String fans = "";			// fans":0,
	public String fanof = "";			// fanof":0,
	public String important = "";
	public String importantfans = "";
	public String photos = "";
	public String bling = "";
	public String gifts = "";
}
