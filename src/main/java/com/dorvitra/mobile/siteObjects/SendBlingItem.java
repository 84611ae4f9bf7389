/*
 * Seven Strings, all empty by default; bling_sender_color starts empty rather than "FFFFFF".
 */
package com.dorvitra.mobile.siteObjects;

public class SendBlingItem {
    public String id = "";
    public String name = "";
    public String credits = "";
    public String img = "";
    public String bling_sender_id = "";
    public String bling_sender_name = "";
    public String bling_sender_color = "";
}
