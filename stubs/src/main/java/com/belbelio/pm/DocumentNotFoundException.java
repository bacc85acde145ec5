// Stand-in for the portal's exception of a missing document.
package com.belbelio.pm;

public class DocumentNotFoundException extends PortalException {
	public DocumentNotFoundException(String path) {
		super("document not found: " + path);
	}
}
