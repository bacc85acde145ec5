// Stand-in for the library's XML API status codes: an error stack of (status code, message) entries.
package com.belbelio.libs.xmlapi;

import java.util.ArrayList;

public class XMLAPICode {

	public static class ErrorStack extends ArrayList {
		public void add(int statusCode, String errorMessage) {
			add(new ErrorStackEntry(statusCode, errorMessage));
		}
	}

	public static class ErrorStackEntry {
		private final int _statusCode;
		private final String _errorMessage;

		public ErrorStackEntry(int statusCode, String errorMessage) {
			_statusCode = statusCode;
			_errorMessage = errorMessage;
		}

		public int getStatusCode() {
			return _statusCode;
		}

		public String getErrorMessage() {
			return _errorMessage;
		}

		public String toString() {
			return "[" + _statusCode + "] " + _errorMessage;
		}
	}
}
