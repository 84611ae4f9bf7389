/*
 * Nine Strings, empty by default except lclass_color at "FFFFFF"; has_salute and isonline start
 * false, and guessStatus starts at 0.
 */
package com.dorvitra.mobile.siteObjects;

public class SecretAdmirerItem {
    public String user_id = "";
    public String dname = "";
    public String dob = "";
    public String place = "";
    public String status = "";
    public String photo_count = "";
    public String photo_url = "";
    public String lclass = "";
    public String lclass_color = "FFFFFF";
    /**
     * has_salute is a boolean here but a String in MemberItem.
     */
    public boolean has_salute = false;
    public int guessStatus = 0;
    public boolean isonline = false;
}
