/*
 * A dialog portlet whose dialogs are FlowDialogs. Each new dialog parses
 * /WEB-INF/templates/flow/<instance>/flow.xml with the "flowParser" bean. Before the dialog
 * starts, a data source is injected into the flow's action when that action needs one.
 */
package com.belbelio.portlet.flow;

import com.belbelio.pm.Factory;
import com.belbelio.pm.TemplateEngine;
import com.belbelio.pm.dialog.Dialog;
import com.belbelio.pm.dialog.DialogPortlet;
import com.belbelio.pm.portlet.PmPortletRequest;

import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.sql.DataSource;

public class FlowPortlet extends DialogPortlet {

	/**
	 * Parses the definition again for every new dialog, so each dialog owns its own Flow and form
	 * state.
	 */
	protected Dialog newDialog(PortletRequest request)
			throws PortletException {
		return new FlowDialog(getTemplateEngine(), getPortletConfig(),
				getDefinition(request));
	}

	/**
	 * For dialogs that have only the portlet config: a portlet of that config reads the definition.
	 */
	static Flow getDefinition(PortletRequest request, PortletConfig config) throws PortletException {
		// A throwaway portlet is initialised with the given config so that it has a portlet
		// context and init parameters, which the instance method needs.
		FlowPortlet portlet = new FlowPortlet();
		portlet.init(config);
		return portlet.getDefinition(request);
	}

	private Flow getDefinition(PortletRequest request) throws PortletException {
		String path = getDefinitionPath(request);
		Flow flow = getFlowParser().parse(getResource(path));
		// The bean id comes from the portlet's "dataSourceId" init parameter. Actions that are not
		// DataSourceAware are left as parsed.
		if (flow.getAction() instanceof DataSourceAware) {
			((DataSourceAware) flow.getAction()).setDataSource(
					(DataSource) Factory.getBean(getPortletContext(), getInitParameter("dataSourceId")));
		}
		return flow;
	}

	private PortletContextResource getResource(String path) {
		return new PortletContextResource(getPortletContext(), path);
	}

	private String getDefinitionPath(PortletRequest request) {
		return "/WEB-INF/templates" + getFlowPath(request) + "/flow.xml";
	}

	private String getFlowPath(PortletRequest request) {
		return "/flow/" + getPortletInstanceName(request);
	}

	private String getPortletInstanceName(PortletRequest request) {
		return ((PmPortletRequest) request).getPortletId().getInstanceName();
	}

	private FlowParser getFlowParser() {
		return (FlowParser) Factory.getBean(getPortletContext(), "flowParser");
	}

	private TemplateEngine getTemplateEngine() {
		return Factory.getTemplateEngine(getPortletContext());
	}
}
