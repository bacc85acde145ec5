/*
 * Serves the reports the dialog opens in a separate window, as a PDF download or in the
 * interactive viewer depending on the report's type. The report id is the URL's path info; the
 * first request for an id takes the report out of the shared report cache and moves it into the
 * user's HTTP session, and later requests with that id are answered from the session. Each request
 * gets a new viewer control that is disposed after processing, and any failure is rethrown as a
 * ServletException.
 */
package com.belbelio.portlet.crystal;

import com.crystaldecisions.report.web.viewer.CrystalReportInteractiveViewer;
import com.crystaldecisions.report.web.viewer.ReportExportControl;
import com.crystaldecisions.report.web.viewer.ReportServerControl;
import com.crystaldecisions.sdk.occa.report.exportoptions.ExportOptions;
import com.crystaldecisions.sdk.occa.report.exportoptions.ReportExportFormat;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKExceptionBase;
import com.belbelio.pm.Factory;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class ReportViewerServlet extends HttpServlet {

	private static Logger _log = Logger.getLogger(ReportViewerServlet.class);

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse res)
		throws ServletException {

		// POST requests are served exactly like GET.
		this.doGet(req, res);
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse res)
		throws ServletException {

		try {
			Report report = getReport(req);
			ReportServerControl control = getServerControl(report);
			try {
				control.processHttpRequest(req, res, this.getServletContext(), null);
			} finally {
				// Disposal runs in finally so the control is released even when processing throws.
				control.dispose();
			}
		} catch (Exception ex) {
			throw new ServletException("cannot render report", ex);
		}
	}

	private ReportServerControl getServerControl(Report report)
		throws ReportException, ReportSDKExceptionBase {

		Report.Type type = report.getType();

		if (Report.Type.PDF == type) {
			return getPdfViewer(report);
		} else if (Report.Type.VIEWER == type) {
			return getInteractiveViewer(report);
		} else {
			throw new IllegalStateException("illegal report type: " + type);
		}
	}

	private ReportServerControl getPdfViewer(Report report)
		throws ReportException, ReportSDKExceptionBase {

		_log.debug("getPdfViewer");

		ReportExportControl control = new ReportExportControl();
		control.setReportSource(report.getReportSource());
		control.setParameterFields(report.getFields());

		ExportOptions opts = new ExportOptions();
		opts.setExportFormatType(ReportExportFormat.PDF);
		control.setExportOptions(opts);

		// Sending the PDF as an attachment makes the browser offer a download rather than display
		// it.
		control.setExportAsAttachment(true);

		return control;
	}

	private ReportServerControl getInteractiveViewer(Report report)
		throws ReportException, ReportSDKExceptionBase {

		_log.debug("getInteractiveViewer");
		CrystalReportInteractiveViewer viewer = new CrystalReportInteractiveViewer();

		viewer.setReportSource(report.getReportSource());
		viewer.setParameterFields(report.getFields());

		// Unlike the dialog's inline viewer, this one renders as its own page and keeps a refresh
		// button.
		viewer.setOwnPage(true);
		viewer.setHasRefreshButton(true);
		viewer.setDisplayGroupTree(false);
		viewer.setHasHeaderArea(false);

		return viewer;
	}

	private Report getReport(HttpServletRequest request) throws ServletException {
		String id = getReportId(request);
		Report report = getReport(request, id);
		if (report == null) {
			throw new ServletException("invalid report id: " + id);
		} else {
			return report;
		}
	}

	private String getReportId(HttpServletRequest request) throws ServletException {
		String pathInfo = request.getPathInfo();
		if (pathInfo == null) {
			throw new ServletException("missing report id");
		} else {
			// Drops the leading slash: path info "/abc" gives id "abc".
			return pathInfo.substring(1);
		}
	}

	private Report getReport(HttpServletRequest request, String id) {
		// remove lets only one request take a cache entry; if the id is in neither cache nor
		// session, load returns null and getReport reports an invalid id.
		Report result = getReportCache().remove(id);
		if (result != null) {
			store(request.getSession(), id, result);
			return result;
		} else {
			return load(request.getSession(), id);
		}
	}

	private ReportCache getReportCache() {
		return (ReportCache)Factory.getBean(
			this.getServletContext(), "reportCache");
	}

	private static Report load(HttpSession session, String id) {
		return (Report)session.getAttribute(getSessionKey(id));
	}

	private static void store(HttpSession session, String id, Report report) {
		session.setAttribute(getSessionKey(id), report);
	}

	private static String getSessionKey(String id) {
		// For example, id "abc" gives "com.belbelio.portlet.crystal.Report_abc".
		return new StringBuffer()
			.append(Report.class.getName())
			.append("_")
			.append(id)
			.toString();
	}
}
