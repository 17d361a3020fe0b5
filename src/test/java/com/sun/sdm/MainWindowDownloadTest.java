/*
 * Checks that Start in the main window downloads a queue holding an http URL and a local file URL.
 * The rows are added on the event thread, and the test waits for the queue to settle. It then
 * makes the test server send a Content-Disposition header, clicks Start and answers the closing
 * report on another thread. Finally it checks both row statuses, the rename message, and that the
 * saved bytes equal the sources.
 */
package com.sun.sdm;

import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The main window downloads a queue of mixed protocols after Start. */
public class MainWindowDownloadTest {

    @Test(timeout = 90000)
    public void startDownloadsTheQueue() throws Exception {
        TestEnv.setUp();
        File served = Files.createTempDirectory("served").toFile();
        File local = TestEnv.randomFile(Files.createTempDirectory("local").toFile(), "local.bin", 200000);
        TestEnv.randomFile(served, "web.bin", 900000);
        String httpUrl = TestServers.url(TestServers.http(served), "http", "web.bin");
        SunDownloadManager sdm = new SunDownloadManager(null);
        EventQueue.invokeAndWait(() -> sdm.addToWorkQueue(new String[] {httpUrl, local.toURI().toString()}));
        // Start is clicked only once both rows exist and neither queue sleep nor queue editing is
        // running.
        assertTrue(TestEnv.waitFor(() -> sdm.workQueue.size() == 2 && !sdm.queueSleepRunning && !sdm.queue_editing));
        // the server names the file: it is saved under that name and reported at the end
        TestServers.contentDisposition = "attachment; filename=named.bin; size=900000";
        StringBuffer report = new StringBuffer();
        // The answering thread starts before the click, so the report shown after the queue ends
        // is answered with OK and its text is kept in report.
        Thread ok = TestEnv.answer(report, "OK");
        EventQueue.invokeAndWait(() -> TestEnv.findButton(sdm, SDMRes.getMsg("START_BUTTON_TEXT")).doClick());
        assertTrue(TestEnv.waitFor(() -> sdm.stopped && sdm.workQueue.getDoneRowCount() == 2));
        ok.join();
        assertTrue(report.toString(), report.toString().contains(SDMRes.getMsg("FILE_RENAMED", "web.bin", "named.bin")));
        for (int row = 0; row < 2; row++) {
            assertEquals(SDMRes.getMsg("STATUS_DOWNLOADED_TEXT"), sdm.workQueue.getValueAt(row, WorkQueue.STATUS_COLUMN));
        }
        assertArrayEquals(Files.readAllBytes(new File(served, "web.bin").toPath()),
                Files.readAllBytes(new File(TestEnv.downloadDir, "named.bin").toPath()));
        assertArrayEquals(Files.readAllBytes(local.toPath()),
                Files.readAllBytes(new File(TestEnv.downloadDir, "local.bin").toPath()));
    }
}
