// Stand-in for the portal's instance dialog: templates and localizers per portlet instance, templates/<root>/<instance>/, else templates/<root>/.
package com.belbelio.pm.dialog;

import com.belbelio.libs.web.form.ItemTool;
import com.belbelio.pm.TemplateEngine;
import com.belbelio.pm.doc.TextTool;
import com.belbelio.pm.portlet.PmPortletRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.PropertyResourceBundle;

import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;

public abstract class InstanceDialog extends TemplateDialog {
	protected InstanceDialog(TemplateEngine engine, PortletConfig config) {
		super(engine, config);
	}

	protected abstract String getRootDirectory();

	protected abstract String getTemplateName();

	public static String getInstanceName(PortletRequest request) {
		return ((PmPortletRequest) request).getPortletId().getInstanceName();
	}

	public String getInitParameter(String name, String defaultValue) {
		String value = getPortletConfig().getInitParameter(name);
		return value == null ? defaultValue : value;
	}

	private String getPath(PortletRequest request, String name) {
		String path = getRootDirectory() + "/" + getInstanceName(request) + "/" + name;
		return getTemplateEngine().exists(path) ? path : getRootDirectory() + "/" + name;
	}

	protected String getTemplatePath(PortletRequest request) {
		return getPath(request, getTemplateName());
	}

	public Template getInternalTemplate(PortletRequest request, String name) throws PortletException {
		return getTemplateEngine().getInternalTemplate(getPath(request, name));
	}

	/** Puts "text" (the instance's localizer) and "items" into the context. */
	protected void addLocalizers(PortletRequest request, VelocityContext context) throws IOException {
		String language = ((PmPortletRequest) request).getPortalUrl().getHostContext()
				.getValidLocale(request.getLocale()).getLanguage();
		InputStream in = getPortletContext().getResourceAsStream("/WEB-INF/templates/" + getRootDirectory() + "/"
				+ getInstanceName(request) + "/localizer_" + language + ".properties");
		if (in == null) {
			throw new IOException("no localizer for " + getInstanceName(request) + " in " + getRootDirectory());
		}
		TextTool text;
		try {
			text = new TextTool(new PropertyResourceBundle(in));
		} finally {
			in.close();
		}
		context.put("text", text);
		context.put("items", new ItemTool(text, request.getLocale()));
	}
}
