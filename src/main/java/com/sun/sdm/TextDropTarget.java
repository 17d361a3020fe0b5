/*
 * Drop target that replaces a text field's content with dropped string data. Only the string
 * flavor is accepted, as copy or move, and any other drop is rejected. A failure while reading
 * beeps and marks the drop as failed.
 */
package com.sun.sdm;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.IOException;

import javax.swing.JTextField;

class TextDropTarget extends DropTarget
{
	
	private final JTextField text;
	private final SunDownloadManager owner;
	
	
	TextDropTarget(SunDownloadManager owner, JTextField text)
	{
		super();
		this.owner = owner;
		this.text = text;
	}
	
	
	public void drop(DropTargetDropEvent dtde)
	{
		try
		{
			Transferable tr = dtde.getTransferable();
			
			if (tr.isDataFlavorSupported(DataFlavor.stringFlavor))
			{
				dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
				String dropped = (String)tr.getTransferData(DataFlavor.stringFlavor);
				// The drop is completed before the field changes; if getTransferData throws, both
				// steps are skipped.
				dtde.getDropTargetContext().dropComplete(true);
				text.setText(dropped);
			}
			else dtde.rejectDrop();
		}
		catch(IOException exception)
		{
			Toolkit.getDefaultToolkit().beep();
			dtde.dropComplete(false);
		}
		catch(UnsupportedFlavorException ufException)
		{
			Toolkit.getDefaultToolkit().beep();
			dtde.dropComplete(false);
		}
	}
	
	
}
