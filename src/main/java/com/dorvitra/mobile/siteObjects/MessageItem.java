/*
 * Public-field record of eight Strings, empty by default except lclass_color at "FFFFFF", and two
 * booleans, unread and isonline, starting false.
 */
package com.dorvitra.mobile.siteObjects;

public class MessageItem {
    public boolean unread = false;
    public String msg_id = "";
    public String user_id_from = "";
    public String subject = "";
    public String shortsubject = "";
    public String msgdate = "";
    public String dname = "";
    public String tn_img = "";
    public String lclass_color = "FFFFFF";
    public boolean isonline = false;
}
