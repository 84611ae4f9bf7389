/*
 * Holds one easter egg's type, three image strings, title, desc and display_time, all initially
 * empty.
 */
package com.dorvitra.mobile.siteObjects;

public class EasterEggItem {
    public EasterEggItem () {}

    public String type = "";
    public String img = "";
    public String lg_img = "";
    public String bg_img = "";
    public String title = "";
    public String desc = "";
    public String display_time = "";
}
