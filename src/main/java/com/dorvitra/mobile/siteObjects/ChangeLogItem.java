/*
 * Holds one change log entry: txt, time, name, lclass_color and uid strings, each empty.
 */
package com.dorvitra.mobile.siteObjects;

public class ChangeLogItem
{
	public ChangeLogItem () {}

    public String txt = "";
    public String time = "";
    public String name = "";
    public String lclass_color = "";
    public String uid = "";
}
