/*
 * Five Strings, empty by default except lclass_color, which starts as "FFFFFF".
 */
package com.dorvitra.mobile.siteObjects;

public class Recipient {
    public String id = "";
    public String nickname = "";
    public String profile_image = "";
    public String lclass = "";
    public String lclass_color = "FFFFFF";
}
