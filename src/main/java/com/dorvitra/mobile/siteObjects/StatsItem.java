/*
 * Holds one titled statistic, with its value kept as text.
 */
package com.dorvitra.mobile.siteObjects;

public class StatsItem {
	public String title = "";			//title":"Profile Views","
	public String value = "";			//value":295

}
