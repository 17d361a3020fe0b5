/*
 * Keeps owner.infoFrame at least minSdmDetailsSize. After each resize, a width or height below the
 * minimum is raised and the frame is resized. For example, 200x600 against 350x300 becomes
 * 350x600, and a frame already large enough is left alone.
 */
package com.sun.sdm;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class SunDownloadManager$31 extends ComponentAdapter {
	private final SunDownloadManager owner;

	SunDownloadManager$31(SunDownloadManager owner) {
		super();
		this.owner = owner;
	}

	public void componentResized(ComponentEvent e) {
		Dimension d = owner.infoFrame.getSize();
		boolean resized = false;
		if (d.width < owner.minSdmDetailsSize.width) {
			d.width = owner.minSdmDetailsSize.width;
			resized = true;
		}
		if (d.height < owner.minSdmDetailsSize.height) {
			d.height = owner.minSdmDetailsSize.height;
			resized = true;
		}
		if (resized) {
			owner.infoFrame.setSize(d);
		}
	}
}
