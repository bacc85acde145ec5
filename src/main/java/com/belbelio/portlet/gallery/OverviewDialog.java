/*
 * Reads the gallery's image list from the nested content of the render request, and opens an
 * ImageDialog for the image chosen in an action. Each render rebuilds _images, and processAction
 * hands that list to the new dialog, so an action relies on a render having happened first.
 */
package com.belbelio.portlet.gallery;

import com.belbelio.pm.TemplateEngine;
import com.belbelio.pm.dialog.Dialog;
import com.belbelio.pm.portlet.PmRenderRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;

class OverviewDialog extends GalleryDialog {
    private static final Logger _log = Logger.getLogger(OverviewDialog.class);

    OverviewDialog(TemplateEngine templateEngine, PortletConfig portletConfig) {
        super(templateEngine, portletConfig);
    }

    protected String getTemplateName() {
        return "overview.vm";
    }

    @Override
    protected void prepareContext(RenderRequest request, RenderResponse response, VelocityContext context) throws PortletException, IOException {
        // Assigned before super.prepareContext, which reads it through getImages.
        _images = getImagesFromNestedContent(request);
        _log.info("Images: " + _images);
        super.prepareContext(request, response, context);
    }

    public void processAction(ActionRequest request, ActionResponse response) throws PortletException, IOException {
        // A missing or non-numeric idx throws NumberFormatException here.
        int idx = Integer.parseInt(request.getParameter(PARAM_IMAGE_INDEX));
        Dialog.addCurrent(request, new ImageDialog(getTemplateEngine(), getPortletConfig(), _images, idx));
    }

    private List<Image> getImagesFromNestedContent(RenderRequest request) {
        List<Image> images = new ArrayList<Image>();
        // The request must be a PmRenderRequest; any other type makes the cast throw
        // ClassCastException.
        String nestedContent = ((PmRenderRequest)request).getNestedContent();
        if (nestedContent != null) {
            BufferedReader content = new BufferedReader(new StringReader(nestedContent));
            try {
                for (String line; (line = content.readLine()) != null;) {
                    // Each non-blank trimmed line is one image. Text up to the first space is the
                    // URI and the trimmed rest is the title, so "  a.jpg  My cat " gives URI
                    // "a.jpg" and title "My cat", while "b.png" gives a null title.
                    String image = line.trim();
                    if (image.length() > 0) {
                        int i = image.indexOf(' ');
                        String[] uriAndTitle = i == -1
                            ? new String[] { image, null }
                            : new String[] { image.substring(0, i), image.substring(i + 1).trim() };
                        images.add(new Image(uriAndTitle[0],uriAndTitle[1]));
                    }
                }
                content.close();
            } catch (IOException e) {
                // A StringReader does no real I/O, so this branch is not expected to run.
                throw new AssertionError("IOException occured reading a StringReader");
            }
        }
        return images;
    }

    @Override
    protected List<Image> getImages() {
        return _images;
    }

    protected List<Image> _images;
}
