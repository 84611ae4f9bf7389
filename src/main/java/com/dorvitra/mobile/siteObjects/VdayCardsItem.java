package com.dorvitra.mobile.siteObjects;

/**
 * Titles may hold emoji encoded as surrogate pairs.
 */
public class VdayCardsItem {
	public String title = "";			// title":"A red hot meteor! \ud83c\udf1f",
	public String card_url = "";
	public String id = "";				// id":"4"
}
