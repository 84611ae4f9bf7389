/*
 * Six String fields, all empty by default; rating and rating_count are text, not numbers.
 */
package com.dorvitra.mobile.siteObjects;

public class MemberPhotoItem {
    public String user_id = "";
    public String checksum = "";
    public String comments = "";
    public String rating = "";
    public String rating_count = "";
    public String url = "";
}
