package com.dorvitra.mobile.siteObjects;

/**
 * Holds one spotlight entry from the server; bid amounts arrive as strings, so any comparison or
 * arithmetic must parse them first.
 */
public class SpotlightItem {
	public String name = "";		//name":"United","
	public String img = "";
	public String user_id = "";
	public String lclass_color = "";		//lclass_color":"1","
	public String pitch = "";		//"pitch":null,
	public String winning_bid = "";		//"winning_bid":"0",
	public String current_bid = "";		//"current_bid":"0",
	public String minimum_bid = "";		//"minimum_bid":"25000",
	public String minimum_bid_txt = "";		//"minimum_bid_txt":"25K Credits",
	public String next_spotlight = "";		//"next_spotlight":"Spotlight starts during regular promotion hours"
}
