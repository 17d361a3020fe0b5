/*
 * Keeps the main window at owner.minSdmSize or larger. Each resize raises a width or height that
 * is too small, and setSize runs only if one was raised. For example, 300x500 with a 400x400
 * minimum becomes 400x500.
 */
package com.sun.sdm;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class MainSizeAdapter extends ComponentAdapter
{
	
	private final SunDownloadManager owner;
	
	
	MainSizeAdapter(SunDownloadManager owner)
	{
		super();
		this.owner = owner;
	}
	
	
	public void componentResized(ComponentEvent ce)
	{
		Dimension cs = owner.getSize();
		boolean flg = false;
		if (cs.width<owner.minSdmSize.width) {cs.width=owner.minSdmSize.width; flg=true;}
		if (cs.height<owner.minSdmSize.height) {cs.height=owner.minSdmSize.height; flg=true;}
		if (flg) owner.setSize(cs);
	}
	
	
}
