/*
 * A table held as a list of rows and read from XML with XStream: row 0 holds the headers and later
 * rows the data, and the grid element's sortOrder and sortColumn attributes are copied into
 * fields. Each call builds a fresh XStream with aliases grid, row and cell, and its mapper throws
 * CannotResolveClassException for any element that does not resolve to Grid, Row, String or the
 * null marker. RowComparator orders rows by the string in one column, with nulls first.
 */
package com.belbelio.portlet.gridview;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.CollectionConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.mapper.CannotResolveClassException;
import com.thoughtworks.xstream.mapper.Mapper;
import com.thoughtworks.xstream.mapper.MapperWrapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Gridview data bean for use in velocity templates.<br/>
 * A grid has a collection of rows.<br/>
 * A row is a per se a ArrayList of strings.<br/>
 * The first row contains the headlines (column names).
 */
// NOTE: Clients of this class only need to deal with the ArrayList API.
//       ArrayList is extended to gain better serializer support.
public class Grid extends ArrayList {
	private String _sortOrder;
	private String _sortColumn;
	
	public static Grid createGrid(String xml) {
		// A root element that resolves to Row or String passes the type check but fails this cast
		// with ClassCastException.
		return (Grid) getXStream().fromXML(xml);
	}
	
	public void setSortOrder(String sortOrder) {
		_sortOrder = sortOrder;
	}
	
	public String getSortOrder() {
		return _sortOrder;
	}
	
	public void setSortColumn(String sortColumn) {
		_sortColumn = sortColumn;
	}
	
	public String getSortColumn() {
		return _sortColumn;
	}
	
	public List getHeaders() {
		// An empty grid gives null, not an empty list.
		if (size() < 1) {
			return null;
		}
		return (List)get(0);
	}
	
	public List getDataRows() {
		if (size() < 2) {
			return null;
		}
		// The sublist is a view backed by the grid; for size 4 it covers rows 1 to 3.
		return subList(1, size());
	}
	
	public int getNumDataRows() {
		// An empty grid gives -1 and a header-only grid 0.
		return size() - 1;
	}
	
	public String toXML() {
		return getXStream().toXML(this);
	}
	
	private static XStream getXStream() {
		XStream xstream = new XStream(new DomDriver()) {
			protected MapperWrapper wrapMapper(MapperWrapper next) {
				return new MapperWrapper(next) {
					public Class realClass(String elementName) {
						// Every element name is checked as it is resolved, so nested content
						// outside the allowed types stops the whole parse.
						Class type = super.realClass(elementName);
						if (!isGridType(type)) {
							throw new CannotResolveClassException(elementName);
						}
						return type;
					}
				};
			}
		};
		xstream.alias("row", Row.class);
		xstream.alias("grid", Grid.class);
		xstream.alias("cell", String.class);
		// GridConverter is registered so the sort attributes are read; RowConverter limits itself
		// to Row so cells stay plain strings.
		xstream.registerConverter(new GridConverter(xstream.getClassMapper()));
		xstream.registerConverter(new RowConverter(xstream.getClassMapper()));
		return xstream;
	}

	private static boolean isGridType(Class type) {
		return Grid.class.equals(type) || Row.class.equals(type)
				|| String.class.equals(type) || Mapper.Null.class.equals(type);
	}
	
	public static class Row extends ArrayList {
	}

	public static class RowConverter extends CollectionConverter {
		public RowConverter(Mapper mapper) {
			super(mapper);
		}
	
		public boolean canConvert(Class clazz) {
			return Row.class.equals(clazz);
		}
	
	}

	public static class GridConverter extends CollectionConverter {

		public GridConverter(Mapper mapper) {
			super(mapper);
		}
	
		public boolean canConvert(Class clazz) {
			return Grid.class.equals(clazz);
		}
	
		public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
			// The attributes are read before populateCollection moves the reader into the child
			// rows.
			Grid grid = (Grid)createCollection(context.getRequiredType());
			grid.setSortOrder(reader.getAttribute("sortOrder"));
			grid.setSortColumn(reader.getAttribute("sortColumn"));
			populateCollection(reader, context, grid);
			return grid;
		}
	
	}

	public static class RowComparator implements Comparator {
		private int _pos = 0;
	
		public RowComparator(int pos) {
			_pos = pos;
		}
	
		/**
		 * Null rows sort first, then rows whose cell at _pos is missing or not a String count as
		 * null. Example with _pos 1: ["b"] sorts before ["a","x"]. compareTo is case-sensitive and
		 * textual, so "10" sorts before "9".
		 */
		public int compare(Object o1, Object o2) {
			if (o1 == null) {
				if (o2 == null) {
					return 0;
				}
				return -1;
			}
			if (o2 == null) {
				return 1;
			}
			String val1 = null;
			String val2 = null;
			try {
				val1 = (String)((List)o1).get(_pos);
			}
			catch (Exception e) {}
			try {
				val2 = (String)((List)o2).get(_pos);
			}
			catch (Exception e) {}
			if (val1 == null) {
				if (val2 == null) {
					return 0;
				}
				return -1;
			}
			if (val2 == null) {
				return 1;
			}
			return val1.compareTo(val2);
		}
	}

}
