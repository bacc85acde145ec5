/*
 * Shows a grid parsed from the request's nested content as a sortable, paged table. On first
 * render the grid is parsed once and its sort attributes override the portlet config; the rows,
 * sorted by the current column and order, go into a Pager kept in the dialog, so later renders and
 * actions reuse grid, sort state and pager. processAction reads the sortcolumn parameter from
 * header URLs and pagerindex from pager URLs. Each render puts sortOrder "a" or "d", sortColumn,
 * the header list and a new GridPagerTool into the context.
 */
package com.belbelio.portlet.gridview;

import com.belbelio.pm.TemplateEngine;
import com.belbelio.pm.dialog.TemplateDialog;
import com.belbelio.pm.portlet.PmRenderRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.PortletURL;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;

/**
 * Dialog to display data in a table with configurable sorting and pager.<br/>
 * The dialog template has access to the following context objects:
 * <ul>
 * <li>pager - GridPagerTool</li>
 * <li>sortOrder - (a)scending or (d)descending</li>
 * <li>sortColumn</li>
 * <li>headers - List of sort/column headers</li>
 * </ul>
 */
public class GridViewDialog extends TemplateDialog {

	private static Logger _log = Logger.getLogger(GridViewDialog.class);
	
	private static final String PARAM_SORT_COLUMN = "sortcolumn";
	protected static final String PARAM_PAGER_INDEX = "pagerindex";
	private boolean _isSortedAscending = true;
	private Grid _grid = null;
	/**
	 * 0-based column index; the first column is used until the grid or a header click says
	 * otherwise.
	 */
	private int _sortColumn = 0;
	/**
	 * Default page size, replaced by the rowsPerPage init parameter when present.
	 */
	private int _rowsPerPage = 10;
	private Pager _pager = null;

	public GridViewDialog(TemplateEngine te, PortletConfig config) {
		super(te, config);

		//
		// Config
		//
		setRowsPerPage(config.getInitParameter("rowsPerPage"));
		// Any value other than "descending", including null, means ascending.
		setSortOrder(config.getInitParameter("sortOrder"));
	}

	private void setRowsPerPage(String rowsPerPage) {
		if (rowsPerPage != null) {
			_rowsPerPage = Integer.parseInt(rowsPerPage);
		}
	}
	
	private void setSortColumn(String sortColumn) {
		// A non-numeric sortColumn attribute throws NumberFormatException during render.
		if (sortColumn != null) {
			_sortColumn = Integer.parseInt(sortColumn);
		}
	}
	
	private void setSortOrder(String sortOrder) {
		if ("descending".equals(sortOrder)) {
			_isSortedAscending = false;
		} 
		else {
			_isSortedAscending = true;
		}
	}
	
	protected void prepareContext(RenderRequest request,
			RenderResponse response, VelocityContext context)
			throws PortletException, IOException {

		//
		// Create grid view
		//
		if (_grid == null) {
			_log.debug("prepareContext: creating grid - start");
			// The request must be a PmRenderRequest; the grid is parsed only on the first render
			// of this dialog instance.
			_grid = Grid.createGrid(((PmRenderRequest)request).getNestedContent());
			// Sort settings of the data override the portlet config
			setSortColumn(_grid.getSortColumn());
			// A grid without a sortOrder attribute passes null, which resets the order to
			// ascending even if the config said descending.
			setSortOrder(_grid.getSortOrder());
			_log.debug("grid.sortOrder="+_grid.getSortOrder());
			_log.debug("grid.sortColumn="+_grid.getSortColumn());
			_log.debug("grid.toXML="+_grid.toXML());
			_log.debug("prepareContext: creating grid - done");
		}
		if (_pager == null) {
			// The pager is built once and afterwards only rebuilt by a sort change in
			// processAction.
			updatePager();
		}
		context.put("sortOrder", _isSortedAscending ? "a" : "d");
		context.put("sortColumn", String.valueOf(_sortColumn));
		// Headers are rebuilt on each render because their URLs come from the current response.
		context.put("headers", createHeaders(response));
		context.put("pager", new GridPagerTool(_pager, response));
	}

