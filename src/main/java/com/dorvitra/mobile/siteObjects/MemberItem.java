/*
 * Public-field record of twelve Strings, empty by default except lclass_color at "FFFFFF", two
 * booleans starting false, and a String array.
 */
package com.dorvitra.mobile.siteObjects;

public class MemberItem {
    public String user_id = "";
    public String dname = "";
    public String dob = "";
    public String place = "";
    public String status = "";
    public String photo_count = "";
    public String photo_url = "";
    public String lclass_color = "FFFFFF";
    public String has_salute = "";
    public boolean canplay = false;
    public boolean boosted = false;
    /**
     * No initializer, so powerups is null, not an empty array, until assigned.
     */
    public String[] powerups;
    public String isliked = "";
    public String israted = "";
    public String vipicon = "";
}
