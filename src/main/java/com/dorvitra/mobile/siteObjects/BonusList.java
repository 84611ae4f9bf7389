/*
 * Holds one bonus offer's id, name, message, img and credits strings.
 */
package com.dorvitra.mobile.siteObjects;

public class BonusList {

	public BonusList () {}
	
	public String id = "";
	public String name = "";
	public String message = "";
	public String img = "";
	public String credits = "";
	
}
