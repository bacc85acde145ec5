// Stand-in for the portal's template engine: Velocity over WEB-INF/templates, every context carrying the escape tool as "esc".
package com.belbelio.pm;

import java.io.Writer;

import javax.servlet.ServletContext;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.VelocityException;
import org.apache.velocity.tools.generic.EscapeTool;
import org.springframework.web.context.ServletContextAware;

public class TemplateEngine implements ServletContextAware {
	private VelocityEngine _engine;

	public void setServletContext(ServletContext context) {
		_engine = new VelocityEngine();
		_engine.setProperty("file.resource.loader.path", context.getRealPath("/WEB-INF/templates"));
		_engine.setProperty("input.encoding", "UTF-8");
		_engine.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.NullLogChute");
		try {
			_engine.init();
		} catch (Exception e) {
			throw new IllegalStateException("cannot start Velocity: " + e);
		}
	}

	private static String strip(String path) {
		return path.startsWith("/") ? path.substring(1) : path;
	}

	public boolean exists(String path) {
		return _engine.resourceExists(strip(path));
	}

	public Template getInternalTemplate(String path) throws VelocityException {
		try {
			return _engine.getTemplate(strip(path));
		} catch (VelocityException e) {
			throw e;
		} catch (Exception e) {
			throw new VelocityException("cannot load template " + path, e);
		}
	}

	public void merge(String path, VelocityContext context, Writer writer) throws VelocityException {
		context.put("esc", new EscapeTool());
		getInternalTemplate(path).merge(context, writer);
	}
}
