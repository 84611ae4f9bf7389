/*
 * Holds album metadata as strings; name defaults to Default and every other field to empty.
 */
package com.dorvitra.mobile.siteObjects;

public class AlbumInfo {
	
    public AlbumInfo() {}

	public String id = "";
	public String owner_id = "";
	public String name = "Default";
	public String adult = "";
	public String photo_count = "";
	public String viewable = "";
}
