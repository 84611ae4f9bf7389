/*
 * Pairs an alert filter type with a title, each empty by default.
 */
package com.dorvitra.mobile.siteObjects;

public class AlertFilterItem {
    public AlertFilterItem () {}

    public String type = "";
    public String title = "";
}
