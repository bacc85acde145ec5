/*
 * Holds reports under string ids for later retrieval by remove. Ids are counted up from 1000, so
 * the first store returns "1000" and the next "1001". All access is synchronized on the cache.
 */
package com.belbelio.portlet.crystal;

import com.belbelio.libs.collection.LruMap;

import java.util.Map;

public class ReportCache {

    private Map _reports; // id => Report
    private int _nextId;

    public ReportCache() {
        // Reports are held in an LruMap built with the size 50.
        _reports = new LruMap(50);
        _nextId = 1000;
    }

    public synchronized String store(Report report) {
        String id = createId();
        _reports.put(id, report);
        return id;
    }

    public synchronized Report remove(String id) {
        return (Report) _reports.remove(id);
    }

    private synchronized String createId() {
        return String.valueOf(_nextId++);
    }
    
}
