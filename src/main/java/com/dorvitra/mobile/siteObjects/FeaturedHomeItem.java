/*
 * Holds one item's values in public fields: thirteen Strings start as empty strings and three
 * booleans start false, so an unset field reads as "" or false, never null.
 */
package com.dorvitra.mobile.siteObjects;

public class FeaturedHomeItem {
    public String title = "";
    public String icon = "";
    public String type = "";
    public String dest = "";
    public String msg = "";
    public String pitch = "";
    public String achievement = "";
    public String groupid = "";
    public String id = "";
    public String extra = "";
    public String default_lb_value = "";
    public String default_lb_title = "";
    public String show_random = "";
    public boolean isnew = false;
    public boolean sale = false;
    public boolean highlight = false;
}
