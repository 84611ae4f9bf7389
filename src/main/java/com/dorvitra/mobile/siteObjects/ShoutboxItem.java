/*
 * Public-field record of thirteen Strings, empty by default except from_lclass and to_lclass at
 * "FFFFFF".
 */
package com.dorvitra.mobile.siteObjects;

public class ShoutboxItem {
    public String id = "";
    public String to_user_id = "";
    public String from_user_id = "";
    public String msg = "";
    public String html_msg = "";
    public String hide_from_to = "";
    public String hide_from_from = "";
    public String from_dname = "";
    public String to_dname = "";
    public String from_lclass = "FFFFFF";
    public String to_lclass = "FFFFFF";
    public String time = "";
    public String date = "";

    /**
     * read and block_icon are ints with no initializer, so both start at 0.
     */
    public int read;
    public int block_icon;
}
