/*
 * Downloads a document over HTTP and returns its whole body as an in-memory stream. Every fetcher
 * shares one static HttpClient with a pooled connection manager, which is created on first use.
 * The proxy of the fetcher that first creates the client applies to all later fetches, and proxy
 * values given to later fetchers are ignored.
 */
package com.belbelio.portlet.news;

import com.belbelio.pm.doc.DocumentNotFoundException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class DocumentFetcher
{

    private static Log _log = LogFactory.getLog( DocumentFetcher.class );
	private static HttpClient _httpClient;
	private String _proxy;

    DocumentFetcher( String proxy )
    {
    	_proxy = proxy;
    }
    
    public InputStream getInputStream( String url )
        throws IOException, DocumentNotFoundException
    {       
        _log.debug( "fetch " + url );
        GetMethod request = new GetMethod( url );
        // Redirects are not followed, and only status codes of 400 and above throw, so a 3xx
        // response is returned as the document body.
        request.setFollowRedirects( false );    	
        return fetchInputStream( request );
    }
    
    private InputStream 
    fetchInputStream( GetMethod request ) throws IOException, DocumentNotFoundException 
    {
        try
        {           
            getHttpClient().executeMethod( request );
            if ( request.getStatusCode() >= 400 ) // bad status code
                throw new DocumentNotFoundException( request.getURI().toString() );            
        	_log.debug( "[" + request.getStatusCode() + "] " + request.getStatusText() );
        	// The body is copied into a byte array before the finally block releases the
        	// connection back to the pool, because a stream taken straight from the response could
        	// not be read after release.
        	return new ByteArrayInputStream( IOUtils.toByteArray( request.getResponseBodyAsStream() ) );
        } 
        finally
        {
            request.releaseConnection();
        }
    }

    protected HttpClient getHttpClient()
    {
      // The client is static and shared by all fetchers, so the class is the lock.
      synchronized ( DocumentFetcher.class )
      {
        if ( _httpClient == null )
        {
        	MultiThreadedHttpConnectionManager manager = new MultiThreadedHttpConnectionManager();
        	// Allows at most 10 pooled connections in total and 5 to any one host, shared by all
        	// threads that fetch at the same time.
        	manager.getParams().setMaxTotalConnections(10);
            manager.getParams().setDefaultMaxConnectionsPerHost(5);
            
            HttpClientParams clientParams = new HttpClientParams();
            clientParams.setCookiePolicy(CookiePolicy.IGNORE_COOKIES);

            _httpClient = new HttpClient( clientParams, manager );
            
            if ( _proxy != null ) {
            	try {
                	// <host>:<port>, or a URL such as http://<host>:<port>
                	URI proxyUri = URI.create( _proxy.indexOf( "://" ) < 0 ? "http://" + _proxy : _proxy );
					_httpClient.getHostConfiguration().setProxy( proxyUri.getHost() , proxyUri.getPort() );
				} catch ( IllegalArgumentException e ) {
					// URI.create throws IllegalArgumentException on input it cannot parse; the
					// client already exists at this point and is kept, without a proxy.
					_log.error( "Invalid proxy configuration, '" + _proxy + "' is not <host>:<port> - no proxy used" );
				} 
            }
        }
        return _httpClient;
      }
    }
}
