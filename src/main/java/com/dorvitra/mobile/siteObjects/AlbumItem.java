package com.dorvitra.mobile.siteObjects;

/**
 * Album entry, where every flag and count is a string.
 */
public class AlbumItem {

	public AlbumItem () {}

    public String id = "";                      //Album ID
    public String owner_id = "";                //user id that owns the image
    public String name = "";                    //album name
    public String photo_count = "";             //Photo count in the album
    public String cover_url = "";               //cover_photo url of album
    public String cherry_bombing = "";          //amount of "likes"
    public String likeasaurus_reking = "";      //amount of "loves"
    /**
     * A string, so it must be parsed before use as a flag.
     */
    public String viewable = "";                //boolean if album can be viewed
    public String adult = "";                   //adult album
    public String acl_type = "";
    /**
     * Left empty except when the entry came from album creation.
     */
    public String new_album = "";               // Only filled when creating a NEW album
}
