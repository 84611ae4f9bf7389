/*
 * Four Strings, empty by default except lclass_color, which starts "FFFFFF".
 */
package com.dorvitra.mobile.siteObjects;

public class OnlineBuddiesItem {
    public String user_id = "";
    public String dname = "";
    public String photo_url = "";
    public String lclass_color = "FFFFFF";
}
