// Stand-in for the portal's exception of a failed store.
package com.belbelio.pm;

import java.io.IOException;

public class StorageException extends IOException {
	public StorageException(String message, Throwable cause) {
		super(message, cause);
	}
}
