/*
 * Thread that loads the given URL into the shared adbannerPane_. If that throws, it loads the
 * ADBANNER_DEFAULT_PAGE resource through the class loader instead and ignores any further failure.
 */
package com.sun.sdm;

class SunDownloadManager$2
extends Thread {
    private final String finalUrl;
    SunDownloadManager$2(String string) {
        this.finalUrl = string;
    }

    public void run() {
        try {
            SunDownloadManager.adbannerPane_.setPage(finalUrl);
        }
        catch (Exception exception) {
            try {
                SunDownloadManager.adbannerPane_.setPage(this.getClass().getClassLoader().getResource(SDMRes.getMsg("ADBANNER_DEFAULT_PAGE")));
            }
            catch (Exception exception2) {
                // empty catch block
            }
        }
    }
}
