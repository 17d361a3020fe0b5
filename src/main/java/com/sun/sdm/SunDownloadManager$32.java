/*
 * Drop target that puts dropped text into the given text field. A drop is accepted as copy or move
 * only when it offers stringFlavor, and the whole string then replaces the field's text. Any other
 * drop is rejected. An I/O or unsupported-flavor failure while reading makes it beep and reject
 * the drop.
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

final class SunDownloadManager$32 extends DropTarget {
	private final JTextField text;

	SunDownloadManager$32(JTextField text) {
		super();
		this.text = text;
	}

	public void drop(DropTargetDropEvent dtde) {
		try {
			Transferable tr = dtde.getTransferable();
			if (tr.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
				String data = (String)tr.getTransferData(DataFlavor.stringFlavor);
				dtde.getDropTargetContext().dropComplete(true);
				text.setText(data);
			} else {
				dtde.rejectDrop(); // reject anything other than String
			}
		} catch (IOException | UnsupportedFlavorException e) {
			Toolkit.getDefaultToolkit().beep();
			dtde.rejectDrop();
		}
	}
}
