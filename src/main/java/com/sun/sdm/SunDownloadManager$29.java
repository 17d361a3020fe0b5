/*
 * Lets the user drop text onto the owner to add a URL to its work queue. While a drag is in
 * progress, the queue table header turns acceptDropBgd or rejectDropBgd, depending on isDragOk. It
 * goes back to defaultBgd on exit or drop. On drop, the text is read as stringFlavor or, failing
 * that, through getTransferString. adjustString then cuts it down to a single token, and the token
 * is added with addToWorkQueue. If nothing usable is left, the owner beeps.
 */
package com.sun.sdm;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

final class SunDownloadManager$29 extends DropTarget {
	private final SunDownloadManager owner;

	SunDownloadManager$29(SunDownloadManager owner) {
		super();
		this.owner = owner;
	}

	private String adjustString(String ts) {
		if (ts == null) {
			return null;
		}
		ts = ts.trim();
		int nextStart;
		// find the earliest supported protocol prefix
		int start = ts.indexOf("http://");
		if ((nextStart = ts.indexOf("ftp://")) >= 0) {
			if (start < 0 || nextStart < start) {
				start = nextStart;
			}
		}
		if ((nextStart = ts.indexOf("https://")) >= 0) {
			if (start < 0 || nextStart < start) {
				start = nextStart;
			}
		}
		// A start of -1 (no prefix) or 0 leaves the string as it is.
		if (start > 0) {
			ts = ts.substring(start); // prune head of string
		}
		// Checking for > 0 is enough, because trimming and head pruning leave no whitespace at
		// index 0.
		if ((nextStart = ts.indexOf(' ')) > 0) {
			ts = ts.substring(0,nextStart); // prune tail of string
		}
		if ((nextStart = ts.indexOf('\n')) > 0) {
			ts = ts.substring(0,nextStart); // prune tail of string
		}
		if ((nextStart = ts.indexOf('\r')) > 0) {
			ts = ts.substring(0,nextStart); // prune tail of string
		}
		if ((nextStart = ts.indexOf('\t')) > 0) {
			ts = ts.substring(0,nextStart); // prune tail of string
		}
		if (ts.length() == 0) {
			ts = null;
		}
		if (ts != null && (nextStart = ts.indexOf('"')) > 0) {
			ts = ts.substring(0,nextStart); // prune '"' detected
		}
		return ts;
	}

	public void dragEnter(DropTargetDragEvent dtde) {
		if (!isDragOk(dtde)) {
			owner.queueTable.getTableHeader().setBackground(owner.rejectDropBgd);
		} else {
			owner.queueTable.getTableHeader().setBackground(owner.acceptDropBgd);
		}
	}

	public void dragExit(DropTargetEvent dtde) {
		owner.queueTable.getTableHeader().setBackground(owner.defaultBgd);
	}

	public void dragOver(DropTargetDragEvent dtde) {
		if (!isDragOk(dtde)) {
			owner.queueTable.getTableHeader().setBackground(owner.rejectDropBgd);
			dtde.rejectDrag();
		} else {
			owner.queueTable.getTableHeader().setBackground(owner.acceptDropBgd);
		}
	}

	public void drop(DropTargetDropEvent dtde) {
		owner.queueTable.getTableHeader().setBackground(owner.defaultBgd);
		int action = dtde.getDropAction();
		if (!isDropOk(dtde)) {
			owner.beep();
			dtde.rejectDrop();
			owner.queueTable.getTableHeader().setBackground(owner.defaultBgd);
			return;
		}
		String data = null;
		Transferable t = dtde.getTransferable();
		// The drop is accepted before the data is read. A failure reading stringFlavor is
		// swallowed so that the fallback can still run.
		dtde.acceptDrop(action);
		try {
			if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				data = (String)t.getTransferData(DataFlavor.stringFlavor);
			}
		} catch (Exception e) {
		}
		try {
			if (data == null) {
				data = getTransferString(t);
			}
		} catch (Exception e) {
			// A failing fallback still marks the drop complete, but nothing is queued.
			dtde.getDropTargetContext().dropComplete(true);
			return;
		}
		dtde.getDropTargetContext().dropComplete(true);
		data = adjustString(data);
		if (data == null) {
			owner.beep();
		} else {
			owner.addToWorkQueue(data);
		}
	}

	public void dropActionChanged(DropTargetDragEvent dtde) {
		if (!isDragOk(dtde)) {
			dtde.rejectDrag();
		} else {
			owner.queueTable.getTableHeader().setBackground(owner.acceptDropBgd);
		}
	}

	/**
	 * Tries each offered flavor in order, and the first String returned wins. An InputStream or
	 * Reader is read char by char, with the InputStream decoded in the default charset. An
	 * exception on one flavor moves on to the next.
	 */
	private String getTransferString(Transferable t) {
		DataFlavor[] possible = t.getTransferDataFlavors();
		for (int i = 0; i < possible.length; ++i) {
			try {
				Object o = t.getTransferData(possible[i]);
				if (o instanceof String) {
					return (String)o;
				}
				if (o instanceof InputStream || o instanceof Reader) {
					Reader r = null;
					if (o instanceof InputStream) {
						r = new InputStreamReader((InputStream)o);
					} else {
						r = (Reader)o;
					}
					int l = 0;
					StringBuffer sb = new StringBuffer();
					for (int c = r.read(); c != -1; c = r.read()) {
						sb.append((char)c);
						// The count stops at 4097. Exactly 4096 chars are returned in full, while
						// longer text gives null rather than a truncated string.
						if (++l > 4096) {
							break;
						}
					}
					r.close();
					if (l > 4096) {
						return null;
					}
					return sb.toString();
				}
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Only checks that some action and some flavor are offered and that the owner allows editing.
	 * The flavor type is not checked, so a drag that passes can still yield no text at drop time.
	 */
	private boolean isDragOk(DropTargetDragEvent e) {
		if (e.getSourceActions() == 0) {
			return false;
		}
		if (!owner.isEditEnabled()) {
			return false;
		}
		DataFlavor[] d = (e.getCurrentDataFlavors());
		if (d.length == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Applies the same three checks as isDragOk to the drop event.
	 */
	private boolean isDropOk(DropTargetDropEvent e) {
		if (e.getSourceActions() == 0) {
			return false;
		}
		if (!owner.isEditEnabled()) {
			return false;
		}
		DataFlavor[] d = (e.getCurrentDataFlavors());
		if (d.length == 0) {
			return false;
		}
		return true;
	}
}
