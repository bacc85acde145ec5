/*
 * Base for flow actions. It keeps the parameters an action was built with, reads submitted values
 * from a field map keyed by name, and loads the localizer bundle of the current portlet instance
 * into a Velocity context. The bundle path depends on the instance name and on the host's valid
 * locale, so the request must be a PmPortletRequest.
 */
package com.belbelio.portlet.flow;

import com.belbelio.libs.web.form.Field;
import com.belbelio.libs.web.form.ItemTool;
import com.belbelio.libs.web.form.SelectField;
import com.belbelio.libs.web.form.ValueField;
import com.belbelio.pm.HostContext;
import com.belbelio.pm.doc.TextTool;
import com.belbelio.pm.portlet.PmPortletRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.portlet.PortletContext;
import javax.portlet.PortletRequest;

import org.apache.velocity.VelocityContext;
import org.springframework.core.io.Resource;

public abstract class AbstractAction implements Action {

	/**
	 * Set once in the constructor. FlowParser passes the map of the action's param elements, from
	 * each name to its text.
	 */
	private final Map _parameters;

	public AbstractAction(Map parameters) {
		_parameters = parameters;
	}

	protected final String getParameter(String name) {
		return (String) _parameters.get(name);
	}

	/**
	 * Only ValueField and SelectField can be read. An unknown name or any other field type throws
	 * FlowException. A null value returns defaultValue.
	 */
	protected String getFieldValue(Map fields, String fieldName,
			String defaultValue) throws FlowException {
		Field field = (Field) fields.get(fieldName);
		if (field == null) {
			throw new FlowException("unknown field: " + fieldName);
		}
		String value;
		if (field instanceof ValueField) {
			value = ((ValueField) field).getValue();
		} else if (field instanceof SelectField) {
			value = ((SelectField) field).getSelectedValue();
		} else {
			throw new FlowException("unsupported field type: "
					+ field.getType());
		}
		return value == null ? defaultValue : value;
	}

	/**
	 * PropertyResourceBundle reads the whole stream in its constructor, so closing the stream in
	 * finally is safe. A missing file surfaces as FileNotFoundException from
	 * PortletContextResource.
	 */
	protected ResourceBundle getResourceBundle(PortletRequest request)
			throws IOException {
		PortletContext context = request.getPortletSession()
				.getPortletContext();
		Resource bundle = new PortletContextResource(context,
				getLocalizerPath(request));
		InputStream in = bundle.getInputStream();
		try {
			return new PropertyResourceBundle(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Example: instance "signup" with language "de" gives
	 * /WEB-INF/templates/flow/signup/localizer_de.properties, in the same directory as the
	 * flow.xml that FlowPortlet loads.
	 */
	private String getLocalizerPath(PortletRequest request) {
		return "/WEB-INF/templates" + getFlowPath(request) + "/localizer_"
				+ getLanguage(request) + ".properties";
	}

	protected String getFlowPath(PortletRequest request) {
		return "/flow/" + getPortletInstanceName(request);
	}

	private String getLanguage(PortletRequest request) {
		return getValidLocale(request).getLanguage();
	}

	private Locale getValidLocale(PortletRequest request) {
		return getHostContext(request).getValidLocale(request.getLocale());
	}

	private HostContext getHostContext(PortletRequest request) {
		return ((PmPortletRequest) request).getPortalUrl().getHostContext();
	}

	private String getPortletInstanceName(PortletRequest request) {
		return ((PmPortletRequest) request).getPortletId().getInstanceName();
	}

	/**
	 * Templates see the bundle as "text" and an ItemTool built on it as "items".
	 */
	protected void addLocalizers(PortletRequest request, VelocityContext context)
			throws IOException {
		TextTool text = new TextTool(getResourceBundle(request));
		context.put("text", text);
		context.put("items", new ItemTool(text, request.getLocale()));
	}
}
