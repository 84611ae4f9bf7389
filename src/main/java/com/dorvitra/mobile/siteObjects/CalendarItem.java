/*
 * Holds one calendar day: its number and text, redeem and purchase flags that start false, and
 * image, frame and title strings.
 */
package com.dorvitra.mobile.siteObjects;

public class CalendarItem {
    public CalendarItem () {}

    public String day_num = "";
    public String day_text = "";
    public boolean redeem = false;
    public boolean purchase = false;
    public String display_img = "";
    public String bling_img = "";
    public String display_frame = "";
    public String display_title = "";
}
