/*
 * Five Strings, empty by default except lclass_color at "FFFFFF"; reinvite starts true, not false.
 */
package com.dorvitra.mobile.siteObjects;

public class ReinviteItem {
    public String user_id = "";
    public String dname = "";
    public String lclass_color = "FFFFFF";
    public String photo_url = "";
    public boolean reinvite = true;
    public String status = "";
}
