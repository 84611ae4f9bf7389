/*
 * Holds one membership record: user and profile ids, status, and signup and expiry values, all
 * strings.
 */
package com.dorvitra.mobile.siteObjects;

public class VIPItem {
	
	public String user_id = "";
	public String status = ""; 		// "status":"Premium"
	public String signup_date = "";		// signup_date":"9\/4\/2013"
	public String profileid = "";
	public String expire_date = "";
	public String expire_unixtime = "";
	
	

}
