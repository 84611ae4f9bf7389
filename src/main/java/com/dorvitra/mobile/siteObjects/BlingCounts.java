/*
 * Holds per-category counts as strings, from normal through happyhour, each starting empty.
 */
package com.dorvitra.mobile.siteObjects;

public class BlingCounts {

	public BlingCounts () {}
	
	public String normal = "";
	public String limited = "";
	public String active = "";
	public String favorite = "";
    public String blindbox = "";
    public String exotic = "";
    public String weekly = "";
    public String levelup = "";
    public String happyhour = "";
	
}
