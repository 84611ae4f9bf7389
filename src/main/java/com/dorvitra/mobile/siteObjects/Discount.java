/*
 * Holds only a mobile_image_url string, empty until assigned.
 */
package com.dorvitra.mobile.siteObjects;

public class Discount {

	public Discount () {}
	
	public String mobile_image_url = "";
}
