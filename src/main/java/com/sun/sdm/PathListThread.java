/*
 * Takes paths one at a time from the head of the owner's shared paths list and passes each to
 * addToWorkQueue. It clears queueSleepRunning once the list is empty.
 */
package com.sun.sdm;

/**
 * thread that processes the paths list
 */
class PathListThread
extends Thread {
    private final SunDownloadManager owner;
    PathListThread(SunDownloadManager sunDownloadManager) {
        this.owner = sunDownloadManager;
    }

    public void run() {
        while (!owner.paths.isEmpty()) {
            String path = (String)owner.paths.get(0);
            owner.paths.remove(0);
            owner.addToWorkQueue(path);
            // Waits in 500 ms steps while queue_editing is set before taking the next path;
            // interrupts are ignored.
            while (owner.queue_editing) {
                try {
                    sleep(500);
                }
                catch (InterruptedException interruptedException) {
                    // empty catch block
                }
            }
        }
        owner.queueSleepRunning = false;
    }
}
