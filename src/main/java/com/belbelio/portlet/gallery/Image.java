/*
 * One gallery entry's URI and title; the title is null when its source line had no space.
 */
package com.belbelio.portlet.gallery;

public class Image {
    private final String _uri;
    private final String _title;

    Image(String uri, String title) {
        _uri = uri;
        _title = title;
    }

    public String getTitle() {
        return _title;
    }

    public String getUri() {
        return _uri;
    }
}
