package com.dorvitra.mobile.siteObjects;

/**
 * One daily bonus entry.
 */
public class DailyBonusList {
    public DailyBonusList () {}

    public String img = "";
    public String desc = "";
    public String dest = "";            // URL action to the thing that claims it, application converts
                                        //  this to one of the action items
    public String name = "";
    public String url = "";             // Target URL
    public String msg = "";
    public String pitch = "";
    public String achievement = "";
}
