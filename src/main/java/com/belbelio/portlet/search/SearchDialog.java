/*
 * Runs searches and renders their results through view.vm, keeping the current query, page index,
 * result and errors in fields of the dialog between the action and render phases. Each render
 * merges parameters from nested content, a pending remote-control request and the last user query,
 * and keeps the non-underscore keys as the query. A search runs in processAction, or during render
 * when the _executeSearch flag is true. Queries come from a config.vm template fed with the query
 * plus user and calendar tools.
 */
package com.belbelio.portlet.search;

import com.belbelio.libs.search.Page;
import com.belbelio.libs.search.SearchEngine;
import com.belbelio.libs.search.SearchException;
import com.belbelio.libs.search.SearchQuery;
import com.belbelio.libs.search.SearchResult;
import com.belbelio.libs.search.config.Configuration;
import com.belbelio.libs.search.config.TemplateConfigBuilder;
import com.belbelio.libs.util.StringUtils;
import com.belbelio.libs.xmlapi.XMLAPICode;
import com.belbelio.pm.TemplateEngine;
import com.belbelio.pm.dialog.InstanceDialog;
import com.belbelio.pm.doc.CalendarTool;
import com.belbelio.pm.doc.UserTool;
import com.belbelio.pm.portlet.PmPortletRequest;
import com.belbelio.pm.portlet.PmRenderRequest;
import com.belbelio.pm.util.RequestUtil;
import com.belbelio.portlet.PortletUtil;
import com.belbelio.portlet.remote.RemoteControlDialog;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletURL;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.exception.VelocityException;

public class SearchDialog extends InstanceDialog {
	private static Logger _log = Logger.getLogger(SearchDialog.class);
	private static final DateFormat ISO_DATE_TIME_FORMAT =
		new SimpleDateFormat("yyyyMMddHHmmss");

	/**
	 * Keys with this prefix steer the dialog rather than the search, so getQueryParams drops them
	 * and they never reach the config template or the generated URLs.
	 */
	private static final String INTERNAL_PARAM_PREFIX = "_";
	private static final String PAGE_INDEX = "_pageIndex";
	private static final String EXECUTE_ON_RENDER = "_executeSearch";

	private SearchEngine _searchEngine;

	/**
	 * Non-underscore parameters of the last query, each value a single String; it is replaced
	 * rather than changed in place, so it may hold the immutable empty map.
	 */
	private Map _lastQueryParams;
	private int _lastPageIndex;
	private SearchResult _result;
	/**
	 * Formatted error-stack messages of the last failed search; null when the last search
	 * succeeded or none ran.
	 */
	private List _errors; // of Strings
	/**
	 * Set during render and read by the next processAction to decide whether that action searches
	 * itself or leaves it to the render.
	 */
	private boolean _wantsExecutionOnRender;

	public SearchDialog(
			TemplateEngine templateEngine, PortletConfig config, SearchEngine searchEngine) {
		super(templateEngine, config);
		_searchEngine = searchEngine;
		_lastQueryParams = Collections.emptyMap();
		_result = null;
	}

    @Override
    protected String getRootDirectory() {
        return "search";
    }

    @Override
    protected String getTemplateName() {
        return "view.vm";
    }

	@Override
	public void processAction(ActionRequest request, ActionResponse response)
	throws PortletException, IOException {
		Map params = request.getParameterMap();
		// The action's own parameters replace the whole query, so keys missing from the form drop
		// out, and a missing _pageIndex restarts at page 0.
		determineQueryParams(params);
		determinePageIndex(request);

		if (!_wantsExecutionOnRender) {
			executeSearch(request);
		} 
	}

	@Override
	protected void prepareContext(RenderRequest request,
			RenderResponse response, VelocityContext context)
			throws PortletException, IOException {
		// collectParams may consume pending remote-control parameters and reset the stored result,
		// so it runs before the query and flag are derived.
		Map params = collectParams(request);
		determineQueryParams(params);
		determineExecutionTime(params);

		if (_wantsExecutionOnRender) {
			// The second collectParams no longer sees the remote parameters, removed by the first
			// call, and _lastQueryParams holds no underscore keys, so the flag comes from nested
			// content alone; e.g. remote _executeSearch=true with no content flag searches here
			// but leaves the flag false, so the next action searches itself.
			executeSearch(request);
			// re-read the execution time param after the search
			determineExecutionTime(collectParams(request));
		}

		addLocalizers(request, context);
		context.put("search", new SearchTool(response, _lastQueryParams));
		context.put("calendar", new CalendarTool(request.getLocale()));
		context.put("action", response.createActionURL());
		context.put("params", encodeAsHtml(params));
		context.put("result", _result);
		context.put("errors", _errors);
	}

