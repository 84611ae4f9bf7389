/*
 * Describes one gift option: gift id, name, image reference, cost and entry id, all kept as
 * strings.
 */
package com.dorvitra.mobile.siteObjects;

public class VdayGiftsItem {
	public String paygift_id = "";			// paygift_id":"20","
	public String paygift_name = "";		// paygift_name":"Dozen Roses",
	public String paygift_img = "";			// paygift_img":"20",
	public String cost = "";				// cost":"25",
	public String id = "";					// id":"3",
}
