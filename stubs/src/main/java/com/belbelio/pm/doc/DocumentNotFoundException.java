// Stand-in for the portal's exception of a document that could not be fetched.
package com.belbelio.pm.doc;

import java.io.IOException;

public class DocumentNotFoundException extends IOException {
	public DocumentNotFoundException(String url) {
		super("document not found: " + url);
	}
}
