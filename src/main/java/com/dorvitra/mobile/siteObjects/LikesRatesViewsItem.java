/*
 * Public-field record of nine Strings, empty by default except lclass_color, which starts as
 * "FFFFFF"; it has no booleans.
 */
package com.dorvitra.mobile.siteObjects;

public class LikesRatesViewsItem {
    public String by_user_id = "";
    public String dname = "";
    public String lclass_color ="FFFFFF";
    public String photo_url = "";
    public String type = "";
    public String time = "";
    public String description = "";
    public String isliked = "";
    public String israted = "";
}
