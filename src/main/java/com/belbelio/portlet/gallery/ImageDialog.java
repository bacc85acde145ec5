/*
 * Shows one image from a list shared with the overview, holding the selected index as mutable
 * state. A render puts the list and index into the context. An action either moves to the index in
 * the request or, when the request has no index, ends this dialog through Dialog.removeCurrent.
 */
package com.belbelio.portlet.gallery;

import com.belbelio.pm.TemplateEngine;
import com.belbelio.pm.dialog.Dialog;

import java.io.IOException;
import java.util.List;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.velocity.VelocityContext;

public class ImageDialog extends GalleryDialog {
    private final List<Image> _images;
    private int _idx;

    public ImageDialog(TemplateEngine templateEngine, PortletConfig portletConfig, List<Image> images,
            int idx) {
        super(templateEngine, portletConfig);
        _images = images;
        _idx = idx;
    }

    protected String getTemplateName() {
        return "image.vm";
    }

    @Override
    protected void prepareContext(RenderRequest request, RenderResponse response, VelocityContext context) throws PortletException, IOException {
        super.prepareContext(request, response, context);
        context.put("idx", new Integer(_idx));
    }

    public void processAction(ActionRequest request, ActionResponse response) throws PortletException, IOException {
        String idxParam = request.getParameter(PARAM_IMAGE_INDEX);
        if (idxParam == null) {
            Dialog.removeCurrent(request);
        } else {
            // Not range-checked; non-numeric text throws NumberFormatException.
            _idx = Integer.parseInt(idxParam);
        }
    }

    @Override
    protected List<Image> getImages() {
        return _images;
    }
}
