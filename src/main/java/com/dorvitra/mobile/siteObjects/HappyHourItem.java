/*
 * Public-field record of twenty-three Strings plus one RaffleBucketItem array; the Strings start
 * empty, except lclass_color at "FFFFFF".
 */
package com.dorvitra.mobile.siteObjects;

public class HappyHourItem {
    public String user_id = "";
    public String dname = "";
    public String lclass_color = "FFFFFF";
    public String photo_url = "";
    public String logo = "";
    public String signage = "";
    public String id = "";
    public String status = "";
    public String start = "";
    public String end = "";
    /**
     * bookable is a String, so callers compare its text rather than test a boolean.
     */
    public String bookable = "";
    public String timestart = "";
    public String timeend = "";
    public String purchase_type = "";
    public String fubucks = "";
    public String credits = "";
    public String raffle_fubucks = "";
    public String raffle_credits = "";
    public String raffle_total_tickets = "";
    public String raffle_total_user_tickets = "";
    public String raffle_buy_fubucks = "";
    public String raffle_buy_credits = "";
    public String setmsg = "";
    /**
     * Unlike the String fields, this array has no initializer, so it is null until set and must be
     * checked before iterating.
     */
    public RaffleBucketItem[] raffle_buy_fubuck_buckets;
}
