/*
 * Drives a report portlet's dialog: it builds a Crystal report from the portlet's nested content
 * and shows a parameter form for it. It then either renders the report inline in the page or hands
 * a copy to the report viewer servlet. processAction fills the form from the request or, on reset,
 * drops the report and form, and prepareContext lazily rebuilds both and fills the Velocity
 * context. The report, form and submitted flag persist on the dialog across requests;
 * cleanupContext clears the flag after each render, so the viewer window is offered only on the
 * render that directly follows a submit.
 */
package com.belbelio.portlet.crystal;

import com.crystaldecisions.report.web.viewer.CrystalReportViewer;
import com.crystaldecisions.report.web.viewer.ReportServerControl;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKExceptionBase;
import com.belbelio.libs.util.Path;
import com.belbelio.pm.DocumentManager;
import com.belbelio.pm.Factory;
import com.belbelio.pm.PortalException;
import com.belbelio.pm.TemplateEngine;
import com.belbelio.pm.dialog.TemplateDialog;
import com.belbelio.pm.portlet.PmPortletContext;
import com.belbelio.pm.portlet.PmPortletRequest;
import com.belbelio.pm.portlet.PmRenderRequest;
import com.belbelio.pm.util.DataSourceCache;
import com.belbelio.portlet.crystal.form.FormFactory;
import com.belbelio.portlet.crystal.form.ReportForm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.ServletContext;

import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;

public class ReportDialog extends TemplateDialog {

	private static Logger _log = Logger.getLogger(ReportDialog.class);
	private Report _report = null;
	private ReportForm _form = null;
	/**
	 * Set by a non-reset action and cleared after rendering; showWindow needs it, but inline
	 * output does not.
	 */
	private boolean _wasSubmitted = false;

	public ReportDialog(TemplateEngine templateEngine,
		PortletConfig portletConfig) {
			super(templateEngine, portletConfig);
	}

	@Override
	protected void prepareContext(
		RenderRequest renderRequest,
		RenderResponse renderResponse,
		VelocityContext context) throws PortletException, IOException {

		init(renderRequest);
		context.put("report", _report);
		context.put("action", renderResponse.createActionURL());
		context.put("errors", _form.getErrors());
		context.put("fields", _form.getFields());
		context.put("buttons", getButtons());
		context.put("showWindow", showWindow());
		// Inline output is rendered whenever the form is complete, even without a submit, after
		// the form's values are pushed into _report's parameters.
		if (showInline()) {
			_form.updateParams(_report.getParams());
			context.put(
				"inlineReport", getInlineReport((PmRenderRequest)renderRequest));
		} else if (showWindow()) {
			// The window path fills a separate Report with the form's values and stores it in the
			// report cache; the returned id becomes the last URL segment, e.g. id "abc" with
			// context path "/ctx" gives "/ctx/reportViewer/abc".
			Report copy = createReportCopy(renderRequest, _report);
			_form.updateParams(copy.getParams());
			String id = getReportCache().store(copy);
			context.put("viewerUrl", getViewerUrl(renderRequest, id));
		}
	}

	@Override
	protected void cleanupContext(
		RenderRequest renderRequest,
		RenderResponse renderResponse,
		VelocityContext context) throws PortletException, IOException {

		_wasSubmitted = false;
	}

	@Override
	public void processAction(ActionRequest request, ActionResponse response)
		throws PortletException, IOException {

		// A reset closes and discards the report and form, so the next render recreates them; any
		// other action loads the request into the form, which expects a render to have created
		// _form beforehand.
		if (wasPressed(request, "buttonReset")) {
			destroy();
		} else {
			_form.init(request);
			_wasSubmitted = true;
		}
	}

	/**
	 * Only a non-null report is closed, so a second call just leaves both fields null.
	 */
	public void destroy() {
		if (_report != null) {
			_report.close();
		}
		_report = null;
		_form = null;
	}

	private void init(RenderRequest request) throws ReportException {
		if (_report == null) {
			_report = createReport((PmRenderRequest)request);
			_log.debug("initialized report: " + _report);
		}
		if (_form == null) {
			_form = FormFactory.createForm(_report);
			_log.debug("initialized form: " + _form);
		}
	}

