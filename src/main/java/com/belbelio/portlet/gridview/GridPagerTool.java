/*
 * Exposes a Pager to Velocity templates. Getters and setters delegate to the Pager it shares with
 * GridViewDialog, and the URL methods build action URLs that carry the target page in the
 * pagerindex parameter GridViewDialog.processAction reads. Next and previous URLs are null when no
 * such page exists.
 */
package com.belbelio.portlet.gridview;

import java.util.List;

import javax.portlet.PortletURL;
import javax.portlet.RenderResponse;

import org.apache.log4j.Logger;

/**
 * Tool to expose the pager for velocity
 *
 */
public class GridPagerTool {

	private Pager _pager;
	private RenderResponse _response;
	private Logger _log = Logger.getLogger(GridPagerTool.class);
	
	public GridPagerTool(Pager pager, RenderResponse response) {
		_pager = pager;
		_response = response;
	}

	public void setItemsPerPage(int itemsPerPage) {
		_pager.setItemsPerPage(itemsPerPage);
	}
	
	public int getItemsPerPage() {
		return _pager.getItemsPerPage();
	}

	public int getCurrentPage() {
		return _pager.getCurrentPage();
	}

	public void setCurrentPage(int p) {
		_pager.setCurrentPage(p);
	}
	
	public int getNumberOfPages() {
		return _pager.getNumberOfPages();
	}
	
	public int getNumberOfItems() {
		return _pager.getNumberOfItems();
	}
	
	public boolean hasNextPage() {
		return _pager.hasNextPage();
	}
	
	public boolean hasPreviousPage() {
		return _pager.hasPreviousPage();
	}
	
	public String getNextPageUrl() {
		if (hasNextPage()) {
			return getUrlForPage(_pager.getCurrentPage() + 1);
		}
		return null;
	}
	
	public String getPreviousPageUrl() {
		if (hasPreviousPage()) {
			return getUrlForPage(_pager.getCurrentPage() - 1);			
		}
		return null;
	}
	
	public String getFirstPageUrl() {
		return getUrlForPage(1);
	}

	public String getLastPageUrl() {
		// If the page count is 0 the URL carries page 0, which processAction ignores because it
		// only accepts pages above 0.
		return getUrlForPage(_pager.getNumberOfPages());
	}
	
	public String getUrlForPage(int page) {
		// Only the page index is set; sort column and order live in the dialog, not in the URL.
		PortletURL url = _response.createActionURL();
		url.setParameter(GridViewDialog.PARAM_PAGER_INDEX, String.valueOf(page));
		_log.debug("getUrlForPage("+page+"), URL: " + url.toString());
		return url.toString();
	}
	
	public List getCurrentItems() {
		return _pager.getCurrentItems();
	}

}
