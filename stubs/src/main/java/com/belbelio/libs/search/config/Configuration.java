// Stand-in for the search library's query configuration, as read from a merged config template.
package com.belbelio.libs.search.config;

public class Configuration {
	String _condition;
	String _sortCriteria;
	String _resultFields;
	String _collections;
	String _parser;
	Integer _maxHits;
	Float _minScore;
	Integer _pageSize;

	public String getCondition() { return _condition; }
	public String getSortCriteria() { return _sortCriteria; }
	public String getResultFields() { return _resultFields; }
	public String getCollections() { return _collections; }
	public String getParser() { return _parser; }
	/** null when the template gave none */
	public Integer getMaxHits() { return _maxHits; }
	public Float getMinScore() { return _minScore; }
	public Integer getPageSize() { return _pageSize; }
}
