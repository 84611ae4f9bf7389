/*
 * Holds a blocked user's user_id, dname and photo_url, with lclass_color defaulting to FFFFFF.
 */
package com.dorvitra.mobile.siteObjects;

public class BlockedUserItem
{
	public BlockedUserItem () {}

    public String user_id = "";
    public String dname = "";
    public String lclass_color = "FFFFFF";
    public String photo_url = "";
}
