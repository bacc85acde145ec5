/*
 * Supplies DialogPortlet with a new SqlDialog each time one is requested, built from the template
 * engine looked up for this portlet context and from the portlet's own config.
 */
package com.belbelio.portlet.sql;

import com.belbelio.pm.Factory;
import com.belbelio.pm.TemplateEngine;
import com.belbelio.pm.dialog.Dialog;
import com.belbelio.pm.dialog.DialogPortlet;

import javax.portlet.PortletException;
import javax.portlet.PortletRequest;

import org.apache.log4j.Logger;

public class SqlPortlet extends DialogPortlet {
	private static Logger _log = Logger.getLogger(SqlPortlet.class);

	protected Dialog newDialog(PortletRequest request)
			throws PortletException {
		_log.debug("returning new dialog");
		return new SqlDialog(getTemplateEngine(), getPortletConfig());

	}
	private TemplateEngine getTemplateEngine() {
		_log.debug("returning template engine");
		return Factory.getTemplateEngine(getPortletContext());
	}
}
