/*
 * Handles paste keys for the queue. When the paste key or Ctrl+V is released, the clipboard text
 * goes to addToWorkQueue; a null clipboard beeps.
 */
package com.sun.sdm;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class PasteKeyAdapter extends KeyAdapter
{
	
	private final SunDownloadManager owner;
	
	
	PasteKeyAdapter(SunDownloadManager owner)
	{
		super();
		this.owner = owner;
	}
	
	
	@Override
	public void keyReleased(KeyEvent ke)
	{
		// This check comes before the key test, so releasing any key while editing is disabled
		// beeps.
		if (!owner.isEditEnabled())
		{
			owner.getToolkit().beep();
			return;
		}
		
		if ( (ke.getKeyCode()==KeyEvent.VK_PASTE)||(ke.getKeyCode()==KeyEvent.VK_V&&ke.isControlDown()) )
		{
			String pastedData = owner.getClipboardString();
			if (pastedData!=null) owner.addToWorkQueue(pastedData);
			else owner.getToolkit().beep();
		}
	}
	
	
}
