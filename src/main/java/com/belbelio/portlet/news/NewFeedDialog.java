/*
 * Form dialog for adding a feed. The template posts to the action URL, and processAction builds a
 * NewsFeed from the submitted name and url and hands it to the NewsManager.
 */
package com.belbelio.portlet.news;

import com.belbelio.pm.TemplateEngine;
import com.belbelio.pm.dialog.Dialog;

import java.io.IOException;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.velocity.VelocityContext;

public class NewFeedDialog extends NewsDialog
{

	public NewFeedDialog( TemplateEngine engine, PortletConfig config, NewsManager manager )
	{
		super( engine, config, manager );
	}
	
	/**
	 * Daten fuer des Template bereitstellen.
	 */
	public void prepareContext( RenderRequest request,RenderResponse response, VelocityContext context ) 
		throws PortletException
	{
		context.put( "action", response.createActionURL() );
	}
	
	/**
	 * Parameter auswerten.
	 */
	public void processAction( ActionRequest request, ActionResponse response ) throws PortletException, IOException
	{
		if ( request.getParameter( PARAM_BUTTON_OK ) != null )
		{
			// Missing name or url parameters reach the NewsFeed constructor as null.
			NewsFeed feed = new NewsFeed( getManager(),  request.getParameter( "name" ), request.getParameter( "url" ) );
			try { 
                getManager().newFeed(request, feed);
	        } catch (IOException e) {
	            // When this is thrown, removeCurrent is not reached, so the dialog stays current.
	            throw new PortletException("Cannot create new feed", e);
	        }
		}
		// Closes the dialog whether OK or cancel was submitted.
		Dialog.removeCurrent( request );
	}	
	
	protected String getTemplateName( ) 
	{
		return "newFeed.vm";
	}
}
