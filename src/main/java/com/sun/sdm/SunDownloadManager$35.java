/*
 * Keeps the owner's infoFrame from shrinking below minSdmDetailsSize. On each resize, a width or
 * height under the minimum is raised to it, and setSize is called once if either side changed.
 */
package com.sun.sdm;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * minimum size handling for the info frame
 */
class SunDownloadManager$35
extends ComponentAdapter {
    private final SunDownloadManager owner;
    SunDownloadManager$35(SunDownloadManager sunDownloadManager) {
        this.owner = sunDownloadManager;
    }

    public void componentResized(ComponentEvent componentEvent) {
        boolean resized = false;
        Dimension dimension = owner.infoFrame.getSize();
        if (dimension.width < owner.minSdmDetailsSize.width) {
            dimension.width = owner.minSdmDetailsSize.width;
            resized = true;
        }
        if (dimension.height < owner.minSdmDetailsSize.height) {
            dimension.height = owner.minSdmDetailsSize.height;
            resized = true;
        }
        // Example: 200x300 against a 250x250 minimum becomes 250x300, while a frame already at or
        // above both minimums is not resized.
        if (resized) {
            owner.infoFrame.setSize(dimension);
        }
    }
}
