/*
 * Holds coupon_code, pct and exp_date as strings that start empty.
 */
package com.dorvitra.mobile.siteObjects;

public class CouponItem {

    public CouponItem () {}

    public String coupon_code = "";
    public String pct = "";
    public String exp_date = "";
}
