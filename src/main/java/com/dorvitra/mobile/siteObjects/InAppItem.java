/*
 * Six String fields, all empty by default; cost and credits are text.
 */
package com.dorvitra.mobile.siteObjects;

public class InAppItem {
    public String level = "";
    public String apple_id = "";
    public String credits = "";
    public String cost = "";
    public String desc = "";
    public String pitch = "";
}
