/*
 * Passes main window events to the owner. Closing goes to exitFrom and activation gives focus back
 * to the owner. Iconifying sets a short fixed title, and deiconifying puts back the localized
 * title.
 */
package com.sun.sdm;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MainWindowAdapter extends WindowAdapter
{
	
	private final SunDownloadManager owner;
	
	
	MainWindowAdapter(SunDownloadManager owner)
	{
		super();
		this.owner = owner;
	}
	
	
	public void windowClosing(WindowEvent we)
	{
		owner.exitFrom();
	}
	
	
	@Override
	public void windowActivated(WindowEvent e)
	{
		owner.requestFocus();
	}
	
	
	@Override
	public void windowIconified(WindowEvent e)
	{
		owner.setTitle("SDM");
	}
	
	
	@Override
	public void windowDeiconified(WindowEvent e)
	{
		owner.setTitle(SDMRes.getMsg("SDM_TITLE_TEXT"));
	}
	
	
}
