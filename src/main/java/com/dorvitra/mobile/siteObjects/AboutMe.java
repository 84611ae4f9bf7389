/*
 * Holds profile details as empty-string defaults, plus three nested records for linked users whose
 * lclass_color defaults to FFFFFF. The nested classes are inner, non-static classes, so creating
 * one needs an enclosing AboutMe instance. The owned, invited and fumarried references start null,
 * and the getters return them as they are.
 */
package com.dorvitra.mobile.siteObjects;

public class AboutMe {

    public AboutMe () {}

    public String age = "";
    public String sex = "";
    public String joined = "";
    public String relationship_status = "";
    public String dob = "";
    public String referrals = "";
    public String crush = "";
    public String worth = "";
    public String location = "";

    public Owned owned;
    public Invited invited;
    public FuMarried fumarried;

    public class Owned {
        public String user_id = "";
        public String dname = "";
        public String lclass_color = "FFFFFF";
    }

    public class Invited {
        public String user_id = "";
        public String dname = "";
        public String lclass_color = "FFFFFF";
    }

    public class FuMarried {
        public String user_id = "";
        public String dname = "";
        public String lclass_color = "FFFFFF";
    }

    public Owned getOwned() {return owned; }
    public Invited getInvited() {return invited; }
    public FuMarried getFuMarried() {return fumarried; }

}
