/*
 * Holds user_id, dname and photo_url as empty strings, with lclass_color defaulting to FFFFFF.
 */
package com.dorvitra.mobile.siteObjects;

public class AlbumCustomListItem
{
    public String user_id = "";
    public String dname = "";
    public String lclass_color = "FFFFFF";
    public String photo_url = "";
}
