/*
 * Drop target for the download queue. Dropped text goes to addToWorkQueue; it comes from the
 * string flavor or, failing that, the first readable stream or reader flavor. During a drag the
 * queue table header shows the accept or reject colour, and drop and exit put back the default
 * colour. isDragOk is the shared check: it refuses a drag with no drop action or while the owner's
 * editing is disabled.
 */
package com.sun.sdm;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

class QueueDropTarget extends DropTarget
{
	
	private final SunDownloadManager owner;
	
	
	QueueDropTarget(SunDownloadManager owner)
	{
		super();
		this.owner = owner;
	}
	
	
	private boolean isDragOk(DropTargetDragEvent dtde)
	{
		// A drop action of 0 is DnDConstants.ACTION_NONE, which means the source offers no usable
		// action.
		if (dtde.getDropAction()==0) return false;
		if (!owner.isEditEnabled()) return false;
		
		return true;
	}
	
	
	public void drop(DropTargetDropEvent dtde)
	{
		// dragEnter only colours the header and does not reject the drag, so a drop can still
		// arrive while editing is disabled; it is refused here.
		if (!owner.isEditEnabled())
		{
			owner.getToolkit().beep();
			dtde.rejectDrop();
			owner.queueTable.getTableHeader().setBackground(owner.defaultBgd);
			return;
		}
		
		String dropped = null;
		
		try
		{
			Transferable tr = dtde.getTransferable();
			
			if (tr.isDataFlavorSupported(DataFlavor.stringFlavor))
			{
				dtde.acceptDrop(dtde.getDropAction());
				dropped = (String)tr.getTransferData(DataFlavor.stringFlavor);
			}
			else
			{
				// Falls back to stream or reader flavours. Null means nothing usable, or more than
				// 4096 characters. The drop is accepted first, as reading the data requires.
				dtde.acceptDrop(dtde.getDropAction());
				dropped = getStringAnyway(tr);
				// The drop is marked failed here, and the null result also skips the success path
				// below.
				if (dropped==null) dtde.dropComplete(false);
			}
		}
		catch(IOException exception)
		{
			owner.getToolkit().beep();
			dtde.dropComplete(false);
		}
		catch(UnsupportedFlavorException ufException)
		{
			owner.getToolkit().beep();
			dtde.dropComplete(false);
		}
		
		// The header colour is reset on every path that gets here, including both exception paths.
		owner.queueTable.getTableHeader().setBackground(owner.defaultBgd);
		
		if (dropped!=null)
		{
			// Completion is reported before the text is queued, and any exception from the context
			// is ignored so the text is still queued.
			try {dtde.getDropTargetContext().dropComplete(true);} catch (Exception e) {}
			owner.addToWorkQueue(dropped);
		}
	}
	
	
	public void dragEnter(DropTargetDragEvent dtde)
	{
		if (!isDragOk(dtde))
		{
			// On enter, a drag that fails isDragOk is only shown in the reject colour and not
			// rejected; dragOver rejects it on the next event.
			owner.queueTable.getTableHeader().setBackground(owner.rejectDropBgd);
			return;
		}
		
		owner.queueTable.getTableHeader().setBackground(owner.acceptDropBgd);
		dtde.acceptDrag(dtde.getDropAction());
	}
	
	
	public void dragOver(DropTargetDragEvent dtde)
	{
		if (!isDragOk(dtde))
		{
			owner.queueTable.getTableHeader().setBackground(owner.rejectDropBgd);
			dtde.rejectDrag();
			return;
		}
		
		owner.queueTable.getTableHeader().setBackground(owner.acceptDropBgd);
		dtde.acceptDrag(dtde.getDropAction());
	}
	
	
	public void dropActionChanged(DropTargetDragEvent dtde)
	{
		if (!isDragOk(dtde))
		{
			// Unlike dragOver, a refusal here leaves the header colour as it was.
			dtde.rejectDrag();
			return;
		}
		
		owner.queueTable.getTableHeader().setBackground(owner.acceptDropBgd);
		dtde.acceptDrag(dtde.getDropAction());
	}
	
	
	public void dragExit(DropTargetEvent dte)
	{
		owner.queueTable.getTableHeader().setBackground(owner.defaultBgd);
	}
	
	
	// reads up to 4096 characters from the first stream or reader flavor offered
	private String getStringAnyway(Transferable transferable)
	{
		DataFlavor flavors [] =	transferable.getTransferDataFlavors();
		
		// Flavors are tried in order. Data that is neither a stream nor a reader is skipped, and
		// an exception from one flavor is ignored so the next one is tried.
		for(int i = 0; i < flavors.length; i++)
		{
			try
			{
				Object content = transferable.getTransferData(flavors[i]);
				
				if ((content instanceof InputStream)||(content instanceof Reader))
				{
					InputStream stream = null;
					Reader reader;
					// Without a charset, InputStreamReader decodes bytes with the platform default
					// charset.
					if (content instanceof InputStream) reader = new InputStreamReader((InputStream)content);
					else reader = (Reader)content;
					int val = 0;
					int cnt = 0;
					StringBuffer buffer = new StringBuffer();
					while ((val = reader.read())!=-1)
					{
						buffer.append((char)val);
						cnt++;
						// The loop stops after the 4097th character. Exactly 4096 characters are
						// returned, while 4097 or more give cnt 4097 and a null result.
						if (cnt>4096) break;
					}
					reader.close();
					if (cnt>4096) return null;
					
					return buffer.toString();
				}
			}
			catch (Exception e) {}
		}
		
		return null;
	}
		
		
}
