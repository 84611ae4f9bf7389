package com.dorvitra.mobile.siteObjects;

public class VIPPackageItem {
	
	/**
	 * Numbers in the samples are stored as strings.
	 */
	public String months = "";		// {"months":1,"
	public String cost = "";		// cost":"19.99",
	/**
	 * Carries HTML markup that has to be rendered, not shown as plain text.
	 */
	public String desc = "";		// desc":"<span>2,500<\/span> Monthly Credits<br \/>Ability to select<br \/> ...
	public String pitch = "";		// pitch":"<span>Fubar<\/span><br \/><span>Premium<\/span> ...
	public String credits = "";		// credits":2500
	public String level = "";		// level":"PREMIUM",
	public String full_desc = "";	// full_desc":"<div class=\"packagedetails\"><div class=\"desc\"><span>2,500<\ ...
	public String badge = "";		// badge":"PopularChoice"},
	
	
}
