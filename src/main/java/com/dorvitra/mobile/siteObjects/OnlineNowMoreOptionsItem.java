/*
 * A title and value pair of Strings, both empty by default.
 */
package com.dorvitra.mobile.siteObjects;

public class OnlineNowMoreOptionsItem {
    public String title = "";
    public String value = "";
}
