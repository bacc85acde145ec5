/*
 * Loads a properties file that maps document paths to entry strings made of a hit count and an
 * optional title, reloads it when the source reports a change, and answers hit counts per path and
 * top-ten lists per path prefix. Both public methods are synchronized and call updateIfNecessary
 * first, so the maps are only replaced under the lock. setLogFile must be called before the first
 * query, because the properties source is built lazily from that file name. Top-ten lists are
 * cached per prefix, and each reload empties that cache.
 */
package com.belbelio.portlet.logAnalyser;

import com.belbelio.pm.util.FilePropertiesSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class LogAnalyser
{
  /**
   * Our log4j logger.
   */
  private static Logger _log = Logger.getLogger(LogAnalyser.class);
  
  private FilePropertiesSource _propertiesSource;
  
  private String _logFile;
  
  /**
   * Caches the hit/title string.
   * Key is the document path.
   */
  private Map _logEntries;
  
  /**
   * key: the hierarchy tree 
   * value: top ten hits.
   */
  private Map _topTens;
  
  public void setLogFile(String fileName)
  {
    _logFile = fileName;
  }
  
  /**
   * A path absent from the file yields 0 hits, since parseLogEntry treats a null entry string as
   * no data.
   */
  public synchronized Integer getHitsForPath(String path)
  {
    updateIfNecessary();
    String entryString = (String) _logEntries.get(path);
    LogEntry logEntry = parseLogEntry(path, entryString);
    return logEntry.getHits();
  }
  
  private static LogEntry parseLogEntry(String path, String entry)
  {
    String title = "";
    Integer hits = new Integer(0);
    
    if (entry != null)
    {
      entry = entry.trim();
      
      
      // For "42 Home" the count is "42" and the title " Home", keeping its leading space because
      // the substring starts at the space; an entry with no space is read as a count alone.
      int hitEnd = entry.indexOf(" ");
      if (hitEnd == -1)
      {
        hitEnd = entry.length();
      } else {
        title = entry.substring(hitEnd, entry.length());
      }
      try 
      {
        // A count that is not a number leaves hits at 0.
        hits = new Integer(entry.substring(0, hitEnd));
      } catch (NumberFormatException e) {
        // just do not overwrite
      }
    }  
    return new LogEntry(path, title, hits);
  }
  
  public synchronized List getTopTen(String subTree)
  {
    updateIfNecessary();
    List top;
    // check in cache
    if (null != (top = (List) _topTens.get(subTree)))
    {
      return top;
    }
    // calc top and store in cache
    top = new ArrayList();
    for(Iterator i = _logEntries.entrySet().iterator(); i.hasNext(); )
    {
      Map.Entry entry = (Map.Entry) i.next();
      String path = (String) entry.getKey();
      // Matching is a plain string prefix, so subtree "/a" also takes "/ab/x".
      if (path.startsWith(subTree))
      {
        String entryString = (String) entry.getValue();
        LogEntry logEntry = parseLogEntry(path, entryString);
        top.add(logEntry);
      }
    }
    LogEntry.LogEntryComparator comparator = 
      new LogEntry.LogEntryComparator();
    
    // The default comparator orders by hits ascending; reversing puts the highest counts first.
    Collections.sort(top, comparator);
    Collections.reverse(top);
    if (top.size() >= 10)
    {
      // The cached list is a subList view of the first ten; shorter results are stored whole.
      top = top.subList(0, 10);
    }
    _topTens.put(subTree, top);
    return top;
  }
  
  private void updateIfNecessary()
  {
    if (_propertiesSource == null)
    {
      update();
    }
    try
    {
      if (_propertiesSource.hasChanged())
      {
        update();
      }
    } catch (IOException e) {
      _log.error("could not read file \'" +  _logFile +  "\'", e);
    }
  }
  
  private void update()
  {
    if (_propertiesSource == null)
    {
      _propertiesSource = new FilePropertiesSource(new File(_logFile));
    }
    
    // Fresh maps are made before loading, so if reading fails queries see an empty map rather than
    // the old data, and the top-ten cache is cleared on every reload.
    _logEntries = new HashMap();
    _topTens = new HashMap();
    try
    {
      _logEntries = _propertiesSource.getProperties();
    } catch (IOException e) {
      _log.error("could not read file \'" +  _logFile +  "\'", e);
    }
  }
  
  
}
