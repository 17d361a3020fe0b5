/*
 * Stops the details frame from getting smaller than owner.minSdmDetailsSize. After each resize,
 * any width or height below that minimum is raised to it.
 */
package com.sun.sdm;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class InfoSizeAdapter extends ComponentAdapter
{
	
	private final SunDownloadManager owner;
	
	
	InfoSizeAdapter(SunDownloadManager owner)
	{
		super();
		this.owner = owner;
	}
	
	
	public void componentResized(ComponentEvent ce)
	{
		Dimension cs = owner.infoFrame.getSize();
		boolean flg = false;
		if (cs.width<owner.minSdmDetailsSize.width) {cs.width=owner.minSdmDetailsSize.width; flg=true;}
		if (cs.height<owner.minSdmDetailsSize.height) {cs.height=owner.minSdmDetailsSize.height; flg=true;}
		// The frame is resized only when a dimension was raised, and then just once.
		if (flg) owner.infoFrame.setSize(cs);
	}
	
	
}