	private void updatePager() {
		_log.debug("updatePage, start");
		//
		// Sort by current sort column and order
		//
		Comparator rowComparator = new Grid.RowComparator(_sortColumn);
		// Sorts a copy so the grid's own row order stays untouched. A grid without data rows gives
		// null, which pages as no rows.
		List currentDataRows = _grid.getDataRows() == null ? new ArrayList() : new ArrayList(_grid.getDataRows());
		Collections.sort(currentDataRows, rowComparator);
		if (!_isSortedAscending) {
			Collections.reverse(currentDataRows);
		}
		//
		// Update pager
		//
		if (_pager == null) {
			// The page size is fixed when the pager is created; later calls only replace the
			// items.
			_pager = new Pager(currentDataRows, _rowsPerPage);
		}
		else {
			_pager.setItems(currentDataRows);
		}
		_log.debug("updatePage, done");
	}


	public void processAction(ActionRequest request,
				ActionResponse response) throws PortletException, IOException {

		_log.debug("processAction: start ");

		//
		// Process sort 
		//
		int newSortColumn = getIntParameter(request, PARAM_SORT_COLUMN, -1);
		_log.debug("processAction: newSortColumn= " + newSortColumn);
		if (newSortColumn >= 0) {
			// Example: sorted ascending by column 2, a click on column 2 switches to descending, a
			// click on column 0 starts ascending.
			_isSortedAscending = (_sortColumn == newSortColumn)?
					(!_isSortedAscending) :
					true;
			_sortColumn = newSortColumn;
			updatePager();
			// Reset pager
			_pager.setCurrentPage(1);
		}
		
		//
		// Process pager
		//
		int page = getIntParameter(request, PARAM_PAGER_INDEX, -1);
		_log.debug("processAction: page="+page);
		// Missing, non-numeric, zero or negative values leave the page unchanged; no upper bound
		// is checked here.
		if (page > 0) {
			_pager.setCurrentPage(page);
		}

		_log.debug("processAction: done");
	}

	private List createHeaders(RenderResponse response) {
		List headers = new ArrayList();
		List gridHeaders = _grid.getHeaders();
		_log.debug("createHeaders: gridHeaders:"+gridHeaders);
		int pos = 0;
		for (Iterator i = gridHeaders.iterator(); i.hasNext();) {
			Object value = i.next();
			if (value == null) {
				value = "";
			}
			String name = value.toString();
			String sortOrder = null;
			PortletURL url = response.createActionURL();
			// The 0-based position is what processAction reads back as the new sort column.
			url.setParameter(PARAM_SORT_COLUMN, String.valueOf(pos));
			Header header = new Header(name, url.toString(), sortOrder);
			headers.add(header);
			pos++;
		}
		return headers;
	}

	private static int getIntParameter(ActionRequest request, String param, int defaultValue) {
		// A missing parameter gives null, which parseInt rejects with NumberFormatException, so it
		// falls back to the default too.
		String value = request.getParameter(param);
		try {
			return Integer.parseInt(value);
		}
		catch (NumberFormatException e) {
			_log.debug("'"+param+"' parameter must be int: " + value);
			return defaultValue;
		}
	}

	/**
	 * Template bean for one column header: its display name and the action URL that sorts by that
	 * column.
	 */
	public static class Header {

		private String _name;
		private String _url;
		private String _sortOrder;
		
		public Header(String name, String url, String sortOrder) {
			_name = name;
			_url = url;
			_sortOrder = sortOrder;
		}

		public String getName() {
			return _name;
		}
		
		public String getSortOrder() {
			return _sortOrder;
		}
		
		public String getUrl() {
			return _url;
		}

	}

}