	/**
	 * Worked cases: an inline report with an empty form gets no buttons, a non-inline report with
	 * an empty form gets only Ok, and any non-empty form gets Ok and Reset.
	 */
	private List getButtons() throws ReportException {
		ArrayList result = new ArrayList();
		if (!_report.isInline() || !_form.isEmpty()) {
			result.add("Ok");
		}
		if (!_form.isEmpty()) {
			result.add("Reset");
		}
		return result;
	}

	private boolean showWindow() throws ReportException {
		return _wasSubmitted && _form.isComplete() && !_report.isInline();
	}

	private boolean showInline() throws ReportException {
		return _form.isComplete() && _report.isInline();
	}

	private Report createReportCopy(RenderRequest request, Report report)
		throws ReportException {

		Report copy = new Report(report.getConfig());
		copy.init(
			this.getServletContext(),
			(PmPortletRequest)request
		);
		return copy;
	}

	/**
	 * If the nested configuration names a config path, the document there is parsed as the
	 * fallback configuration; otherwise the fallback is null.
	 */
	private Report createReport(PmRenderRequest request)
		throws ReportException {

		ReportConfig config = new ReportConfig(request.getNestedContent());
		config.setFallback(getReportConfig(config.getConfigPath()));
		config.setReportsDir(getReportsDir());
		config.setDataSourceCache(getDataSourceCache());

		Report report = new Report(config);
		report.init(this.getServletContext(), request);
		return report;
	}

	/**
	 * The reportsDir init parameter is required; without it report creation fails with a
	 * ReportException.
	 */
	private File getReportsDir() throws ReportException {
		String dir = getPortletConfig().getInitParameter("reportsDir");
		if (dir == null) {
			throw new ReportException("missing init param: reportsDir");
		}
		return new File(dir);
	}

	private ReportConfig getReportConfig(String path)
		throws ReportException {

		return path == null ? null : new ReportConfig(getContent(path));
	}

	private String getContent(String path) throws ReportException {
		try {
			return getDocumentManager().getContent(new Path(path));
		} catch (PortalException ex) {
			throw new ReportException(
				"cannot fetch document: " + path, ex);
		}
	}

	private DocumentManager getDocumentManager() {
		return Factory.getDocumentManager(this.getPortletContext());
	}

	private ReportCache getReportCache() {
		return (ReportCache)Factory.getBean(
			this.getPortletContext(), "reportCache");
	}

	private DataSourceCache getDataSourceCache() {
		return (DataSourceCache)Factory.getBean(
			this.getPortletContext(), "dataSourceCache");
	}

	/**
	 * Also checks name.x because an image submit button sends click coordinates as name.x and
	 * name.y instead of the plain name.
	 */
	private boolean wasPressed(ActionRequest request, String buttonName) {
		return request.getParameter(buttonName) != null
			|| request.getParameter(buttonName + ".x") != null;
	}

	private ServletContext getServletContext() {
		return ((PmPortletContext)this.getPortletContext())
			.getServletContext();
	}

	private String getInlineReport(PmRenderRequest request)
		throws ReportException {

		try {
			ReportServerControl viewer = getInlineViewer(_report);
			return viewer.getHtmlContent(
				request.getServletRequest(),
				request.getServletResponse(),
				this.getServletContext());
		} catch (ReportSDKExceptionBase ex) {
			throw new ReportException("cannot render inline report", ex);
		}
	}

	/**
	 * The inline viewer is embedded in the portlet's markup rather than its own page, with toolbar
	 * buttons, logo and lists turned off.
	 */
	private ReportServerControl getInlineViewer(Report report)
		throws ReportSDKExceptionBase, ReportException {

		CrystalReportViewer viewer = new CrystalReportViewer();

		viewer.setReportSource(report.getReportSource());
		viewer.setParameterFields(report.getFields());

		viewer.setOwnPage(false);
		viewer.setHasExportButton(false);
		viewer.setHasGotoPageButton(false);
		viewer.setHasLogo(false);
		viewer.setHasPageNavigationButtons(false);
		viewer.setHasPrintButton(false);
		viewer.setHasRefreshButton(false);
		viewer.setHasSearchButton(false);
		viewer.setHasToggleGroupTreeButton(false);
		viewer.setHasViewList(false);
		viewer.setHasZoomFactorList(false);

		return viewer;
	}

	private static String getViewerUrl(RenderRequest request, String id) {
		return request.getContextPath() + "/reportViewer/" + id;
	}
}
