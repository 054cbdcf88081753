/*
 * Gson target for the cached content JSON: a "filters" object mapping keys to ContentBase items.
 */
package com.cyvotor.portra.model;

import java.util.Map;

public class ContentMetaData {

    private Map<String, ContentBase> filters;

    public Map<String, ContentBase> getFilters() {
        return filters;
    }

    public void setFilters(Map<String, ContentBase> filters) {
        this.filters = filters;
    }

}
