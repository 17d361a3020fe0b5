/*
 * Drop target for one text field that accepts only plain-string drops, using copy-or-move, and
 * replaces the field's text with the dropped string. Drops without a string flavor are rejected,
 * and read failures beep and report the drop as unsuccessful.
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

/**
 * drop listener for a text field
 */
class SunDownloadManager$36
extends DropTarget {
    private final JTextField text;
    private final SunDownloadManager owner;
    SunDownloadManager$36(SunDownloadManager sunDownloadManager, JTextField jTextField) {
        this.owner = sunDownloadManager;
        this.text = jTextField;
    }

    @Override
    public void drop(DropTargetDropEvent dropTargetDropEvent) {
        try {
            Transferable transferable = dropTargetDropEvent.getTransferable();
            if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                dropTargetDropEvent.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                String data = (String)transferable.getTransferData(DataFlavor.stringFlavor);
                // The drop is reported complete as soon as the string has been read, before it is
                // trimmed and set.
                dropTargetDropEvent.getDropTargetContext().dropComplete(true);
                // The > 0 test keeps text cut at its first newline only when something precedes
                // it; for example, "a\nb" becomes "a" but "\nb" is set whole.
                if (data.indexOf("\n") > 0) {
                    data = data.substring(0, data.indexOf("\n"));
                }
                this.text.setText(data);
            } else {
                dropTargetDropEvent.rejectDrop();
            }
        }
        catch (IOException iOException) {
            Toolkit.getDefaultToolkit().beep();
            dropTargetDropEvent.dropComplete(false);
        }
        catch (UnsupportedFlavorException unsupportedFlavorException) {
            Toolkit.getDefaultToolkit().beep();
            dropTargetDropEvent.dropComplete(false);
        }
    }
}
