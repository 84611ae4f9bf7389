/*
 * Links a numeric id, which defaults to 0, to a title and destination.
 */
package com.dorvitra.mobile.siteObjects;

public class WebFeatureItem {
	
	public int id;						// id":39,
	public String title = "";
	public String dest = "";
	
}
