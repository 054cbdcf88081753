/*
 * Holds update timestamps for the content list and for each country key, plus a status for each
 * country. Both fields start non-null, as a ContentPrepareMetaData with timestamp 0 and an empty
 * map, so their getters return null only after a setter has been given null.
 */
package com.cyvotor.portra.model;

import java.util.HashMap;
import java.util.Map;

public class PrepareMetaData {

    private ContentPrepareMetaData contents = new ContentPrepareMetaData();
    private Map<String, CountryPrepareMetaData> countries = new HashMap<>();

    public ContentPrepareMetaData getContents() {
        return contents;
    }

    public void setContents(ContentPrepareMetaData contents) {
        this.contents = contents;
    }

    public Map<String, CountryPrepareMetaData> getCountries() {
        return countries;
    }

    public void setCountries(Map<String, CountryPrepareMetaData> countries) {
        this.countries = countries;
    }

    /**
     * This is a non-static inner class, so creating one needs an enclosing instance, as in
     * outer.new ContentPrepareMetaData(ts).
     */
    public class ContentPrepareMetaData {

        private long updateTimeStamp = 0;

        public ContentPrepareMetaData() {
        }

        public ContentPrepareMetaData(long updateTimeStamp) {
            this.updateTimeStamp = updateTimeStamp;
        }

        public long getUpdateTimeStamp() {
            return updateTimeStamp;
        }

        public void setUpdateTimeStamp(long updateTimeStamp) {
            this.updateTimeStamp = updateTimeStamp;
        }
    }

    public class CountryPrepareMetaData {

        private long updateTimeStamp = 0;
        private String status = "draft";

        /**
         * The only constructor sets both fields, so the 0 and "draft" initializers are replaced
         * whenever it runs.
         */
        public CountryPrepareMetaData(long updateTimeStamp, String status) {
            this.updateTimeStamp = updateTimeStamp;
            this.status = status;
        }

        public long getUpdateTimeStamp() {
            return updateTimeStamp;
        }

        public void setUpdateTimeStamp(long updateTimeStamp) {
            this.updateTimeStamp = updateTimeStamp;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

}
