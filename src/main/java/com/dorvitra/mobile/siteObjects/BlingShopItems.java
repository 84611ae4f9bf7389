/*
 * Groups a named shop category with its items; getBlingItem returns that same array, which may
 * still be null.
 */
package com.dorvitra.mobile.siteObjects;

public class BlingShopItems
{
	public BlingShopItems () {}

    public String name = "";
    public String new_category = "";

    public BlingItem[] items;

    public BlingItem[] getBlingItem() {
        return items;
    }

}
