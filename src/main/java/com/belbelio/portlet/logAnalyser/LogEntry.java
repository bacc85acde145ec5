/*
 * Holds one document's path, title and hit count, with no setters, plus a comparator that orders
 * entries by one selectable field.
 */
package com.belbelio.portlet.logAnalyser;

import java.util.Comparator;

public class LogEntry
{
  private String _path;
  
  private String _title;
  
  private Integer _hits;
  
  public LogEntry(String path, String title, Integer hits)
  {
    _path = path;
    _title = title;
    _hits = hits;
  }
  
  public Integer getHits()
  {
    return _hits;
  }
  
  public String getPath()
  {
    return _path;
  }
  
  public String getTitle()
  {
    return _title;
  }
  
  public static class LogEntryComparator implements Comparator
  {
    public static final int COMPARE_PATH = 0;
    public static final int COMPARE_TITLE = 1;
    public static final int COMPARE_HITS = 2;
    
    /**
     * Defaults to hits, the order LogAnalyser sorts by for its top ten.
     */
    private int _compareField = COMPARE_HITS;
    
    public void setCompareField(int compareField)
    {
      _compareField = compareField;
    }
    
    public int compare(Object o1, Object o2)
    {
      // A null entry sorts before any non-null one and equals another null.
      if (o1 == null)
      {
        if (o2 == null)
        {
          return 0;
        } else {
          return -1;
        }
      } else {
        if (o2 == null)
        {
          return 1;
        }
      }
      switch (_compareField)
      {
        case COMPARE_PATH :
          return (((LogEntry) o1).getPath()).compareTo(((LogEntry) o2).getPath());
        case COMPARE_TITLE :
          return (((LogEntry) o1).getTitle()).compareTo(((LogEntry) o2).getTitle());
        // Any field value other than path or title falls through to comparing hits.
        default :
          return (((LogEntry) o1).getHits()).compareTo(((LogEntry) o2).getHits());
      }
    }
  }
}
