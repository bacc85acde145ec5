package com.belbelio.portlet.news;

import com.belbelio.pm.TemplateEngine;
import com.belbelio.pm.dialog.InstanceDialog;

import javax.portlet.ActionRequest;
import javax.portlet.PortletConfig;

public abstract class NewsDialog extends InstanceDialog
{
	static final String PARAM_BUTTON_OK = "buttonOk";
	static final String PARAM_BUTTON_EDIT = "buttonEdit";
	
	/**
	 * Parameter fuer den Ausgewaehlten Feed im Request.
	 */
	private static final String PARAM_FEED_INDEX = "feedIndex";
	
	/**
	 * Feld fuer den NewsManager.
	 */
	private NewsManager _manager;
		
	/**
	 * Konstruktor.
	 */
	public NewsDialog( TemplateEngine engine, PortletConfig config, NewsManager manager )
	{
		super( engine, config );
		_manager = manager;		
	}
	
	/**
	 * Root-Dir bekannt geben.
	 */
	protected final String getRootDirectory()
  	{
      	return "news";
  	}
	
	/**
	 * Gibt den Manager zurueck.
	 */
	NewsManager getManager()
	{
		return _manager;
	}
	
	/**
	 * Selektiere den vom Client ausgesuchten Feed.
	 */
	NewsFeed selectFeed( ActionRequest request )
	{
		return getManager().selectFeed( getParamFeedIndex(request) );
	}
	
	/**
	 * Selekierter Index.
	 */
	private int getParamFeedIndex( ActionRequest request )
	{
		try 
		{
			return Integer.parseInt( request.getParameter( PARAM_FEED_INDEX ) ) - 1;
		} 
		catch ( NumberFormatException e ) 
		{
			return -1;
		}
	}
}
