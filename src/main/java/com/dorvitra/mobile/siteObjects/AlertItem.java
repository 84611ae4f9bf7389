/*
 * Holds one alert: the sender's id, dname, photo and lclass_color (default FFFFFF), the alert's
 * type, time and description, string like and rating states, and an isonline flag that starts
 * false.
 */
package com.dorvitra.mobile.siteObjects;

public class AlertItem
{
	public AlertItem () {}

    public String by_user_id = "";
    public String dname = "";
    public String lclass_color = "FFFFFF";
    public String photo_url = "";
    public String type = "";
    public String time = "";
    public String description = "";
    public String isliked = "";
    public String israted = "";
    public boolean isonline = false;
}
