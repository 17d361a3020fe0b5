/*
 * Keeps the owner window from shrinking below owner.minSdmSize by raising any too-small width or
 * height after each resize.
 */
package com.sun.sdm;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class SunDownloadManager$23 extends ComponentAdapter {
	private final SunDownloadManager owner;

	SunDownloadManager$23(SunDownloadManager owner) {
		super();
		this.owner = owner;
	}

	public void componentResized(ComponentEvent e) {
		Dimension d = owner.getSize();
		boolean resized = false;
		if (d.width < owner.minSdmSize.width) {
			d.width = owner.minSdmSize.width;
			resized = true;
		}
		if (d.height < owner.minSdmSize.height) {
			d.height = owner.minSdmSize.height;
			resized = true;
		}
		// setSize runs only when a side was clamped. For example, 300x500 against a 400x400
		// minimum becomes 400x500.
		if (resized) {
			owner.setSize(d);
		}
	}
}
