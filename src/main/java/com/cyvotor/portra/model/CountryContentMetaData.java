/*
 * Plain holder that Gson fills by field name: the outer map keys each entry, and each
 * CountryContent carries that entry's metadata. Gson writes the private fields directly, so most
 * fields have only getters; uid can also be set after parsing.
 */
package com.cyvotor.portra.model;

import java.util.Map;

/**
 * Gson target for the cached country JSON (the v1/<country> node), keyed by filter uid.
 */
public class CountryContentMetaData {

    private Map<String, CountryContent> filters;

    public Map<String, CountryContent> getFilters() {
        return filters;
    }

    public static class CountryContent {

        private String uid;
        private String name;
        private String status;
        private String platform;
        /**
         * When the JSON lacks order or updateTimeStamp, these stay at 0, because Gson leaves
         * primitive fields at their Java defaults.
         */
        private int order;
        private long updateTimeStamp;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getName() {
            return name;
        }

        public String getStatus() {
            return status;
        }

        public String getPlatform() {
            return platform;
        }

        public int getOrder() {
            return order;
        }

        public long getUpdateTimeStamp() {
            return updateTimeStamp;
        }
    }
}
