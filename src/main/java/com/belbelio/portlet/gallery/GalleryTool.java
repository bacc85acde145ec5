/*
 * Helper put into templates as "gallery" that builds action URLs for choosing an image and turns
 * image URIs into thumbnail paths.
 */
package com.belbelio.portlet.gallery;

import com.belbelio.libs.util.Path;

import java.text.MessageFormat;

import javax.portlet.PortletURL;
import javax.portlet.RenderResponse;

public class GalleryTool {
    private final RenderResponse _response;
    private final MessageFormat _thumbnailPattern;

    GalleryTool(RenderResponse response, String thumbnailPattern) {
        _response = response;
        // The pattern is parsed once here, so a malformed thumbnailFormat fails when the tool is
        // built; with the default pattern, base name "cat" and extension "jpg" give
        // "thumbs/cat.jpg".
        _thumbnailPattern = new MessageFormat(thumbnailPattern);
    }

    public PortletURL getImage(int index) {
        PortletURL result = _response.createActionURL();
        result.setParameter(GalleryDialog.PARAM_IMAGE_INDEX, String.valueOf(index));
        return result;
    }

    public PortletURL getAction() {
        return _response.createActionURL();
    }

    public String getThumbnail(String uri) {
        Path path = new Path(uri);
        Path base = new Path(path.getBasename());
        return _thumbnailPattern.format(new Object[] {
            base.getParent().asString(),
            base.getName(),
            path.getExtension() });
    }
}
