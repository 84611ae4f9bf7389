/*
 * Public-field record of eleven Strings, empty by default except from_lclass_color at "FFFFFF";
 * delete is text, not a boolean.
 */
package com.dorvitra.mobile.siteObjects;

public class PhotoCommentItem {
    public String user_id = "";
    public String checksum = "";
    public String id = "";
    public String from_id = "";
    public String from_dname = "";
    public String from_lclass_color = "FFFFFF";
    public String from_photo_url = "";
    public String delete = "";
    public String comment = "";
    public String formatted_timestamp = "";
    public String image_url = "";
}
