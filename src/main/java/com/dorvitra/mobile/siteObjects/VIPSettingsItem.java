package com.dorvitra.mobile.siteObjects;

/**
 * One selectable VIP option; color is a hex string with no leading #.
 */
public class VIPSettingsItem {
	public String id = ""; 			//id":"1","
	public String color = ""; 		// color":"FF6699","
	public boolean selected = false; 		// selected":true,
	public String img = ""; 		// img":"heart_v.png",
	public String desc = ""; 		// desc":"Popular and a little vain..."}
	
}
