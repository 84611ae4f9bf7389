/*
 * Holds one banner as public strings that all start empty, covering the user it names, its image,
 * credits, status, type, target tab or url, and invite text.
 */
package com.dorvitra.mobile.siteObjects;

public class Banner {

	public Banner () {}
	
	public String id = "";
	public String user_id = "";
	public String dname = "";
    public String blingname = "";
	public String photo_url = "";
	public String lclass_color = "";
	public String status = "";
	public String type = "";
	public String img = "";
	public String credits = "";
	public String tab = "";
	public String url = "";
	public String invite_text = "";
	
}
