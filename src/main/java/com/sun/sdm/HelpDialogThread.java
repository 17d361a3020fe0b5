/*
 * Builds and shows the online help dialog on its own thread for the owning SunDownloadManager. The
 * help menu item stays disabled while this runs and is re-enabled on both the success and the
 * SDMException path.
 */
package com.sun.sdm;

import javax.swing.JFrame;

class HelpDialogThread
extends Thread {
    private final JFrame frame;
    private final SunDownloadManager owner;
    HelpDialogThread(SunDownloadManager sunDownloadManager, JFrame jFrame) {
        this.owner = sunDownloadManager;
        this.frame = jFrame;
    }

    public void run() {
        owner.onlineHelpMenuItem.setEnabled(false);
        SDMHelpDialog helpDialog = null;
        try {
            helpDialog = new SDMHelpDialog(owner.configurationProperties, owner.SDMRTP, this.frame, false);
        }
        catch (SDMException e) {
            e.showError();
            owner.onlineHelpMenuItem.setEnabled(true);
            return;
        }
        // Drag-and-drop on DropComponent is switched off around the call that shows the dialog,
        // then restored from owner.dropTarget.
        owner.DropComponent.setDropTarget(null);
        helpDialog.setVisible(true);
        owner.DropComponent.setDropTarget(owner.dropTarget);
        owner.onlineHelpMenuItem.setEnabled(true);
    }
}
