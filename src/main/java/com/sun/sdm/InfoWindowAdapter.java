/*
 * When the details frame closes, the menu item text, button text and button tooltip go back to
 * their "show" wording from SDMRes, so they offer to reopen the frame.
 */
package com.sun.sdm;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class InfoWindowAdapter extends WindowAdapter
{
	
	private final SunDownloadManager owner;
	
	
	InfoWindowAdapter(SunDownloadManager owner)
	{
		super();
		this.owner = owner;
	}
	
	
	public void windowClosing(WindowEvent we)
	{
		owner.infoMenuItem.setText(SDMRes.getMsg("INFO_BUTTON_SHOW_TEXT"));
		owner.infoButton.setText(SDMRes.getMsg("INFO_BUTTON_SHOW_TEXT"));
		owner.infoButton.setToolTipText(SDMRes.getMsg("INFO_BUTTON_SHOW_TIP_TEXT"));
	}
	
	
}
