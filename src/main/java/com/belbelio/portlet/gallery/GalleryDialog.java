/*
 * Base for the gallery dialogs: it fills the Velocity context with the list from the subclass's
 * getImages and a GalleryTool built from the render response and thumbnail pattern. Subclasses
 * must have getImages ready before calling prepareContext here.
 */
package com.belbelio.portlet.gallery;

import com.belbelio.pm.TemplateEngine;
import com.belbelio.pm.dialog.InstanceDialog;

import java.io.IOException;
import java.util.List;

import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.velocity.VelocityContext;

abstract class GalleryDialog extends InstanceDialog {
    /**
     * Request parameter carrying an image index, written by GalleryTool.getImage and read by both
     * dialogs' processAction.
     */
    protected static final String PARAM_IMAGE_INDEX = "idx";

    protected GalleryDialog(TemplateEngine engine, PortletConfig config) {
        super(engine, config);
    }

    protected String getRootDirectory() {
        return "gallery";
    }

    protected void prepareContext(RenderRequest request, RenderResponse response, VelocityContext context)
            throws PortletException, IOException {
        context.put("images", getImages());
        context.put("gallery", new GalleryTool(response, getThumbnailPattern()));
    }

    private String getThumbnailPattern() {
        return getInitParameter("thumbnailFormat", "thumbs/{1}.{2}");
    }

    protected abstract List<Image> getImages();
}
