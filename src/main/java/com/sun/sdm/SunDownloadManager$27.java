/*
 * Keeps the owner frame from shrinking below minSdmSize. On each resize, a width or height under
 * the minimum is raised to it, and setSize is called once if either side changed.
 */
package com.sun.sdm;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * minimum size handling for application frame
 */
class SunDownloadManager$27
extends ComponentAdapter {
    private final SunDownloadManager owner;
    SunDownloadManager$27(SunDownloadManager sunDownloadManager) {
        this.owner = sunDownloadManager;
    }

    public void componentResized(ComponentEvent componentEvent) {
        boolean resized = false;
        Dimension dimension = owner.getSize();
        if (dimension.width < owner.minSdmSize.width) {
            dimension.width = owner.minSdmSize.width;
            resized = true;
        }
        if (dimension.height < owner.minSdmSize.height) {
            dimension.height = owner.minSdmSize.height;
            resized = true;
        }
        // Example: 300x500 against a 400x450 minimum becomes 400x500, while a 500x500 frame is
        // left alone and setSize is not called.
        if (resized) {
            owner.setSize(dimension);
        }
    }
}
