/*
 * Public-field record of nine Strings, each empty by default; gifter_color starts empty rather
 * than "FFFFFF" like lclass_color fields elsewhere.
 */
package com.dorvitra.mobile.siteObjects;

public class GiftBlastItem {
    public String blast_id = "";
    public String user_id = "";
    public String level = "";
    public String desc = "";
    public String blast_bg = "";
    public String rcvd_date = "";
    public String gifter_name = "";
    public String gifter_img = "";
    public String gifter_color = "";
}
