/*
 * Holds one message in full: sender id, subject and shortsubject, date and msgdate, body, images
 * and pid. lclass_color defaults to FFFFFF, and both isonline and isblindbox start false.
 */
package com.dorvitra.mobile.siteObjects;

public class DetailMessageItem {
    public DetailMessageItem () {}

    public String msg_id = ""; // same as pageID
    public String user_id_from = "";
    public String subject = "";
    public String date = "";
    public String body = "";
    public String msg_img = "";
    public String shortsubject = "";
    public String msgdate = "";
    public String dname = "";
    public String tn_img = "";
    public String lclass_color = "FFFFFF";
    public boolean isonline = false;
    public boolean isblindbox = false;
    public String pid = "";
}
