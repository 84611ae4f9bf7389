/*
 * Holds one blog's summary as strings that all start empty: the owner's details, create and update
 * dates, title, postings count, views and rating count.
 */
package com.dorvitra.mobile.siteObjects;

public class BlogsItem {

	public BlogsItem () {}
	
	public String id = "";
	public String user_id = "";
	public String create_date = "";
	public String title = "";
	public String postings = "";
	public String last_update = "";
	public String views = "";
	public String rating_count = "";
	public String dname = "";
	public String lclass_color = "";
	public String photo_url = "";
	public String postingstxt = ""; // comments
	
}
