/*
 * Holds four arrays of filter options, one per nested type, each null until assigned and returned
 * as is by a plain getter. Every nested type has the same title, count and value fields.
 */
package com.dorvitra.mobile.siteObjects;

public class SearchFilter {

    public Sex[] sex;
    public Age[] age;
    public Status[] status;
    public Distance[] distance;

    public Age[] getAge() {
        return this.age;
    }
    public Sex[] getSex() { return this.sex; }
    public Status[] getStatus() { return this.status; }

    public Distance[] getDistance() { return this.distance; }

    /**
     * Age and its siblings are non-static inner classes, so each instance needs an enclosing
     * SearchFilter.
     */
    public class Age {
        public String title = "";
        public int count = 0;
        public String value = "";
    }

    public class Sex {
        public String title = "";
        public int count = 0;
        public String value = "";
    }

    public class Status {
        public String title = "";
        public int count = 0;
        public String value = "";
    }

    public class Distance {
        public String title = "";
        public int count = 0;
        public String value = "";
    }

}
