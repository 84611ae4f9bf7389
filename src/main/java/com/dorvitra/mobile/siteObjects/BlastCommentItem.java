/*
 * Holds one comment keyed by blast_id, with author fields, a formatted timestamp, checksum, owner
 * and delete; from_lclass_color defaults to FFFFFF and the rest to empty.
 */
package com.dorvitra.mobile.siteObjects;

public class BlastCommentItem {
    public BlastCommentItem () {}

    public String blast_id = "";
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
