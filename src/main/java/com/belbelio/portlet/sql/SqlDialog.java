/*
 * Renders the configured query's rows into a Velocity context and, when the config has an update
 * template, adds an action URL and Save/Reset buttons. On render, prepareContext fetches the
 * DataSourceCache bean and reads the config from the request's nested content, with an optional
 * fallback document named by sql.config. It builds the SqlForm only if none exists, keeping it in
 * _form between render and action. processAction writes changes on Save and then always clears
 * _form, so the next render queries the database again.
 */
package com.belbelio.portlet.sql;

import com.belbelio.libs.util.Path;
import com.belbelio.pm.DocumentManager;
import com.belbelio.pm.Factory;
import com.belbelio.pm.PortalException;
import com.belbelio.pm.TemplateEngine;
import com.belbelio.pm.dialog.TemplateDialog;
import com.belbelio.pm.portlet.PmRenderRequest;
import com.belbelio.pm.util.DataSourceCache;

import java.io.IOException;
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

public class SqlDialog extends TemplateDialog {
	private static Logger _log = Logger.getLogger(SqlDialog.class);
	private DataSourceCache _cache = null;
	private SqlForm _form = null;

	public SqlDialog(TemplateEngine engine, PortletConfig config) {
		super(engine, config);
	}

	protected void prepareContext(
			RenderRequest request, RenderResponse response, VelocityContext context)
			throws PortletException, IOException {
		// The cache is stored in a field because getSqlConfig(String) needs it to build the
		// fallback config.
		_cache = (DataSourceCache) Factory.getBean(
				request.getPortletSession().getPortletContext(),
				"dataSourceCache"
				);

		SqlConfig config = getSqlConfig((PmRenderRequest)request, _cache);
		// init returns early if a form already exists, so a reused form keeps the values that were
		// originally loaded.
		init(config);
		context.put("errors", _form.getErrors());
		context.put("columnLabels", _form.getColumnLabels());
		context.put("rows", _form.getRows());
		// Read-only configs get neither an action URL nor buttons.
		if (config.isMutable()) {
			_log.debug("mutable query");
			context.put("action", response.createActionURL());
			context.put("buttons", getButtons());
		}
	}

	private List getButtons() {
		ArrayList result = new ArrayList();
		result.add("Save");
		result.add("Reset");
		return result;
	}

	private SqlConfig getSqlConfig(PmRenderRequest request, DataSourceCache cache)
			throws PortletException {
		SqlConfig config =
			new SqlConfig(request.getNestedContent(), cache);
		_log.debug("loaded config: " + config);
		// The fallback is null when sql.config is not set.
		config.setFallback(getSqlConfig(config.getConfigPath()));
		return config;
	}

	private SqlConfig getSqlConfig(String path) throws PortletException {
		return (path == null)
		        ? null : new SqlConfig(getContent(path), _cache);
	}

	private String getContent(String path) throws PortletException {
		try {
			return getDocumentManager().getContent(new Path(path));
		} catch (PortalException e) {
			throw new PortletException(
				"cannot fetch document: " + path, e);
		}
	}

	private DocumentManager getDocumentManager() {
		return Factory.getDocumentManager(getPortletContext());
	}

	private void init(SqlConfig config) throws PortletException {
		// Rendering again without an action reuses the existing form rather than running the query
		// again.
		if (_form != null) {
			_log.debug("form already exists: " + _form);
			return;
		}
		try {
			MutableResult result = MutableResult.createMutableResult(config);
			_log.debug("created MutableResult" + result);
			_form = SqlForm.createForm(result);
			_log.debug("initialized form: " + _form);
		}
		catch (Exception e) {
			_log.debug("error in init" + e);
			// Any failure while querying or building the form is wrapped in a PortletException.
			throw new PortletException(e);
		}
	}

	public void processAction(ActionRequest request, ActionResponse response)
			throws PortletException, IOException {
		_log.debug("processAction");
		// Saving needs both the Save parameter and an existing form; Reset or any other action
		// only discards the form.
		if (request.getParameter("buttonSave") != null && _form != null) {
			_form.init(request);
			_form.update();
		}
		// _form is cleared in every case so the next render reloads the rows.
		_form = null;
	}
}
