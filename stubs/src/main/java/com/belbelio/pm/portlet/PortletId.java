// Stand-in for the portal's id of a placed portlet: the portlet's name and its instance.
package com.belbelio.pm.portlet;

public class PortletId {
	private final String _portletName;
	private final String _instanceName;

	public PortletId(String portletName, String instanceName) {
		_portletName = portletName;
		_instanceName = instanceName;
	}

	public String getPortletName() {
		return _portletName;
	}

	public String getInstanceName() {
		return _instanceName;
	}

	/** The window: the portlet name and the instance, e.g. "flow.contact". */
	public String toString() {
		return _portletName + "." + _instanceName;
	}
}
