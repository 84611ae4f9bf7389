/*
 * Pairs an album id with its name, both empty until set.
 */
package com.dorvitra.mobile.siteObjects;

public class AlbumListItem {
	public AlbumListItem () {}
	
    public String id = "";
    public String name = "";
}
