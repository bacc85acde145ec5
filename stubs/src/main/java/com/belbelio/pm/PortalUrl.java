// Stand-in for the portal's URL of the current request: the document shown and the host it is shown on.
package com.belbelio.pm;

import com.belbelio.libs.util.Path;

public class PortalUrl {
	private final Path _documentPath;
	private final String _contextUrl;
	private final String _portalPath;
	private final HostContext _hostContext;

	/**
	 * @param documentPath the document, e.g. "/index.html"
	 * @param contextUrl the absolute URL of the web application
	 * @param portalPath the path under which documents are shown, e.g. "/portal"
	 */
	public PortalUrl(String documentPath, String contextUrl, String portalPath, HostContext hostContext) {
		_documentPath = new Path(documentPath);
		_contextUrl = contextUrl;
		_portalPath = portalPath;
		_hostContext = hostContext;
	}

	public Path getDocumentPath() {
		return _documentPath;
	}

	public Path getInternalPath() {
		return _documentPath;
	}

	public Path getContextUrl() {
		return new Path(_contextUrl);
	}

	public HostContext getHostContext() {
		return _hostContext;
	}

	/** The path of a document's page, e.g. "/portal/index.html" for "/index.html". */
	public String getDocumentUrl(String documentPath) {
		return _portalPath + (documentPath.startsWith("/") ? "" : "/") + documentPath;
	}
}
