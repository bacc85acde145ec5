/*
 * Supplies a portlet whose dialog shows one fixed Velocity template and does nothing else.
 * newDialog builds an EscapeToolDialog from the portlet's template engine and config. The dialog
 * adds no values to the template context, ignores every action request, and names its template
 * through a directory and a file name.
 */
package com.belbelio.portlet.example;

import com.belbelio.pm.TemplateEngine;
import com.belbelio.pm.dialog.Dialog;
import com.belbelio.pm.dialog.InstanceDialog;
import com.belbelio.pm.dialog.TemplatePortlet;

import java.io.IOException;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.velocity.VelocityContext;

public class EscapeToolPortlet extends TemplatePortlet {

    @Override
    protected Dialog newDialog(RenderRequest request) throws PortletException {
        // A fresh dialog is created on each call, using the engine and config that the inherited
        // getters return.
        return new EscapeToolDialog(getTemplateEngine(), getPortletConfig());
    }

    private class EscapeToolDialog extends InstanceDialog {

        public EscapeToolDialog(final TemplateEngine engine, final PortletConfig config) {
            super(engine, config);
        }

        /**
         * The template gets no extra values from this dialog.
         */
        @Override
        protected void prepareContext(final RenderRequest request,
                                      final RenderResponse response,
                                      final VelocityContext context) throws PortletException {
            // nothing to do
        }

        @Override
        public void processAction(ActionRequest request, ActionResponse response) throws PortletException,
                IOException {
            // nothing to do
        }

        @Override
        protected String getRootDirectory() {
            return "escape";
        }

        @Override
        protected String getTemplateName() {
            return "view.vm";
        }

    }

}
