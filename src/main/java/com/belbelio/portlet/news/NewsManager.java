/*
 * Holds the per-session list of news feeds and the currently selected one. It loads the list from
 * portlet preferences once and writes it back after every change. getInstance keeps one instance
 * in the portlet session, so feed objects, their fetched content and their read ids persist across
 * requests. The current-feed getters fall back to the first feed and call its update, so reading
 * the current feed may trigger a fetch. The update interval, item count and item length come from
 * portlet init parameters, with defaults.
 */
package com.belbelio.portlet.news;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.portlet.ActionRequest;
import javax.portlet.PortletConfig;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;
import javax.portlet.ReadOnlyException;
import javax.portlet.RenderResponse;
import javax.portlet.ValidatorException;

import org.apache.log4j.Logger;

/**
 * All changes to the feeds must be stored using {@link
 * NewsManager#storeFeeds(ActionRequest)}.
 */
public class NewsManager {

    private static final String SESSION_KEY = NewsManager.class.getName();
    private static final String KEY_FEEDS = "feeds";
    private static final String KEY_UPDATE_INTERVAL = "updateInterval";
    private static final String KEY_MAX_ITEMS = "maxItems";
    private static final String KEY_MAX_ITEM_LENGTH = "maxItemLength";
    private static final int DEFAULT_UPDATE_INTERVAL = 60; // seconds
    private static final int DEFAULT_MAX_ITEMS = 10;
    private static final int DEFAULT_MAX_ITEM_LENGTH = 160;

    private static Logger _log = Logger.getLogger(NewsManager.class);

    private PortletConfig _config;
    private NewsAccessor _accessor;
    private List /* <NewsFeed> */ _feeds;
    private NewsFeed _currentFeed;

    public static NewsManager getInstance(PortletConfig config,
                                          PortletRequest request)
    {
        PortletSession session = request.getPortletSession();
        // The instance is keyed by class name, one per portlet session; once it exists, the config
        // and request of later calls are ignored.
        NewsManager instance = (NewsManager) session.getAttribute(SESSION_KEY);
        if (instance == null) {
            instance = new NewsManager(config, request);
            session.setAttribute(SESSION_KEY, instance);
        }
        return instance;
    }

    public NewsManager(PortletConfig config, PortletRequest request)
    {
        _config = config;
        _accessor = new NewsAccessor(request);
        // _config must already be set here, because each NewsFeed constructor reads getMaxItems
        // through it. Feeds are read from preferences only at creation.
        _feeds = fetchFeeds(request);
        _currentFeed = null;
    }

    public NewsAccessor getAccessor() {
        return _accessor;
    }

    public List getFeeds() {
        return _feeds;
    }

    public NewsFeed getCurrentFeed() {
        // A null selection falls back to the first feed; an empty list yields null.
        NewsFeed currentFeed = _currentFeed;
        if (currentFeed == null) {
            currentFeed = getDefaultFeed();
        }
        if (currentFeed != null) {
            // Every call may refetch, subject to the feed's update interval.
            currentFeed.update();
        }
        return currentFeed;
    }

    public NewsFeed selectFeed(int feedIndex) {
        try {
            // An invalid index, including -1 from a missing parameter, leaves the selection
            // unchanged.
            _currentFeed = (NewsFeed) _feeds.get(feedIndex);
        }
        catch (IndexOutOfBoundsException ignored) {}
        return getCurrentFeed();
    }

    public List getCurrentItems(RenderResponse response) {
        NewsFeed current = getCurrentFeed();
        return
            current == null ? Collections.EMPTY_LIST : current.getItems(response);
    }

    public void newFeed(ActionRequest request, NewsFeed feed)
        throws IOException, ValidatorException, ReadOnlyException
    {
        _feeds.add(feed);
        _currentFeed = feed;
        storeFeeds(request);
    }

    public void deleteFeed(ActionRequest request, NewsFeed feed)
        throws IOException, ValidatorException, ReadOnlyException
    {
        // remove matches by equals, which NewsFeed does not override, so only that same object is
        // removed. Clearing the selection makes the first feed current again.
        _feeds.remove(feed);
        _currentFeed = null;
        storeFeeds(request);
    }

    public void moveCurrentUp(ActionRequest request)
        throws IOException, ReadOnlyException, ValidatorException
    {
        NewsFeed current = getCurrentFeed();
        if (current == null || _feeds.size() < 2) {
            return;
        }
        int index = _feeds.indexOf(current);
        if (index > 0) {
            // Example: with [A, B, C] and B current at index 1, B is removed and reinserted at 0,
            // giving [B, A, C].
            _feeds.remove(current);
            _feeds.add(index - 1, current);
            storeFeeds(request);
        }
    }

    public void moveCurrentDown(ActionRequest request)
        throws IOException, ReadOnlyException, ValidatorException
    {
        NewsFeed current = getCurrentFeed();
        if (current == null || _feeds.size() < 2) {
            return;
        }
        int index = _feeds.indexOf(current);
        // Example: with [A, B, C] and B at index 1, removal gives [A, C] and insertion at 2 gives
        // [A, C, B]. The last feed stays in place.
        if (index < _feeds.size() - 1) {
            _feeds.remove(index);
            _feeds.add(index + 1, current);
            storeFeeds(request);
        }
    }

    public void storeFeeds(ActionRequest request)
        throws ReadOnlyException, IOException, ValidatorException
    {
        PortletPreferences prefs = request.getPreferences();
        // Only the name|url strings are written here; read ids are stored separately by
        // NewsFeed.setRead.
        prefs.setValues(KEY_FEEDS, asStringArray(_feeds));
        prefs.store();
    }

    public int getUpdateInterval() {
        return getInitParam(KEY_UPDATE_INTERVAL, DEFAULT_UPDATE_INTERVAL);
    }

    public int getMaxItems() {
        return getInitParam(KEY_MAX_ITEMS, DEFAULT_MAX_ITEMS);
    }

    public int getMaxItemLength() {
        return getInitParam(KEY_MAX_ITEM_LENGTH, DEFAULT_MAX_ITEM_LENGTH);
    }

    private int getInitParam(String key, int defaultValue) {
        try {
            // parseInt throws NumberFormatException for a missing (null) or non-numeric parameter,
            // so either case yields the default.
            return Integer.parseInt(_config.getInitParameter(key));
        }
        catch (NumberFormatException ignored) {
            return defaultValue;
        }
    }

    private NewsFeed getDefaultFeed() {
        return _feeds.isEmpty() ? null : (NewsFeed) _feeds.get(0);
    }

    private List /* <NewsFeed> */ fetchFeeds(PortletRequest request) {
        _log.debug("fetchFeeds()");
        List result = new ArrayList();
        PortletPreferences prefs = request.getPreferences();
        String[] values = prefs.getValues(KEY_FEEDS, new String[0]);
        for (int i = 0; i < values.length; i++) {
            try {
                // A malformed entry is logged and skipped, so one bad preference value does not
                // drop the rest. Passing this lets each feed read its limits from the manager.
                NewsFeed feed = NewsFeed.fromString(this, values[i]);
                feed.initFrom(prefs);
                result.add(feed);
            }
            catch (IllegalArgumentException e) {
                _log.error(e);
            }
        }
        return result;
    }

    private String[] asStringArray(List feeds) {
        List values = new ArrayList();
        for (Iterator i = feeds.iterator(); i.hasNext();) {
            NewsFeed f = (NewsFeed) i.next();
            values.add(f.asString());
        }
        return (String[]) values.toArray(new String[0]);
    }
}
