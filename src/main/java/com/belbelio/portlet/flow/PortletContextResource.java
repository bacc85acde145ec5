/*
 * A Spring Resource backed by PortletContext.getResourceAsStream. FlowPortlet uses it to load flow
 * definitions, and AbstractAction uses it to load localizer bundles.
 */
package com.belbelio.portlet.flow;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.portlet.PortletContext;

import org.springframework.core.io.AbstractResource;

public class PortletContextResource extends AbstractResource {

	private PortletContext _context;
	private String _path;

	public PortletContextResource(PortletContext context, String path) {
		_context = context;
		_path = path;
	}

	public InputStream getInputStream() throws IOException {
		InputStream in = _context.getResourceAsStream(_path);
		// A missing path becomes a FileNotFoundException naming the path, so callers never receive
		// a null stream.
		if (in == null) {
			throw new FileNotFoundException("Could not open "
					+ getDescription());
		}
		return in;
	}

	public String getDescription() {
		return "PortletContextResource[" + _path + "]";
	}
}
