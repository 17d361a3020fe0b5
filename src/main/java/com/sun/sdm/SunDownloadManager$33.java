/*
 * Drop target for the download queue that turns dropped text into a single URL and passes it to
 * the owner's addToWorkQueueList. During a drag, the queue table header is tinted acceptDropBgd or
 * rejectDropBgd depending on isDragOk, and dragExit restores defaultBgd. A drag or drop is allowed
 * only with a nonzero source action, editing enabled on the owner and at least one data flavor.
 * The text is read as stringFlavor, or else from the first flavor that yields a String,
 * InputStream or Reader, and adjustString then cuts it down to one URL.
 */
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

class SunDownloadManager$33
extends DropTarget {
    private final SunDownloadManager owner;
    SunDownloadManager$33(SunDownloadManager sunDownloadManager) {
        this.owner = sunDownloadManager;
    }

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

    /**
     * Applies the same three checks as isDragOk to the drop event, so a drop is refused under the
     * same conditions as the drag.
     */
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
        String url;
        Transferable transferable;
        String text;
        // The drag tint is replaced with the BG_QUEUE_HEADER colour before the drop is checked; a
        // rejected drop then resets the header to defaultBgd.
        owner.queueTable.getTableHeader().setBackground(Color.decode(SDMRes.getMsg("BG_QUEUE_HEADER")));
        int action = dropTargetDropEvent.getDropAction();
        if (!this.isDropOk(dropTargetDropEvent)) {
            owner.beep();
            dropTargetDropEvent.rejectDrop();
            owner.queueTable.getTableHeader().setBackground(owner.defaultBgd);
            return;
        }
        text = null;
        transferable = dropTargetDropEvent.getTransferable();
        dropTargetDropEvent.acceptDrop(action);
        try {
            if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                text = (String)transferable.getTransferData(DataFlavor.stringFlavor);
            }
        }
        catch (Exception exception) {
            // empty catch block
        }
        // If stringFlavor is absent or fails, getTransferString tries the other flavors; an
        // exception here still completes the drop but queues nothing.
        try {
            if (text == null) {
                text = this.getTransferString(transferable);
            }
        }
        catch (Exception exception) {
            dropTargetDropEvent.getDropTargetContext().dropComplete(true);
            return;
        }
        dropTargetDropEvent.getDropTargetContext().dropComplete(true);
        url = this.adjustString(text);
        // A null from adjustString, meaning no text or nothing left after trimming, beeps instead
        // of queueing anything.
        if (url == null) {
            owner.beep();
            return;
        }
        owner.addToWorkQueueList(url);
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
            // Unlike dragEnter, a failed check here also rejects the drag; dropActionChanged
            // rejects without changing the tint.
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
    private String adjustString(String text) {
        String url;
        int index;
        if (text == null) {
            return null;
        }
        url = text.trim();
        index = url.indexOf("http://");
        int ftpIndex = url.indexOf("ftp://");
        if (index < 0) {
            index = ftpIndex;
        } else if (ftpIndex >= 0) {
            index = index > ftpIndex ? ftpIndex : index;
        }
        int httpsIndex = url.indexOf("https://");
        if (index < 0) {
            index = httpsIndex;
        } else if (httpsIndex >= 0) {
            index = index > httpsIndex ? httpsIndex : index;
        }
        // Leading text is cut only when index > 0; with no scheme found (-1), the whole trimmed
        // text is kept as the URL.
        if (index > 0) {
            url = url.substring(index);
        }
        if ((index = url.indexOf(' ')) > 0) {
            url = url.substring(0, index);
        }
        if ((index = url.indexOf('\n')) > 0) {
            url = url.substring(0, index);
        }
        if ((index = url.indexOf('\r')) > 0) {
            url = url.substring(0, index);
        }
        if ((index = url.indexOf('\t')) > 0) {
            url = url.substring(0, index);
        }
        // Text that trims to nothing returns null here; a later double quote also ends the URL.
        if (url.length() == 0) {
            return null;
        }
        if ((index = url.indexOf('"')) > 0) {
            url = url.substring(0, index);
        }
        return url;
    }

    private String getTransferString(Transferable transferable) {
        int i;
        // Flavors are tried in order, and the first that yields a String or a readable stream or
        // reader returns; flavors that throw or give other types are skipped.
        DataFlavor[] flavors = transferable.getTransferDataFlavors();
        for (i = 0; i < flavors.length; ++i) {
            try {
                int count;
                Object data = transferable.getTransferData(flavors[i]);
                if (!(data instanceof String)) {
                    if (!(data instanceof InputStream) && !(data instanceof Reader)) continue;
                    Reader reader = null;
                    // An InputStream is decoded with the platform default charset.
                    reader = data instanceof InputStream ? new InputStreamReader((InputStream)data) : (Reader)data;
                    count = 0;
                    StringBuffer stringBuffer = new StringBuffer();
                    int c = reader.read();
                    while (c != -1) {
                        stringBuffer.append((char)c);
                        // Reading stops once a 4097th character has been appended; count then
                        // exceeds 4096, and null is returned rather than truncated text.
                        if (++count <= 4096) {
                            c = reader.read();
                            continue;
                        }
                        break;
                    }
                    reader.close();
                    if (count > 4096) {
                        return null;
                    }
                    return stringBuffer.toString();
                }
                return (String)data;
            }
            catch (Exception exception) {
                // empty catch block
            }
        }
        return null;
    }
}
