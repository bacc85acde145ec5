// Stand-in for the portal's render request: it carries the content nested in the portlet's tag.
package com.belbelio.pm.portlet;

import javax.portlet.RenderRequest;

public interface PmRenderRequest extends RenderRequest, PmPortletRequest {
	/** The text inside the portlet's tag on the page, or null. */
	String getNestedContent();
}
