// Stand-in for the portal's document tool: the URL of a portal document.
package com.belbelio.pm.doc;

import com.belbelio.pm.PortalUrl;

import javax.portlet.PortletResponse;

public class DocumentTool {
	private final PortalUrl _portalUrl;
	private final PortletResponse _response;

	public DocumentTool(PortalUrl portalUrl, PortletResponse response) {
		_portalUrl = portalUrl;
		_response = response;
	}

	/** The full path of the document's page; a URL with a scheme stays as it is. */
	public String getUrl(String documentPath) {
		if (documentPath.indexOf("://") > 0) {
			return documentPath;
		}
		return _response.encodeURL(_portalUrl.getDocumentUrl(documentPath));
	}
}
