/*
 * Five Strings, empty by default except lclass_color, which starts as "FFFFFF".
 */
package com.dorvitra.mobile.siteObjects;

public class RecipientItem {
    public String user_id = "";
    public String dname = "";
    public String lclass = "";
    public String lclass_color = "FFFFFF";
    public String photo_url = "";
}
