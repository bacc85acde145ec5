/*
 * Reads syndication feeds with ROME, either from a remote URL through a fetcher set up with the
 * portlet context's proxy init parameter, or from a portal document path through the document
 * manager. Both routes end in one private method that decodes the stream with XmlReader, wraps it
 * in ROME's fixing reader when the shared input has healing on, parses it to a DOM with a newly
 * built parser and builds a SyndFeed from that. The parser is configured not to load external
 * entities or external DTDs.
 */
package com.belbelio.portlet.news;

import com.belbelio.libs.util.Path;
import com.belbelio.pm.DocumentManager;
import com.belbelio.pm.DocumentNotFoundException;
import com.belbelio.pm.Factory;
import com.belbelio.pm.PortalException;
import com.belbelio.pm.PortalUrl;
import com.belbelio.pm.portlet.PmPortletRequest;
import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.io.FeedException;
import com.sun.syndication.io.ParsingFeedException;
import com.sun.syndication.io.SyndFeedInput;
import com.sun.syndication.io.XmlReader;
import com.sun.syndication.io.impl.XmlFixerReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import javax.portlet.PortletContext;
import javax.portlet.PortletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class NewsAccessor
{
  /**
   * One SyndFeedInput is shared by every instance; its healer setting decides whether streams get
   * wrapped in XmlFixerReader.
   */
  private static SyndFeedInput _feedInput = new SyndFeedInput();
  private static final String PARAM_PROXY = "proxy";

  private DocumentFetcher _documentFetcher;
  private DocumentManager _documentManager;

  public NewsAccessor(PortletRequest request)
  {
    // Both the proxy setting and the document manager come from the portlet context reached
    // through the request's session.
    PortletContext ctx = request.getPortletSession().getPortletContext();

    _documentFetcher = new DocumentFetcher(ctx.getInitParameter(PARAM_PROXY));
    _documentManager = Factory.getDocumentManager(ctx);
  }

  public SyndFeed fetchFeed(String url)
    throws IOException, FeedException
  {
    return fetchFeed(_documentFetcher.getInputStream(url));
  }

  public SyndFeed fetchFeed(Path path)
    throws IOException, FeedException, DocumentNotFoundException,
           PortalException
  {
    return fetchFeed(_documentManager.getInputStream(path));
  }

  private SyndFeed fetchFeed(InputStream in)
    throws FeedException, IOException
  {
    // XmlReader picks the character encoding from the stream's byte order mark or XML prolog.
    Reader reader = new XmlReader(in);
    if (_feedInput.getXmlHealerOn()) {
      reader = new XmlFixerReader(reader);
    }
    try {
      return _feedInput.build(newDocumentBuilder().parse(new InputSource(reader)));
    } catch (SAXException e) {
      // SAX errors are rethrown as ParsingFeedException so callers handle one feed exception type;
      // IO errors pass through unchanged.
      throw new ParsingFeedException("Invalid XML", e);
    }
  }

  private static DocumentBuilder newDocumentBuilder()
    throws FeedException
  {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // The DOM keeps namespace information, which feeds such as Atom use on every element.
      factory.setNamespaceAware(true);
      // These three features stop the parser from fetching external entities or external DTDs, so
      // declarations inside a feed cannot make it load other resources.
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      return factory.newDocumentBuilder();
    } catch (ParserConfigurationException e) {
      throw new FeedException("Could not create XML parser", e);
    }
  }

  private static String getContextUrl(PortletRequest request)
  {
    return getPortalUrl(request).getContextUrl().asString();
  }

  private static PortalUrl getPortalUrl(PortletRequest request)
  {
    return ((PmPortletRequest) request).getPortalUrl();
  }
}
