/*
 * Wraps one syndication entry of a NewsFeed for rendering. It exposes the title, clipped
 * description, link and read state, plus an action URL that carries the item's id back to the
 * portlet.
 */
package com.belbelio.portlet.news;

import com.sun.syndication.feed.synd.SyndContent;
import com.sun.syndication.feed.synd.SyndEntry;

import javax.portlet.PortletURL;
import javax.portlet.RenderResponse;

public class NewsItem {

    public static final String PARAM_ID = "id";

    private NewsFeed _feed;
    private SyndEntry _entry;
    private PortletURL _actionUrl;

    public NewsItem(NewsFeed feed, SyndEntry entry, RenderResponse response) {
        _feed = feed;
        _entry = entry;
        _actionUrl = response.createActionURL();
    }

    public String getTitle() {
        return _entry.getTitle();
    }

    public String getDescription() {
        SyndContent description = _entry.getDescription();
        // A missing description yields null rather than an empty string.
        return description != null ?
                _feed.clip(description.getValue()) :
                null;
    }

    public String getLink() {
        return notNull(_entry.getLink());
    }

    public PortletURL getActionUrl() {
        // The same URL object is reused, and each call resets its id parameter.
        _actionUrl.setParameter(PARAM_ID, getId());
        return _actionUrl;
    }

    public boolean isRead() {
        return _feed.isRead(getId());
    }


    private String getId() {
        // The id is the hash of the link, the same value NewsFeed keeps as read. Entries without a
        // link all share one id.
        return String.valueOf(getLink().hashCode());
    }

    private static String notNull(String s) {
        return s == null ? "" : s;
    }
}
