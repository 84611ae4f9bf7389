/*
 * Eight Strings, empty by default except lclass_color at "FFFFFF"; cost and time are text.
 */
package com.dorvitra.mobile.siteObjects;

public class ProposalItem {
    public String user_id = "";
    public String dname = "";
    public String lclass_color = "FFFFFF";
    public String photo_url = "";
    public String status = "";
    public String comment = "";
    public String time = "";
    public String cost = "";
}