	private void determineQueryParams(Map params) {
		_lastQueryParams = getQueryParams(params);
	}

	private void determineExecutionTime(Map params) {
		Object value = params.get(EXECUTE_ON_RENDER);
		_wantsExecutionOnRender = Boolean.valueOf(stringFromParam(value));
	}

	private void reset() {
		_lastPageIndex = 0;
		_lastQueryParams = Collections.emptyMap();
		_result = null;
		_errors = null;
	}

	private Map collectParams(RenderRequest request) throws IOException {
		HttpServletRequest srequest = ((PmPortletRequest) request).getServletRequest();
		Map params = new HashMap();
		
		// first, merge all params from all sources, later sources override previous ones
		// 1. nested content
		Map contentParams = PortletUtil.parseNestedContent((PmRenderRequest) request);
		if (contentParams != null) {
			params.putAll(contentParams);
		}
		// 2. remote control
		String resetValue = srequest.getParameter("reset");
		// A true reset parameter on the servlet request skips both the remote and the last-query
		// sources, leaving only the nested content.
		if (Boolean.valueOf(resetValue)) {
			reset();
		} else {
			Map remoteParams = RemoteControlDialog.getRemoteParameters(request);
			// Remote parameters are used once: they are removed from the session, and reset
			// empties _lastQueryParams so step 3 adds nothing, the remote values win and the page
			// returns to 0.
			if (remoteParams != null) {
				RemoteControlDialog.removeRemoteParameters(request);
				params.putAll(remoteParams);
				reset();
			}
			// 3. last user interaction
			params.putAll(_lastQueryParams);
		}
		
		return params;
	}

	/**
	 * Result and errors are cleared first so a failure never leaves an older result showing. A
	 * SearchException with an error stack becomes one message per entry, e.g. code 12 with "bad
	 * field" gives "[12] bad field"; any other is rethrown as a PortletException.
	 */
	private void executeSearch(PortletRequest request)
	throws PortletException {
		_result = null;
		_errors = null;
		try {
			SearchQuery query = createQuery(request, _lastQueryParams, _lastPageIndex);
			_result = _searchEngine.search(query);
		} catch (SearchException e) {
			if (!e.hasErrorStack()) {
				throw new PortletException(e);
			}
			XMLAPICode.ErrorStack errorStack = e.getErrorStack();
			Iterator i = errorStack.iterator();
			_errors = new ArrayList(errorStack.size());
			while (i.hasNext()) {
				XMLAPICode.ErrorStackEntry entry = (XMLAPICode.ErrorStackEntry) i.next();
				_errors.add("[" + entry.getStatusCode() + "] " + entry.getErrorMessage());
			}
		}
	}

	private SearchQuery createQuery(PortletRequest request, Map params, int pageIndex)
	throws SearchException, PortletException {
		// The copy leaves _lastQueryParams untouched; user and calendar go in after it, so they
		// override query parameters of the same name.
		Map queryParams = new HashMap(params);
		queryParams.put("user", new UserTool(RequestUtil.getUser(request)));
		queryParams.put("calendar", new CalendarTool(request.getLocale()));
		Configuration config = getConfigBuilder(request).build(queryParams);

		SearchQuery query = new SearchQuery();
		query.setCondition(config.getCondition());
		query.setSortCriteria(config.getSortCriteria());
		query.setResultFields(config.getResultFields());
		query.setCollections(config.getCollections());
		query.setParser(config.getParser());
		// Max hits, min score and page size are set only when the config defines them; otherwise
		// they are left unset on the query.
		if (config.getMaxHits() != null) {
			query.setMaxHits(config.getMaxHits().intValue());
		}
		if (config.getMinScore() != null) {
			query.setMinScore(config.getMinScore().floatValue());
		}
		if (config.getPageSize() != null) {
			query.setPageSize(config.getPageSize().intValue());
		}
		query.setPageIndex(pageIndex);

		return query;
	}

