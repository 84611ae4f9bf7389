/*
 * Holds an owner's dname and lclass_color, both starting as empty strings.
 */
package com.dorvitra.mobile.siteObjects;

public class AlbumOwner {
	
	public AlbumOwner () {}

    public String dname = "";
    public String lclass_color = "";
}
