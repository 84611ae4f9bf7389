/*
 * Holds one blast post with author details and counters; views, likes and comments are kept as
 * strings, lclass_color defaults to FFFFFF, and isonline is the only boolean, starting false.
 */
package com.dorvitra.mobile.siteObjects;

public class BlastItem {
	public BlastItem () {}
	
	public String id = "";
	public String blast_id = "";
	public String user_id = "";
	public String blast = "";
	public String dname = "";
	public String photo_url = "";
	public String post_date = "";
	public String lclass_color = "FFFFFF";
	public String views = "";
	public String likes = "";
	public String isliked = "";
    public String isUserLiked = "";
    public String isUserRated = "";
	public String comments = "";
	public String blast_bg = "";
	public String status = "";
	public boolean isonline = false;
	
}
