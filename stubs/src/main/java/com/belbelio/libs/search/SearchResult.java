// Stand-in for the search library's result: the hits of one page (maps of field to value), the total and the pages.
package com.belbelio.libs.search;

import java.util.ArrayList;
import java.util.List;

public class SearchResult {
	private final List _hits;
	private final int _totalHits;
	private final int _firstHit;
	private final List _pages = new ArrayList();
	private Page _previousPage;
	private Page _nextPage;

	public SearchResult(List hits, int totalHits, int pageSize, int pageIndex) {
		_hits = hits;
		_totalHits = totalHits;
		_firstHit = pageIndex * pageSize + 1;
		int count = (totalHits + pageSize - 1) / pageSize;
		for (int n = 1; n <= count; n++) {
			Page page = new Page(n, n == pageIndex + 1);
			_pages.add(page);
			if (n == pageIndex) {
				_previousPage = page;
			} else if (n == pageIndex + 2) {
				_nextPage = page;
			}
		}
	}

	/** Maps of result field (and "score") to String value. */
	public List getHits() { return _hits; }
	public int getTotalHits() { return _totalHits; }
	/** 1-based position of the first hit of this page. */
	public int getFirstHit() { return _firstHit; }
	public List getPages() { return _pages; }
	public Page getPreviousPage() { return _previousPage; }
	public Page getNextPage() { return _nextPage; }
}
