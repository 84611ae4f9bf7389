/*
 * Names a group of GiftItem entries; items and its getter give null until assigned.
 */
package com.dorvitra.mobile.siteObjects;

public class GiftShopItems {
    public String name = "";
    public GiftItem[] items;

    public GiftItem[] getGiftItem(){
        return this.items;
    }
}
