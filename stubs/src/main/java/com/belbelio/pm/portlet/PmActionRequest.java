// Stand-in for the portal's action request.
package com.belbelio.pm.portlet;

import javax.portlet.ActionRequest;

public interface PmActionRequest extends ActionRequest, PmPortletRequest {
	/** True when the button, or the image button, of that name was pressed. */
	boolean wasPressed(String buttonName);
}
