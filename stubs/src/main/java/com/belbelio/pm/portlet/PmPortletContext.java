// Stand-in for the portal's portlet context.
package com.belbelio.pm.portlet;

import javax.portlet.PortletContext;
import javax.servlet.ServletContext;

public interface PmPortletContext extends PortletContext {
	ServletContext getServletContext();
}
