package com.sun.sdm;

import javax.jnlp.ServiceManager;
import javax.jnlp.SingleInstanceListener;
import javax.jnlp.SingleInstanceService;
import javax.jnlp.UnavailableServiceException;

/**
 * Implementation of the listener for a single instance of the application.
 *
 */
public class SunDownloadManagerSingleInstance implements SingleInstanceListener {

    private SunDownloadManager sdm;
    private SingleInstanceService sis;

    /**
     * Constructor that adds this listener to the JNLP system
     */
    public SunDownloadManagerSingleInstance(SunDownloadManager sdm) {
        this.sdm = sdm;
        sis = null;
        // Outside a JNLP launch the lookup throws and sis stays null. No listener is then
        // registered and removeListener does nothing.
        try {
            sis =
                (SingleInstanceService)ServiceManager.lookup("javax.jnlp.SingleInstanceService");
        } catch (UnavailableServiceException use) {
        }
        if (sis != null) {
            sis.addSingleInstanceListener(this);
        }
    }

    /**
     * Removes this listener from the JNLP system
     */
    public void removeListener() {
        if (sis != null) {
            sis.removeSingleInstanceListener(this);
        }        
    }

    /**
     * This method is called by the JNLP system when there is a new activation
     * and a new application instance.
     */
    public void newActivation(String[] params) {
        // Arguments from a later launch go to this instance's work queue. With null arguments
        // nothing is added, but the window is still brought forward.
        if (params != null) {
            if (sdm != null) {
                sdm.addToWorkQueue(params);
            }
        }

        // bring to front
        sdm.setExtendedState(sdm.getExtendedState() & ~java.awt.Frame.ICONIFIED);
        sdm.toFront();
        sdm.requestFocus(); 
    }
}
