/*
 * Public-field record whose Strings default to empty and booleans to false; lclass_color alone
 * starts as "FFFFFF", so it is non-empty before any value is set.
 */
package com.dorvitra.mobile.siteObjects;

public class FriendItem {
    public String user_id = "";
    public String dname = "";
    public String lclass = "";
    public String lclass_color = "FFFFFF";
    public String photo_url = "";
    public String photo_count = "";
    /**
     * These flags are Strings, not booleans, so callers compare text rather than test a boolean.
     */
    public String istopfriend = "";
    public String isfamily = "";
    public boolean isonline = false;
    public boolean boosted = false;
    public String isliked = "";
    public String israted = "";
}
