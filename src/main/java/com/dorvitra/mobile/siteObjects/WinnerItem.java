/*
 * Identifies one winner by user id, name, photo and class colour.
 */
package com.dorvitra.mobile.siteObjects;

public class WinnerItem {
	public String user_id = "";
	public String user_name = ""; 	//user_name":"some name","
	public String photo = "";
	public String lclass_color = ""; //lclass_color":"1"}
	
}
