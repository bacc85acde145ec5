// Stand-in for the portal's checked exception.
package com.belbelio.pm;

public class PortalException extends Exception {
	public PortalException(String message) {
		super(message);
	}

	public PortalException(String message, Throwable cause) {
		super(message, cause);
	}
}
