/*
 * Swaps the JNLP service manager for a stub whose single-instance service records the listener the
 * download manager registers in main, then calls that listener as a second launch would: once with
 * two local file URLs and once with null. It passes when the work queue holds exactly those two
 * files, in the order given.
 */
package com.sun.sdm;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.jnlp.ServiceManager;
import javax.jnlp.ServiceManagerStub;
import javax.jnlp.SingleInstanceListener;
import javax.jnlp.SingleInstanceService;

import org.junit.Test;

/** A second Web Start launch hands its arguments to the running window's queue. */
public class WebStartActivationTest {

    /**
     * Static so the anonymous service can store the listener it receives.
     */
    static SingleInstanceListener listener;

    @Test(timeout = 60000)
    public void newActivationQueuesTheUrls() throws Exception {
        TestEnv.setUp();
        SingleInstanceService service = new SingleInstanceService() {
            public void addSingleInstanceListener(SingleInstanceListener l) { listener = l; }
            public void removeSingleInstanceListener(SingleInstanceListener l) { listener = null; }
        };
        // Installed before main runs, so any service lookup returns the recording stub.
        ServiceManager.setServiceManagerStub(new ServiceManagerStub() {
            public Object lookup(String name) { return service; }
            public String[] getServiceNames() { return new String[] {"javax.jnlp.SingleInstanceService"}; }
        });
        SunDownloadManager.main(new String[0]);
        assertNotNull(listener);
        File dir = Files.createTempDirectory("launch").toFile();
        String first = TestEnv.randomFile(dir, "first.bin", 1000).toURI().toString();
        String second = TestEnv.randomFile(dir, "second.bin", 1000).toURI().toString();
        listener.newActivation(new String[] {first, second});
        // A null argument list must queue nothing, or the size check below would fail.
        listener.newActivation(null);
        SunDownloadManager sdm = SunDownloadManager.getSDM();
        // Waits for the queue to be idle and not being edited before reading its rows.
        assertTrue(TestEnv.waitFor(() -> !sdm.queueSleepRunning && !sdm.queue_editing && sdm.workQueue.size() == 2));
        assertEquals("first.bin", sdm.workQueue.getValueAt(0, WorkQueue.FILENAME_COLUMN));
        assertEquals("second.bin", sdm.workQueue.getValueAt(1, WorkQueue.FILENAME_COLUMN));
    }
}
