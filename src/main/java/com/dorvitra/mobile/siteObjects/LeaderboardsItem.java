/*
 * Public-field record of eight Strings, empty by default except lclass_color at "FFFFFF", plus
 * isonline, which starts false.
 */
package com.dorvitra.mobile.siteObjects;

public class LeaderboardsItem {
    public String user_id = "";
    public String rank = "";
    public String dname = "";
    public String lclass_color = "FFFFFF";
    public String photo_url = "";
    public String status = "";
    public String isliked = "";
    public String israted = "";
    public boolean isonline = false;
}
