/*
 * When the watched window starts closing, it resets the owner's info menu item text, button text
 * and button tooltip to the "show" messages from SDMRes.
 */
package com.sun.sdm;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class SunDownloadManager$30 extends WindowAdapter {
	private final SunDownloadManager owner;

	SunDownloadManager$30(SunDownloadManager owner) {
		super();
		this.owner = owner;
	}

	public void windowClosing(WindowEvent we) {
		owner.infoMenuItem.setText(SDMRes.getMsg("INFO_BUTTON_SHOW_TEXT"));
		owner.infoButton.setText(SDMRes.getMsg("INFO_BUTTON_SHOW_TEXT"));
		owner.infoButton.setToolTipText(SDMRes.getMsg("INFO_BUTTON_SHOW_TIP_TEXT"));
	}
}
