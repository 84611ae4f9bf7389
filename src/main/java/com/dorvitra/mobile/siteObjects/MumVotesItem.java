/*
 * Four String fields, each empty by default; votes and percent are text.
 */
package com.dorvitra.mobile.siteObjects;

public class MumVotesItem {
    public String name = "";
    public String value = "";
    public String votes = "";
    public String percent = "";
}
