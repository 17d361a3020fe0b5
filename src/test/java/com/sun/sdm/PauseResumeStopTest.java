/*
 * Drives one slow http download per test through the main window's Pause, Resume, Stop and details
 * controls. startSlowDownload serves a 3000000-byte file, queues it, clicks Start and waits until
 * more than 500000 bytes are on disk, so each action hits a transfer in progress. lastStatus reads
 * the status of the newest row. The tests share one SunDownloadManager, one server and the
 * download directory.
 */
package com.sun.sdm;

import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** Pause, resume and stop of a slow http download in the main window, and the details window. */
public class PauseResumeStopTest {

    static SDMConfigurationProperties config;
    static File served;
    static com.sun.net.httpserver.HttpServer server;
    static SunDownloadManager sdm;

    @BeforeClass
    public static void setUp() throws Exception {
        config = TestEnv.setUp();
        served = Files.createTempDirectory("served").toFile();
        server = TestServers.http(served);
        // startSlowDownload relies on the transfer still running after 500000 bytes are written,
        // so that pause and stop catch it part-way.
        TestServers.bytesPerSecond = 500000;
        sdm = new SunDownloadManager(null);
    }

    static void click(String key) throws Exception {
        EventQueue.invokeAndWait(() -> TestEnv.findButton(sdm, SDMRes.getMsg(key)).doClick());
    }

    /** Queues the file, starts and waits until part of it is on disk. */
    static File startSlowDownload(String name) throws Exception {
        TestEnv.randomFile(served, name, 3000000);
        EventQueue.invokeAndWait(() -> sdm.addToWorkQueue(TestServers.url(server, "http", name)));
        // Start is clicked only after queue editing ends and the edit buttons are enabled again.
        assertTrue(TestEnv.waitFor(() -> !sdm.queue_editing && sdm.isEditEnabled()));
        click("START_BUTTON_TEXT");
        File part = new File(TestEnv.downloadDir, name);
        assertTrue(TestEnv.waitFor(() -> part.length() > 500000));
        return part;
    }

    static Object lastStatus() {
        return sdm.workQueue.getValueAt(sdm.workQueue.getRowCount() - 1, WorkQueue.STATUS_COLUMN);
    }

    @Test(timeout = 120000)
    public void pauseThenResumeContinuesTheFile() throws Exception {
        File part = startSlowDownload("paused.bin");
        click("PAUSE_BUTTON_TEXT");
        assertTrue(TestEnv.waitFor(() -> sdm.paused));
        assertEquals(SDMRes.getMsg("STATUS_PAUSED_TEXT"), lastStatus());
        // The partial size kept on pause must lie between zero and the full 3000000 bytes.
        long kept = part.length();
        assertTrue(kept > 0 && kept < 3000000);
        // Cleared so that only requests made by the resume are checked below.
        TestServers.requests.clear();
        click("RESUME_BUTTON_TEXT");
        assertTrue(TestEnv.waitFor(() -> sdm.stopped && sdm.dlo == null));
        assertEquals(SDMRes.getMsg("STATUS_DOWNLOADED_TEXT"), lastStatus());
        // (?s) lets .* cross line breaks. The pattern needs a Range header starting at a nonzero
        // offset, for example Range=[bytes=1200000-] after 1200000 kept bytes, which shows the
        // resume continued rather than restarted.
        assertTrue(TestServers.requests.toString(), TestServers.requests.toString().matches("(?s).*Range=\\[bytes=[1-9][0-9]*-\\].*"));
        assertArrayEquals(Files.readAllBytes(new File(served, "paused.bin").toPath()), Files.readAllBytes(part.toPath()));
    }

    @Test(timeout = 120000)
    public void stopKeepsOrDeletesThePartialFile() throws Exception {
        // Runs once keeping the partial file and once deleting it, with different file names so
        // the first run's file does not affect the second.
        for (boolean delete : new boolean[] {false, true}) {
            sdm.configurationProperties.setDeleteStoppedFiles(delete);
            File part = startSlowDownload("stopped" + delete + ".bin");
            click("STOP_BUTTON_TEXT");
            assertTrue(TestEnv.waitFor(() -> sdm.stopped && sdm.dlo == null));
            assertEquals(SDMRes.getMsg("STATUS_STOPPED_TEXT"), lastStatus());
            // The partial file exists only when deleting stopped files is off.
            assertEquals(!delete, part.exists());
        }
    }

    @Test(timeout = 120000)
    public void detailsWindowShowsTheEntry() throws Exception {
        startSlowDownload("details.bin");
        click("INFO_BUTTON_SHOW_TEXT");
        assertTrue(TestEnv.waitFor(() -> sdm.infoFrame.isShowing()));
        assertTrue(TestEnv.waitFor(() -> {
            StringBuffer text = new StringBuffer();
            TestEnv.collectText(sdm.infoFrame, text);
            return text.toString().contains("details.bin") && text.toString().contains("127.0.0.1")
                && text.toString().contains(SDMRes.getMsg("STATUS_DOWNLOADING_TEXT"));
        }));
        // Closing is simulated with a WINDOW_CLOSING event; the info button text must then return
        // to its show label.
        EventQueue.invokeAndWait(() -> sdm.infoFrame.dispatchEvent(
            new java.awt.event.WindowEvent(sdm.infoFrame, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        assertTrue(TestEnv.waitFor(() -> !sdm.infoFrame.isShowing()
            && sdm.infoButton.getText().equals(SDMRes.getMsg("INFO_BUTTON_SHOW_TEXT"))));
        // Stops the download so the next test does not find it running.
        click("STOP_BUTTON_TEXT");
        assertTrue(TestEnv.waitFor(() -> sdm.stopped && sdm.dlo == null));
    }
}
