/*
 * Public-field record of eleven Strings, all empty by default.
 */
package com.dorvitra.mobile.siteObjects;

public class MumsItem {
    public String id = "";
    public String user_id = "";
    public String create_date = "";
    public String title = "";
    public String comments = "";
    public String votes = "";
    public String time_left = "";
    public String views = "";

    public String dname = "";
    /**
     * Starts empty, unlike the "FFFFFF" default most lclass_color fields here use, so a blank
     * colour is possible before assignment.
     */
    public String lclass_color = "";
    public String photo_url = "";
}
