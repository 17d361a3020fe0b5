/*
 * Thread whose only work is calling the owner's showHintDialog.
 */
package com.sun.sdm;

/**
 * hint thread
 */
class SunDownloadManager$1
extends Thread {
    private final SunDownloadManager owner;
    SunDownloadManager$1(SunDownloadManager sunDownloadManager) {
        this.owner = sunDownloadManager;
    }

    public void run() {
        owner.showHintDialog();
    }
}
