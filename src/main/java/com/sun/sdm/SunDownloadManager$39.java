package com.sun.sdm;

import javax.swing.JFrame;

class SunDownloadManager$39
extends Thread {
    private final JFrame frame;
    private final SunDownloadManager owner;
    SunDownloadManager$39(SunDownloadManager sunDownloadManager, JFrame jFrame) {
        this.owner = sunDownloadManager;
        this.frame = jFrame;
    }

    /**
     * The help menu item stays disabled until the dialog fails to build or setVisible returns.
     * Drops on the main window are switched off over the same span.
     */
    public void run() {
        owner.onlineHelpMenuItem.setEnabled(false);
        SDMHelpDialog sDMHelpDialog = null;
        try {
            sDMHelpDialog = new SDMHelpDialog(owner.configurationProperties, owner.SDMRTP, this.frame, false);
        }
        catch (SDMException sDMException) {
            sDMException.showError();
            owner.onlineHelpMenuItem.setEnabled(true);
            return;
        }
        owner.DropComponent.setDropTarget(null);
        sDMHelpDialog.setVisible(true);
        owner.DropComponent.setDropTarget(owner.dropTarget);
        owner.onlineHelpMenuItem.setEnabled(true);
    }
}
