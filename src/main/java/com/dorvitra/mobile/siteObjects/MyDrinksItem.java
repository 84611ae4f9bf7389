/*
 * Seven Strings, empty by default except lclass_color at "FFFFFF", and favorite, a boolean
 * starting false.
 */
package com.dorvitra.mobile.siteObjects;

public class MyDrinksItem {
    public String id = "";
    public String by_user_id = "";
    public String by_user_name = "";
    public String lclass_color = "FFFFFF";
    public String img_url = "";
    public String paygift_name = "";
    public boolean favorite = false;
    public String rcv_date = "";
}
