/*
 * Plain holder for one ability log entry: public string fields that default to empty, plus a
 * can_buy flag that starts false.
 */
package com.dorvitra.mobile.siteObjects;

public class AbilitiesLogItem {
    public String id = "";
    public String name = "";
    public String desc = "";
    public String cost = "";
    public String limits = "";
    public boolean can_buy = false;
    public String time = "";
    public String user_id = "";
    public String dname = "";
    public String lclass_color = "";
    public String photo_url = "";
}
