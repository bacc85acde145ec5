/*
 * Builds a SearchDialog on each newDialog call, taking the template engine and the bean named
 * "searchEngine" from Factory for this portlet's context.
 */
package com.belbelio.portlet.search;

import com.belbelio.libs.search.SearchEngine;
import com.belbelio.pm.Factory;
import com.belbelio.pm.TemplateEngine;
import com.belbelio.pm.dialog.Dialog;
import com.belbelio.pm.dialog.DialogPortlet;

import javax.portlet.PortletException;
import javax.portlet.PortletRequest;

public class SearchPortlet extends DialogPortlet {

	protected Dialog newDialog(PortletRequest request) throws PortletException {
		return new SearchDialog(getTemplateEngine(), getPortletConfig(), getSearchEngine());
	}

	private TemplateEngine getTemplateEngine() {
		return Factory.getTemplateEngine(getPortletContext());
	}

	private SearchEngine getSearchEngine() {
		// The bean must be a SearchEngine, or the cast throws ClassCastException.
		return (SearchEngine) Factory.getBean(getPortletContext(), "searchEngine"); 
	}
}
