/*
 * Public-field record of ten Strings, all empty by default except lclass_color, which starts as
 * "FFFFFF"; no field is null until overwritten.
 */
package com.dorvitra.mobile.siteObjects;

public class FriendRequestItem {
    public String id = "";
    public String user_id_to = "";
    public String user_id_from = "";
    public String comment = "";
    public String date = "";
    public String flags = "";
    public String date_sent = "";
    public String dname = "";
    public String photo_url = "";
    public String lclass_color = "FFFFFF";
}
