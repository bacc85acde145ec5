/*
 * Represents one configured news feed: its name and URL, the fetched syndication feed, and the ids
 * of items the user has read. NewsManager builds each instance from a stored "name|url" string and
 * then calls initFrom to load the read ids from portlet preferences. update refetches through the
 * manager's accessor once the manager's update interval has passed. getItems wraps the fetched
 * entries into NewsItem objects, capped at the manager's item limit. setRead adds an id and writes
 * the whole read set back to preferences.
 */
package com.belbelio.portlet.news;

import com.belbelio.libs.collection.FifoSet;
import com.belbelio.libs.util.Path;
import com.sun.syndication.feed.synd.SyndEntry;
import com.sun.syndication.feed.synd.SyndFeed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.ReadOnlyException;
import javax.portlet.RenderResponse;
import javax.portlet.ValidatorException;

import org.apache.log4j.Logger;

public class NewsFeed {

    private static Logger _log = Logger.getLogger(NewsFeed.class);

    private NewsManager _manager;
    private String _name;
    private String _url;
    private SyndFeed _feed;
    private long _lastUpdated;
    private Set _readIds;

    /**
     * Splits on a literal '|' and requires exactly two parts, so a URL containing '|' is rejected;
     * so is "news|", because split drops the trailing empty part.
     */
    public static NewsFeed fromString(NewsManager manager, String s) {
        String[] parts = s.split("\\|");
        if (parts.length != 2) {
            throw new IllegalArgumentException(
                "invalid feed definition: '" + s + "'");
        }
        return new NewsFeed(manager, parts[0], parts[1]);
    }

    public NewsFeed(NewsManager manager, String name, String url) {
        if (name == null) {
            throw new IllegalArgumentException("feed name must not be null");
        }
        if (url == null) {
            throw new IllegalArgumentException("feed url must not be null");
        }
        _manager = manager;
        _name = name;
        _url = url;
        _feed = null;
        // -1 means never fetched, so lastUpdatedBefore is true and the first update always
        // fetches.
        _lastUpdated = -1;
        // Sized from the manager's max-items setting; initFrom and setRead fill it.
        _readIds = new FifoSet(manager.getMaxItems());
        _log.debug("created " + name + ": " + url);
    }

    public void initFrom(PortletPreferences prefs) {
        // Read ids are kept in preferences under a key derived from the URL hash (see getId), one
        // key per feed.
        String[] readIds = prefs.getValues(getId(), new String[0]);
        for (int i = 0; i < readIds.length; i++) {
            _readIds.add(readIds[i]);
        }
    }

    public boolean isValid() {
        return _feed != null;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getUrl() {
        return _url;
    }

    public void setUrl(String url) {
        _url = url;
        // Dropping the fetched feed and resetting the timestamp makes the next update fetch from
        // the new URL.
        _feed = null;
        _lastUpdated = -1;
    }

    public String asString() {
        return _name + "|" + _url;
    }

    public boolean isRead(String itemId) {
        return _readIds.contains(itemId);
    }

    public void setRead(PortletRequest request, String itemId)
        throws ReadOnlyException, ValidatorException, IOException
    {
        _readIds.add(itemId);
        PortletPreferences prefs = request.getPreferences();
        // The whole read set is rewritten each time and then persisted by store; if store throws,
        // the id is already added in memory.
        prefs.setValues(getId(), getReadIdsAsArray());
        prefs.store();
    }

    public void update() {
        // Example with the default 60-second interval: a feed fetched at time t ms is fetched
        // again only once now() exceeds t + 60000.
        if (lastUpdatedBefore(_manager.getUpdateInterval())) {
            _feed = fetchFeed();
            // The timestamp is set even when the fetch failed and returned null, so a broken feed
            // is retried only after the interval.
            _lastUpdated = now();
            _log.debug("updated " + _name + ": " +
                (_feed == null ? null : _feed.getTitle()));
        }
    }

    public String getTitle() {
        return _feed == null ? "" : _feed.getTitle();
    }

    public String getDescription() {
        return _feed == null ? "" : clip(_feed.getDescription());
    }

    public String getLink() {
        return _feed == null ? "" : _feed.getLink();
    }

    public List /* <NewsItem> */ getItems(RenderResponse response) {
        List items = new ArrayList();
        if (isValid()) {
            List entries = _feed.getEntries();
            if (!entries.isEmpty()) {
                for (Iterator i = entries.iterator(); i.hasNext();) {
                    SyndEntry entry = (SyndEntry) i.next();
                    items.add(new NewsItem(this, entry, response));
                    // Stops once the manager's item limit is reached; each NewsItem gets its own
                    // action URL from the response.
                    if (items.size() == _manager.getMaxItems()) {
                        break;
                    }
                }
            }
        }
        return items;
    }

    public String clip(String text) {
        return clip(text, _manager.getMaxItemLength());
    }

    private String getId() {
        return String.valueOf(_url.hashCode());
    }

    private String[] getReadIdsAsArray() {
        return (String[]) _readIds.toArray(new String[_readIds.size()]);
    }

    private SyndFeed fetchFeed() {
        try {
            NewsAccessor fetcher = _manager.getAccessor();
            // URLs starting with '/' are wrapped in a Path; all others are passed to the accessor
            // as strings.
            if (_url.startsWith("/")) {
                return fetcher.fetchFeed(new Path(_url));
            }
            else {
                return fetcher.fetchFeed(_url);
            }
        }
        catch (Exception e) {
            _log.error("Cannot read feed: " + _url, e);
            return null;
        }
    }

    private boolean lastUpdatedBefore(int seconds) {
        return _lastUpdated < now() - seconds * 1000;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    /**
     * Text shorter than maxSize passes unchanged. Longer text is cut to maxSize characters, its
     * last partial word is dropped and " ..." is appended. Example with maxSize 10: "hello big
     * world" is cut to "hello big " and becomes "hello big ...".
     */
    static private String clip(String s, int maxSize) {
        return s == null || s.length() < maxSize ? 
            s :
            removeLastWord(s.substring(0, maxSize))  + " ...";
    }

    static private String removeLastWord(String s) {
        int pos = s.lastIndexOf(' ');
        // Without a space, the cut text is kept whole.
        return pos == -1 ? s : s.substring(0, pos);
    }
}
