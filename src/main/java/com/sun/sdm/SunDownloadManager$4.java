/*
 * Window listener that sends closing to the owner's exitFrom and requests focus on activation.
 * Minimizing sets the title to the short "SDM", and restoring sets it back to SDM_TITLE_TEXT.
 */
package com.sun.sdm;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SunDownloadManager$4
extends WindowAdapter {
    private final SunDownloadManager owner;
    SunDownloadManager$4(SunDownloadManager sunDownloadManager) {
        this.owner = sunDownloadManager;
    }

    public void windowClosing(WindowEvent windowEvent) {
        owner.exitFrom();
    }

    public void windowActivated(WindowEvent windowEvent) {
        owner.requestFocus();
    }

    public void windowIconified(WindowEvent windowEvent) {
        owner.setTitle("SDM");
    }

    public void windowDeiconified(WindowEvent windowEvent) {
        owner.setTitle(SDMRes.getMsg("SDM_TITLE_TEXT"));
    }
}
