/*
 * Public-field record of ten Strings, empty by default except lclass_color at "FFFFFF", and two
 * booleans, isonline and boosted, that start false.
 */
package com.dorvitra.mobile.siteObjects;

public class SearchItem {
    public String user_id = "";
    public String dname = "";
    public String photo_count = "";
    public String lclass_color = "FFFFFF";
    public String photo_url = "";
    public boolean isonline = false;
    public boolean boosted = false;
    public String place = "";
    public String istopfriend = "";
    public String isfamily = "";
    public String isliked = "";
    public String israted = "";
}
