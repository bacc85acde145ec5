// Stand-in for the search library's query: condition, collections, fields, sorting and paging.
package com.belbelio.libs.search;

public class SearchQuery {
	private String _condition;
	private String _sortCriteria;
	private String _resultFields;
	private String _collections;
	private String _parser;
	private int _maxHits = 100;
	private float _minScore = 0;
	private int _pageSize = 10;
	private int _pageIndex = 0;

	public String getCondition() { return _condition; }
	public void setCondition(String condition) { _condition = condition; }
	public String getSortCriteria() { return _sortCriteria; }
	public void setSortCriteria(String sortCriteria) { _sortCriteria = sortCriteria; }
	public String getResultFields() { return _resultFields; }
	public void setResultFields(String resultFields) { _resultFields = resultFields; }
	public String getCollections() { return _collections; }
	public void setCollections(String collections) { _collections = collections; }
	public String getParser() { return _parser; }
	public void setParser(String parser) { _parser = parser; }
	public int getMaxHits() { return _maxHits; }
	public void setMaxHits(int maxHits) { _maxHits = maxHits; }
	public float getMinScore() { return _minScore; }
	public void setMinScore(float minScore) { _minScore = minScore; }
	public int getPageSize() { return _pageSize; }
	public void setPageSize(int pageSize) { _pageSize = pageSize; }
	public int getPageIndex() { return _pageIndex; }
	public void setPageIndex(int pageIndex) { _pageIndex = pageIndex; }
}
