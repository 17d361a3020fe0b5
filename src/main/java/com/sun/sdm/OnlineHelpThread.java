/*
 * Opens the help dialog on its own thread. The help menu item stays disabled until the dialog
 * returns or fails to build. The owner's drop target is removed while the dialog is shown and
 * restored afterwards.
 */
package com.sun.sdm;

import javax.swing.JFrame;

class OnlineHelpThread extends Thread
{
	
	private final JFrame frame;
	private final SunDownloadManager owner;
	
	
	OnlineHelpThread(SunDownloadManager owner, JFrame sdmFrame)
	{
		super();
		this.owner = owner;
		frame = sdmFrame;
	}
	
	
	public void run()
	{
		owner.onlineHelpMenuItem.setEnabled(false);
		
		SDMHelpDialog help;
		
		try {help = new SDMHelpDialog(owner.configurationProperties, owner.SDMRTP, frame, false);}
		catch (SDMException ex)
		{
			// On failure the menu item is enabled again before returning, so help can be tried
			// again.
			ex.showError();
			owner.onlineHelpMenuItem.setEnabled(true);
			return;
		}
		
		owner.setDropTarget(null);
		help.setVisible(true);
		owner.setDropTarget(owner.dropTarget);
		
		owner.onlineHelpMenuItem.setEnabled(true);
	}
	
	
}
