package com.sun.sdm;

import java.awt.Color;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Drop target for the queue. It pulls a URL out of the dropped text and adds it to the work queue,
 * and the header colour shows whether a drag would be accepted.
 */
class SunDownloadManager$33
extends DropTarget {
    private final SunDownloadManager owner;
    SunDownloadManager$33(SunDownloadManager sunDownloadManager) {
        this.owner = sunDownloadManager;
    }

    /**
     * A drag is acceptable only with at least one source action, editing enabled and at least one
     * data flavour.
     */
    private boolean isDragOk(DropTargetDragEvent dropTargetDragEvent) {
        if (dropTargetDragEvent.getSourceActions() == 0) {
            return false;
        }
        if (!owner.isEditEnabled()) {
            return false;
        }
        if (dropTargetDragEvent.getCurrentDataFlavors().length == 0) {
            return false;
        }
        return true;
    }

    private boolean isDropOk(DropTargetDropEvent dropTargetDropEvent) {
        if (dropTargetDropEvent.getSourceActions() == 0) {
            return false;
        }
        if (!owner.isEditEnabled()) {
            return false;
        }
        if (dropTargetDropEvent.getCurrentDataFlavors().length == 0) {
            return false;
        }
        return true;
    }

    @Override
    public void drop(DropTargetDropEvent dropTargetDropEvent) {
        String string;
        Transferable transferable;
        String string2;
        // The header is set back to defaultBgd only when the drop is rejected.
        owner.queueTable.getTableHeader().setBackground(Color.decode(SDMRes.getMsg("BG_QUEUE_HEADER")));
        int n = dropTargetDropEvent.getDropAction();
        if (!this.isDropOk(dropTargetDropEvent)) {
            owner.beep();
            dropTargetDropEvent.rejectDrop();
            owner.queueTable.getTableHeader().setBackground(owner.defaultBgd);
            return;
        }
        string2 = null;
        transferable = dropTargetDropEvent.getTransferable();
        // acceptDrop has to come before getTransferData. The drop is completed as successful even
        // when no text can be read.
        dropTargetDropEvent.acceptDrop(n);
        try {
            if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                string2 = (String)transferable.getTransferData(DataFlavor.stringFlavor);
            }
        }
        catch (Exception exception) {
            // empty catch block
        }
        // Falls back to trying every flavour when the plain string flavour is missing or fails.
        try {
            if (string2 == null) {
                string2 = this.getTransferString(transferable);
            }
        }
        catch (Exception exception) {
            dropTargetDropEvent.getDropTargetContext().dropComplete(true);
            return;
        }
        dropTargetDropEvent.getDropTargetContext().dropComplete(true);
        // A null result (no readable or empty text) beeps instead of adding anything.
        string = this.adjustString(string2);
        if (string == null) {
            owner.beep();
            return;
        }
        owner.addToWorkQueueList(string);
    }

    @Override
    public void dragEnter(DropTargetDragEvent dropTargetDragEvent) {
        if (this.isDragOk(dropTargetDragEvent)) {
            owner.queueTable.getTableHeader().setBackground(owner.acceptDropBgd);
        } else {
            owner.queueTable.getTableHeader().setBackground(owner.rejectDropBgd);
        }
    }

    @Override
    public void dragOver(DropTargetDragEvent dropTargetDragEvent) {
        if (this.isDragOk(dropTargetDragEvent)) {
            owner.queueTable.getTableHeader().setBackground(owner.acceptDropBgd);
        } else {
            owner.queueTable.getTableHeader().setBackground(owner.rejectDropBgd);
            dropTargetDragEvent.rejectDrag();
        }
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dropTargetDragEvent) {
        if (this.isDragOk(dropTargetDragEvent)) {
            owner.queueTable.getTableHeader().setBackground(owner.acceptDropBgd);
        } else {
            dropTargetDragEvent.rejectDrag();
        }
    }

    @Override
    public void dragExit(DropTargetEvent dropTargetEvent) {
        owner.queueTable.getTableHeader().setBackground(owner.defaultBgd);
    }

    /**
     * cuts the first http, ftp or https URL out of the dropped text
     */
    private String adjustString(String string) {
        String string2;
        int n;
        if (string == null) {
            return null;
        }
        string2 = string.trim();
        n = string2.indexOf("http://");
        int n2 = string2.indexOf("ftp://");
        if (n < 0) {
            n = n2;
        } else if (n2 >= 0) {
            n = n > n2 ? n2 : n;
        }
        int n3 = string2.indexOf("https://");
        if (n < 0) {
            n = n3;
        } else if (n3 >= 0) {
            n = n > n3 ? n3 : n;
        }
        if (n > 0) {
            string2 = string2.substring(n);
        }
        // Cuts at the first space, line feed, carriage return or tab.
        if ((n = string2.indexOf(32)) > 0) {
            string2 = string2.substring(0, n);
        }
        if ((n = string2.indexOf(10)) > 0) {
            string2 = string2.substring(0, n);
        }
        if ((n = string2.indexOf(13)) > 0) {
            string2 = string2.substring(0, n);
        }
        if ((n = string2.indexOf(9)) > 0) {
            string2 = string2.substring(0, n);
        }
        if (string2.length() == 0) {
            return null;
        }
        if ((n = string2.indexOf(34)) > 0) {
            string2 = string2.substring(0, n);
        }
        return string2;
    }

    /**
     * Tries each flavour in turn, skipping any that throws or gives something other than a String,
     * InputStream or Reader. Stream text is accepted up to 4096 characters. Anything longer
     * returns null at once, without trying later flavours.
     */
    private String getTransferString(Transferable transferable) {
        int n;
        DataFlavor[] arrdataFlavor = transferable.getTransferDataFlavors();
        for (n = 0; n < arrdataFlavor.length; ++n) {
            try {
                int n2;
                Object object = transferable.getTransferData(arrdataFlavor[n]);
                if (!(object instanceof String)) {
                    if (!(object instanceof InputStream) && !(object instanceof Reader)) continue;
                    Object object2 = null;
                    Reader reader = null;
                    // A byte stream is decoded with the platform default charset.
                    reader = object instanceof InputStream ? new InputStreamReader((InputStream)object) : (Reader)object;
                    n2 = 0;
                    StringBuffer stringBuffer = new StringBuffer();
                    int n3 = reader.read();
                    while (n3 != -1) {
                        stringBuffer.append((char)n3);
                        if (++n2 <= 4096) {
                            n3 = reader.read();
                            continue;
                        }
                        break;
                    }
                    reader.close();
                    if (n2 > 4096) {
                        return null;
                    }
                    return stringBuffer.toString();
                }
                return (String)object;
            }
            catch (Exception exception) {
                // empty catch block
            }
        }
        return null;
    }
}
