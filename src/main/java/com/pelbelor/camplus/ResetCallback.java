/*
 * Clears the dialog screen's shown page, then hands the event on to EventNode's own handling.
 */
package com.pelbelor.camplus;

import com.pelbelor.pia.EventNode;

import unnamed.SoftkeyScreen;

final class ResetCallback extends EventNode
{
	public final void handleEvent(EventNode sender, final Object data) {
		SoftkeyScreen.getDialogScreen().showPage(null);
		super.handleEvent(sender, data);
	}
}
