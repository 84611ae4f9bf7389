/*
 * Seven Strings, empty by default except lclass_color at "FFFFFF"; israted and isliked are text,
 * not booleans.
 */
package com.dorvitra.mobile.siteObjects;

public class RecentPhotoItem {
    public String user_id = "";
    public String checksum = "";
    public String url = "";
    public String israted = "";

    public String isliked = "";
    public String dname = "";
    public String lclass_color = "FFFFFF";

}
