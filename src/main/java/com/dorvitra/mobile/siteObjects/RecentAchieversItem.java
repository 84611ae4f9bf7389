/*
 * Seven Strings, empty by default except lclass_color at "FFFFFF", and isonline, a boolean
 * starting false.
 */
package com.dorvitra.mobile.siteObjects;

public class RecentAchieversItem {
    public String user_id = "";
    public String dname = "";
    public String lclass_color = "FFFFFF";
    public String photo_url = "";
    public String status = "";
    public String isliked = "";
    public String israted = "";
    public boolean isonline = false;
}
