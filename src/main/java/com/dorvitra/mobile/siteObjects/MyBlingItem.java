/*
 * Public-field record of fourteen Strings, empty by default except lclass_color at "FFFFFF", and
 * three booleans that start false.
 */
package com.dorvitra.mobile.siteObjects;

public class MyBlingItem {
    public String id = "";
    public String by_user_id = "";
    public String by_user_name = "";
    public String lclass_color = "FFFFFF";
    public String img_url = "";
    public String paygift_name = "";
    public boolean show_activate = false;
    /**
     * ifpolish and iflike are Strings, not booleans, so callers compare their text.
     */
    public String ifpolish = "";
    public String iflike = "";
    public String credits = "";
    public boolean favorite = false;
    public String rcv_date = "";

    public boolean isblindbox = false;
    public String bling_likes = "";
    public String bling_frame = "";

    public String paygift_status = "";
    public String paygift_item = "";
}
