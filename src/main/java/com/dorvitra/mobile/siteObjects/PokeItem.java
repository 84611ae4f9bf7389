/*
 * Public-field record of nine Strings, empty by default except lclass_color, which starts as
 * "FFFFFF"; it has no booleans.
 */
package com.dorvitra.mobile.siteObjects;

public class PokeItem {
    public String poke_by = "";
    public String dname = "";
    public String action = "";
    public String photo_url = "";
    public String poke_time = "";
    public String poke_type = "";
    public String poke_id = "";
    public String desc = "";
    public String lclass_color = "FFFFFF";
}
