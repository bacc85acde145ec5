/*
 * The action used when a flow defines none. It has no side effects and reports "resultOk".
 */
package com.belbelio.portlet.flow;

import javax.portlet.ActionRequest;

public class DefaultAction implements Action {

	public Result execute(Flow flow, ActionRequest request) {
		return new Result("resultOk");
	}

}