	private TemplateConfigBuilder getConfigBuilder(PortletRequest request)
	throws PortletException {
		try {
			Template config = getInternalTemplate(request, "config.vm");
			return new TemplateConfigBuilder(config);
		} catch (VelocityException e) {
			throw new PortletException("cannot load search config", e);
		}
	}

	private Map getQueryParams(Map params) {
		Map result = new HashMap();
		_log.debug("getQueryParams: params=" + params);
		for (Iterator i = params.keySet().iterator(); i.hasNext();) {
			String key = (String) i.next();
			if (!key.startsWith(INTERNAL_PARAM_PREFIX)) {
				result.put(key, stringFromParam(params.get(key)));
			}
		}
		return result;
	}

	private void determinePageIndex(PortletRequest request) {
		String index = request.getParameter(PAGE_INDEX);
		_lastPageIndex = index == null ? 0 : Integer.parseInt(index);
	}

	private static Map encodeAsHtml(Map params) {
		Map result = new HashMap();
		for (Iterator i = params.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			String htmlValue = StringUtils.encodeAsHtml(stringFromParam(e.getValue()));
			result.put(e.getKey(), htmlValue);
		}
		return result;
	}

	private static String stringFromParam(Object value) {
		// A String[] yields its first element and a String or null passes through, so a missing
		// flag gives Boolean.valueOf(null), which is false; an empty array would throw
		// ArrayIndexOutOfBoundsException.
		return value instanceof String[] ? ((String[]) value)[0] : (String) value;
	}

	/**
	 * Helper exposed to the template as "search"; its links are action URLs that repeat the last
	 * query, so paging and refining keep the current search.
	 */
	public static class SearchTool {
		private RenderResponse _response;
		private Map _lastQueryParams;

		SearchTool(RenderResponse response, Map lastQueryParams) {
			_response = response;
			_lastQueryParams = lastQueryParams;
		}

		public String getPageUrl(Page page) {
			PortletURL url = getActionUrl();
			// Page numbers are one-based and _pageIndex zero-based, e.g. page 3 links with
			// _pageIndex=2.
			url.setParameter(PAGE_INDEX, String.valueOf(page.getNumber() - 1));
			return url.toString();
		}
		
		public String getSearchUrl(String parameter, String value) {
			PortletURL url = getActionUrl();
			url.setParameter(parameter, value);
			return url.toString();
		}

		public String highlight(String word, String text, String prefix, String suffix) {
			if (word == null || text == null) {
				return text;
			}
			if (prefix == null) {
				prefix = "";
			}
			if (suffix == null) {
				suffix = "";
			}
			// Wildcards * and ? are stripped and the rest is quoted, so the word matches literally
			// and case-insensitively; $1 keeps the text's own case, e.g. "Jav*" in "java JAVA"
			// with <b> and </b> yields "<b>java</b> <b>JAVA</b>".
			word = word.replaceAll("\\*", "").replaceAll("\\?", "");
			Pattern pattern = Pattern.compile("(" + Pattern.quote(word) + ")", Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(text);
			return matcher.replaceAll(prefix + "$1" + suffix);
		}

		public String scorePercentage(String score) {
			// Turns a fraction into a percentage string, e.g. "0.25" gives "25.0"; a non-numeric
			// score throws NumberFormatException.
			double d = Double.parseDouble(score) * 100;
			return Double.toString(d);
		}

		public String formatDate(String format, String date) throws ParseException {
			// The date must match yyyyMMddHHmmss. The parser is shared by all renders, so it is locked.
			synchronized (ISO_DATE_TIME_FORMAT) {
				// The output pattern is compiled into a new SimpleDateFormat on each call, so only
				// the input parser needs the lock; an unparseable date throws ParseException.
				return new SimpleDateFormat(format).format(ISO_DATE_TIME_FORMAT.parse(date));
			}
		}

		public String getResetUrl() {
			return ((com.belbelio.pm.portlet.request.RenderResponse) _response)
			.createResetUrl().toString();
		}
		
		private PortletURL getActionUrl() {
			PortletURL url = _response.createActionURL();
			for (Iterator i = _lastQueryParams.entrySet().iterator(); i.hasNext();) {
				Map.Entry e = (Map.Entry) i.next();
				url.setParameter((String) e.getKey(), (String) e.getValue());
			}
			return url;
		}
	}
}
