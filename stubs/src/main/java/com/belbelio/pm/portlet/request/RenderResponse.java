// Part of the portal stand-in: the render response of a window, buffered until the page is written.
package com.belbelio.pm.portlet.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import javax.portlet.PortletURL;
import javax.servlet.http.HttpServletResponse;

public class RenderResponse implements javax.portlet.RenderResponse {
	private final HttpServletResponse _response;
	private final String _documentUrl;
	private final String _window;
	private final Locale _locale;
	private ByteArrayOutputStream _buffer = new ByteArrayOutputStream();
	private PrintWriter _writer;
	private String _contentType;

	public RenderResponse(HttpServletResponse response, String documentUrl, String window, Locale locale) {
		_response = response;
		_documentUrl = documentUrl;
		_window = window;
		_locale = locale;
	}

	/** A render URL that resets the portlet: it carries reset=true. */
	public PortletURL createResetUrl() {
		PortletURL url = createRenderURL();
		url.setParameter("reset", "true");
		return url;
	}

	public String getContent() {
		if (_writer != null) {
			_writer.flush();
		}
		try {
			return _buffer.toString("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	public void addProperty(String name, String value) {
		_response.addHeader(name, value);
	}

	public void setProperty(String name, String value) {
		_response.setHeader(name, value);
	}

	public String encodeURL(String url) {
		return _response.encodeURL(url);
	}

	public String getContentType() {
		return _contentType;
	}

	public PortletURL createRenderURL() {
		return new PortalURL(_documentUrl, _window, false);
	}

	public PortletURL createActionURL() {
		return new PortalURL(_documentUrl, _window, true);
	}

	public String getNamespace() {
		return _window.replaceAll("\\W", "_") + "_";
	}

	/**
	 * The title is dropped in this stub, unlike the Portlet API, where this sets the title the
	 * portal shows for the portlet.
	 */
	public void setTitle(String title) {
	}

	public void setContentType(String type) {
		_contentType = type;
	}

	public String getCharacterEncoding() {
		return "UTF-8";
	}

	public PrintWriter getWriter() throws IOException {
		if (_writer == null) {
			_writer = new PrintWriter(new OutputStreamWriter(_buffer, "UTF-8"));
		}
		return _writer;
	}

	public Locale getLocale() {
		return _locale;
	}

	public void setBufferSize(int size) {
	}

	/**
	 * Gives the number of bytes written so far, not the buffer size in use that the Portlet API
	 * reports.
	 */
	public int getBufferSize() {
		return _buffer.size();
	}

	/**
	 * Does nothing in this stub, whereas under the Portlet API this writes the buffered content to
	 * the client and commits the response.
	 */
	public void flushBuffer() {
	}

	public void resetBuffer() {
		getContent();
		_buffer.reset();
	}

	/**
	 * Always false in this stub, even after content was written, unlike the Portlet API, where a
	 * flushed response counts as committed.
	 */
	public boolean isCommitted() {
		return false;
	}

	public void reset() {
		resetBuffer();
	}

	public OutputStream getPortletOutputStream() {
		return _buffer;
	}
}
