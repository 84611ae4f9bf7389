/*
 * Seven Strings plus isonline, which starts false; lclass_color starts "FFFFFF".
 */
package com.dorvitra.mobile.siteObjects;

public class RecentLevelupItem {
    public String user_id = "";
    public String dname = "";
    public String lclass_color = "FFFFFF";
    public String photo_url = "";
    public String status = "";
    /**
     * isliked and israted start as "0", not empty like same-named fields elsewhere.
     */
    public String isliked = "0";
    public String israted = "0";
    public boolean isonline = false;
}
