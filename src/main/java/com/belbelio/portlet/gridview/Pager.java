/*
 * Splits a list into fixed-size pages and tracks which page is current. Each change to the list or
 * the page size runs update, which recounts items and pages and puts the current page back to 1
 * when it falls out of range. Page slices are subList views over the held list, clamped so the
 * last page can be short.
 */
package com.belbelio.portlet.gridview;

import java.util.List;

import org.apache.log4j.Logger;

public class Pager
{
  private Logger _log = Logger.getLogger(Pager.class);
  
  private int _numberOfPages = 0;
  private int _currentPage = 1;
  private int _itemsPerPage = 0;
  private int _numberOfItems = 0;
  private List _items;
  
  public Pager(List items, int itemsPerPage)
  {
    _itemsPerPage = itemsPerPage;
    _items = items;
    update();
  }
  
  public void setItems(List items)
  {
    _items = items;
    update();
  }
  
  public void setItemsPerPage(int itemsPerPage)
  {
    _itemsPerPage = itemsPerPage;
    update();
  }
  
  private void update()
  {
    _numberOfItems = _items.size();
    // Rounds up so a partial page counts: 25 items at 10 per page gives 2.5, hence 3 pages.
    _numberOfPages = (int) Math.ceil((double)_numberOfItems / _itemsPerPage);
    // With an empty list the page count is 0, so the current page is set to 1 while no page
    // exists; getItemsForPage then yields an empty slice.
    if (_currentPage > _numberOfPages || _currentPage < 1 )
      _currentPage = 1;
  }
  
  public boolean hasNextPage()
  {
    if (_currentPage < getNumberOfPages())
      return true;
    return false;
  }
  
  public boolean hasPreviousPage()
  {
    if (_currentPage > 1)
      return true;
    return false;
  }
  
  public void setCurrentPage(int currentPage)
  {
    // A request outside 1 to the page count is ignored and the previous page stays current; the
    // debug line shows both the wanted and the kept value.
    if (currentPage > 0 && currentPage <= _numberOfPages)
      _currentPage = currentPage;
    _log.debug("setCurrentPage: wanted: " + currentPage + ", got: " + _currentPage);
  }
  
  public int getCurrentPage()
  {
    return _currentPage;
  }
  
  public List getCurrentItems()
  {
    return getItemsForPage(getCurrentPage());
  }
  
  public List getItemsForPage(int page)
  {
    // Pages are 1-based: page 3 at 10 per page starts at index 20, and toIndex 30 is clamped to
    // the item count, e.g. 25.
    int fromIndex = (page - 1) * _itemsPerPage;
    if (fromIndex < 0)
      fromIndex = 0;
    int toIndex = fromIndex + _itemsPerPage;
    if (toIndex > getNumberOfItems())
      toIndex = getNumberOfItems();
    return _items.subList(fromIndex, toIndex);
  }
  
  public int getNumberOfItems()
  {
    return _numberOfItems;
  }
  
  public int getNumberOfPages()
  {
    return _numberOfPages;
  }
  
  public int getItemsPerPage()
  {
    return _itemsPerPage;
  }
}
