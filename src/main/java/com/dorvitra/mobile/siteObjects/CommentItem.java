/*
 * Holds one comment with its own id and its blast_id, author fields, a formatted timestamp,
 * checksum, owner and delete; from_lclass_color defaults to FFFFFF and the others to empty.
 */
package com.dorvitra.mobile.siteObjects;

public class CommentItem {
    public CommentItem () {}

    public String blast_id = "";
    public String id = "";
    public String from_id = "";
    public String comment = "";
    public String from_dname = "";
    public String from_photo_url = "";
    public String formatted_timestamp = "";
    public String from_lclass_color = "FFFFFF";
    public String checksum = "";
    public String owner_id = "";
    public String delete = "";
}
