// Stand-in for the portal's dialog: each window keeps a stack of dialogs in its portlet session; the top one is current.
package com.belbelio.pm.dialog;

import java.io.IOException;
import java.util.LinkedList;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

public abstract class Dialog {
	private static final String STACK = "com.belbelio.pm.dialogs";

	public abstract void render(RenderRequest request, RenderResponse response) throws PortletException, IOException;

	public abstract void processAction(ActionRequest request, ActionResponse response)
			throws PortletException, IOException;

	/** Called when the dialog leaves the stack. */
	public void destroy() {
	}

	private static LinkedList getStack(PortletRequest request) {
		PortletSession session = request.getPortletSession(true);
		LinkedList stack = (LinkedList) session.getAttribute(STACK);
		if (stack == null) {
			session.setAttribute(STACK, stack = new LinkedList());
		}
		return stack;
	}

	/** The current dialog of the request's window, or null. */
	public static Dialog getCurrent(PortletRequest request) {
		LinkedList stack = getStack(request);
		return stack.isEmpty() ? null : (Dialog) stack.getFirst();
	}

	public static void addCurrent(PortletRequest request, Dialog dialog) {
		getStack(request).addFirst(dialog);
	}

	public static void removeCurrent(PortletRequest request) {
		LinkedList stack = getStack(request);
		if (!stack.isEmpty()) {
			((Dialog) stack.removeFirst()).destroy();
		}
	}

	public static void setCurrent(PortletRequest request, Dialog dialog) {
		removeCurrent(request);
		addCurrent(request, dialog);
	}
}
