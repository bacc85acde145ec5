// Stand-in for the portal's base of plain portlets.
package com.belbelio.pm.portlet;

import javax.portlet.GenericPortlet;

public abstract class AbstractPortlet extends GenericPortlet {
}
