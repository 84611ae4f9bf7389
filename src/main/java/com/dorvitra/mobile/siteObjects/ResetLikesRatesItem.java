/*
 * Four Strings, type, title, cost and msg, each empty by default.
 */
package com.dorvitra.mobile.siteObjects;

public class ResetLikesRatesItem {
    public String type = "";
    public String title = "";
    public String cost = "";
    public String msg = "";
}
