/*
 * Window listener that, when its window is closing, resets the owner's info menu item and info
 * button to their show text and the button to its show tooltip.
 */
package com.sun.sdm;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * window close listener
 */
class SunDownloadManager$34
extends WindowAdapter {
    private final SunDownloadManager owner;
    SunDownloadManager$34(SunDownloadManager sunDownloadManager) {
        this.owner = sunDownloadManager;
    }

    public void windowClosing(WindowEvent windowEvent) {
        owner.infoMenuItem.setText(SDMRes.getMsg("INFO_BUTTON_SHOW_TEXT"));
        owner.infoButton.setText(SDMRes.getMsg("INFO_BUTTON_SHOW_TEXT"));
        owner.infoButton.setToolTipText(SDMRes.getMsg("INFO_BUTTON_SHOW_TIP_TEXT"));
    }
}
