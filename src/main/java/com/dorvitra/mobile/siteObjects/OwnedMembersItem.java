/*
 * Five Strings, empty by default except lclass_color at "FFFFFF", and lockdown, a boolean starting
 * false.
 */
package com.dorvitra.mobile.siteObjects;

public class OwnedMembersItem {
    public String user_id = "";
    public String dname = "";
    public String photo_url = "";
    public String lclass_color = "FFFFFF";
    public String desc = "";
    public boolean lockdown = false;
}
