/*
 * Public-field record of thirteen Strings, all empty by default; flags such as israted, isliked,
 * new_photo and adult are text, so callers compare strings.
 */
package com.dorvitra.mobile.siteObjects;

public class PhotoItem {
    public String user_id = "";
    public String checksum = "";
    public String comments = "";
    public String rating = "";
    public String rating_count = "";
    public String url = "";
    public String israted = "";
    public String new_photo = "";
    public String description = "";
    public String isliked = "";
    public String likes = "";
    public String adult = "";
    public String upload_date = "";
}
