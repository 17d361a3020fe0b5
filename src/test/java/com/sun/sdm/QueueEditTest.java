/*
 * Exercises the queue editing of the main window through its own buttons, listeners, drop target
 * and menu items, called on the event thread. The cases are the Add dialog and its refusals, the
 * existing-file question, paste, drop, moving rows, copy, remove, requeue, reloading the saved
 * queue and the exit question while running. All tests share one SunDownloadManager. emptyQueue
 * removes leftover rows before each test, and waitIdle waits for queue editing and queue sleep to
 * end before rows are read. fileUrl makes local source files, so most entries need no server.
 */
package com.sun.sdm;

import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The queue jobs of the main window, through its own handlers. */
public class QueueEditTest {

    static File source;
    static SunDownloadManager sdm;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.setUp();
        source = Files.createTempDirectory("source").toFile();
        sdm = new SunDownloadManager(null);
    }

    /** Each test starts from an empty queue. */
    @Before
    public void emptyQueue() throws Exception {
        // Runs on the event thread; it selects all rows and uses Remove, so the empty state is
        // reached through the window's own handler, and it does nothing on an already empty queue.
        EventQueue.invokeAndWait(() -> {
            if (sdm.workQueue.getRowCount() == 0) return;
            sdm.queueTable.setRowSelectionInterval(0, sdm.workQueue.getRowCount() - 1);
            click("REMOVE_BUTTON_TEXT");
        });
        assertEquals(0, sdm.workQueue.getRowCount());
    }

    static String fileUrl(String name) throws Exception {
        File f = new File(source, name);
        // Files are created once on first use and reused, so the same name gives the same URL in a
        // later test.
        if (!f.exists()) TestEnv.randomFile(source, name, 20000);
        return f.toURI().toString();
    }

    static void click(String key) {
        TestEnv.findButton(sdm, SDMRes.getMsg(key)).doClick();
    }

    static void waitIdle() throws Exception {
        // Checked before reading rows or pressing buttons, since queue work is still going on
        // while these flags are set.
        assertTrue(TestEnv.waitFor(() -> !sdm.queue_editing && !sdm.queueSleepRunning && sdm.isEditEnabled()));
    }

    static List<Object> names() throws Exception {
        Object[] names = new Object[sdm.workQueue.getRowCount()];
        for (int i = 0; i < names.length; i++) names[i] = sdm.workQueue.getValueAt(i, WorkQueue.FILENAME_COLUMN);
        return Arrays.asList(names);
    }

    /** Clicks Add URL and answers the dialogs that follow; returns their texts. */
    static String addDialog(String... steps) throws Exception {
        StringBuffer seen = new StringBuffer();
        Thread answer = TestEnv.answer(seen, steps);
        // Uses invokeLater so the modal Add dialog can be answered by the thread started above.
        EventQueue.invokeLater(() -> click("ADD_BUTTON_TEXT"));
        answer.join();
        waitIdle();
        return seen.toString();
    }

    @Test(timeout = 60000)
    public void addDialogQueuesOrRefuses() throws Exception {
        addDialog("OK<-" + fileUrl("typed.bin"));
        assertEquals(Arrays.asList("typed.bin"), names());
        // A cancelled dialog and an OK with no text must add nothing, so the row count stays 1.
        addDialog("Cancel<-" + fileUrl("cancelled.bin"));
        addDialog("OK<-");
        assertEquals(1, sdm.workQueue.getRowCount());

        // Each pair is a bad entry and the message key expected for it: text that is not a URL, a
        // jar URL, and a URL already queued.
        for (String[] bad : new String[][] {{"no url at all", "WRONG_URL_MSG"}, {"jar:file:/x.jar!/y", "UNSUPPORTED_PROTOCOL"},
                {fileUrl("typed.bin"), "ALREADY_IN_QUEUE"}}) {
            String seen = addDialog("OK<-" + bad[0], "OK");
            // The message is formatted with blank arguments and only its first word is matched, so
            // the check does not depend on what the dialog fills in.
            assertTrue(seen, seen.contains(SDMRes.getMsg(bad[1], "", "").split(" ")[0]));
            assertEquals(1, sdm.workQueue.getRowCount());
        }
    }

    @Test(timeout = 60000)
    public void existingFileAsksContinueOrFromTheBeginning() throws Exception {
        // A 700000-byte source whose first 300000 bytes are already in the download directory,
        // which raises the existing-file question.
        byte[] whole = Files.readAllBytes(TestEnv.randomFile(source, "existing.bin", 700000).toPath());
        Files.write(new File(TestEnv.downloadDir, "existing.bin").toPath(), Arrays.copyOf(whole, 300000));
        Thread typed = TestEnv.answer(null, "OK<-" + TestServers.url(TestServers.http(source), "http", "existing.bin"));
        EventQueue.invokeLater(() -> click("ADD_BUTTON_TEXT"));
        typed.join();
        StringBuffer seen = new StringBuffer();
        // Polls all open dialogs for combo boxes and sets each one to the continue choice, until
        // at least one is found.
        assertTrue(TestEnv.waitFor(() -> {
            List<javax.swing.JComboBox> boxes = new java.util.ArrayList<>();
            for (java.awt.Window w : java.awt.Window.getWindows()) if (w instanceof java.awt.Dialog) TestEnv.findFields(w, javax.swing.JComboBox.class, boxes);
            boxes.forEach(box -> box.setSelectedItem(SDMRes.getMsg("CONTINUE_DOWNLOAD")));
            return !boxes.isEmpty();
        }));
        TestEnv.answer(seen, "OK").join();
        // The already-exists message with the file name must appear in the prompt that was
        // confirmed.
        assertTrue(seen.toString(), seen.toString().contains(SDMRes.getMsg("ALREDY_EXISTS", "existing.bin")));
        waitIdle();
        assertEquals(Arrays.asList("existing.bin"), names());
        EventQueue.invokeAndWait(() -> click("START_BUTTON_TEXT"));
        assertTrue(TestEnv.waitFor(() -> sdm.stopped && sdm.workQueue.getDoneRowCount() == 1));
        assertEquals(SDMRes.getMsg("STATUS_DOWNLOADED_TEXT"), sdm.workQueue.getValueAt(0, WorkQueue.STATUS_COLUMN));
        // Continuing the partial file must end with bytes equal to the whole source.
        assertArrayEquals(whole, Files.readAllBytes(new File(TestEnv.downloadDir, "existing.bin").toPath()));
    }

    @Test(timeout = 60000)
    public void pasteQueuesTheClipboardOrBeeps() throws Exception {
        // Puts a file URL on the system clipboard and calls the paste listener directly with a
        // null event.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(fileUrl("pasted.bin")), null);
        EventQueue.invokeAndWait(() -> sdm.pasteActionListener.actionPerformed(null));
        waitIdle();
        assertEquals(Arrays.asList("pasted.bin"), names());
        // Clipboard content that offers no flavors; pasting it must not add a row.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
            public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[0]; }
            public boolean isDataFlavorSupported(DataFlavor f) { return false; }
            public Object getTransferData(DataFlavor f) throws java.awt.datatransfer.UnsupportedFlavorException {
                throw new java.awt.datatransfer.UnsupportedFlavorException(f);
            }
        }, null);
        EventQueue.invokeAndWait(() -> sdm.pasteActionListener.actionPerformed(null));
        waitIdle();
        assertEquals(1, sdm.workQueue.getRowCount());
    }

    /** A drop as the drag system hands it over, without a drag source. */
    static void drop(DataFlavor flavor, Object data) throws Exception {
        Transferable t = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] {flavor}; }
            public boolean isDataFlavorSupported(DataFlavor f) { return flavor.equals(f); }
            public Object getTransferData(DataFlavor f) { return data; }
        };
        // The event overrides getTransferable and isDataFlavorSupported to return the data above,
        // and acceptDrop does nothing, because no real drag is under way.
        DropTargetDropEvent event = new DropTargetDropEvent(sdm.dropTarget.getDropTargetContext(), new Point(5, 5),
                DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
            public Transferable getTransferable() { return t; }
            public boolean isDataFlavorSupported(DataFlavor f) { return t.isDataFlavorSupported(f); }
            public void acceptDrop(int action) { }
        };
        EventQueue.invokeAndWait(() -> {
            try {
                sdm.dropTarget.drop(event);
            } catch (java.awt.dnd.InvalidDnDOperationException noDragSource) {
                // dropComplete needs a drag in progress; the items are queued before it
            }
        });
        waitIdle();
    }

    @Test(timeout = 60000)
    public void dropQueuesEveryLineAndFile() throws Exception {
        // Lines are split by CRLF, a blank line and LF; the blank line must not give a row, so
        // three rows result, in order.
        drop(DataFlavor.stringFlavor, fileUrl("line1.bin") + "\r\n\n" + fileUrl("line2.bin") + "\n" + fileUrl("line3.bin"));
        assertEquals(Arrays.asList("line1.bin", "line2.bin", "line3.bin"), names());
        fileUrl("file1.bin");
        fileUrl("file2.bin");
        // A file list drop queues both files after the lines.
        drop(DataFlavor.javaFileListFlavor, Arrays.asList(new File(source, "file1.bin"), new File(source, "file2.bin")));
        assertEquals(Arrays.asList("line1.bin", "line2.bin", "line3.bin", "file1.bin", "file2.bin"), names());
    }

    @Test(timeout = 60000)
    public void moveCopyRemoveAndRequeue() throws Exception {
        String[] urls = {fileUrl("m1.bin"), fileUrl("m2.bin"), fileUrl("m3.bin")};
        EventQueue.invokeAndWait(() -> sdm.addToWorkQueue(urls));
        waitIdle();
        EventQueue.invokeAndWait(() -> {
            // Rows start as m1, m2, m3; Up on the last row gives m1, m3, m2.
            sdm.queueTable.setRowSelectionInterval(2, 2);
            sdm.upActionListener.actionPerformed(null);
        });
        assertEquals(Arrays.asList("m1.bin", "m3.bin", "m2.bin"), names());
        EventQueue.invokeAndWait(() -> {
            // Up on the first row leaves the order as it is; Down then moves m1 below m3, giving
            // m3, m1, m2.
            sdm.queueTable.setRowSelectionInterval(0, 0);
            sdm.upActionListener.actionPerformed(null);
            sdm.downActionListener.actionPerformed(null);
        });
        assertEquals(Arrays.asList("m3.bin", "m1.bin", "m2.bin"), names());
        EventQueue.invokeAndWait(() -> {
            // Down on the last row changes nothing, and Copy puts the selected row's URL, m2's, on
            // the clipboard.
            sdm.queueTable.setRowSelectionInterval(2, 2);
            sdm.downActionListener.actionPerformed(null);
            TestEnv.clickMenuItem(sdm, "COPY_MENU_ITEM_TEXT");
        });
        // An empty task waits until events queued by the menu click have run, before the clipboard
        // is read.
        EventQueue.invokeAndWait(() -> { });
        assertEquals(Arrays.asList("m3.bin", "m1.bin", "m2.bin"), names());
        assertEquals(fileUrl("m2.bin"), Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        // grey text of a multi-row selection stays off the other rows
        EventQueue.invokeAndWait(() -> {
            sdm.queueTable.setRowSelectionInterval(0, 1);
            // Rendering row 1 while rows 0 and 1 are selected must not change how row 2 is drawn
            // once the selection is back to row 0.
            sdm.queueTable.prepareRenderer(sdm.queueTable.getCellRenderer(1, 0), 1, 0);
            sdm.queueTable.setRowSelectionInterval(0, 0);
            assertEquals(sdm.queueTable.getForeground(),
                sdm.queueTable.prepareRenderer(sdm.queueTable.getCellRenderer(2, 0), 2, 0).getForeground());
        });

        EventQueue.invokeAndWait(() -> {
            sdm.queueTable.setRowSelectionInterval(0, 0);
            click("REMOVE_BUTTON_TEXT");
        });
        assertEquals(Arrays.asList("m1.bin", "m2.bin"), names());

        EventQueue.invokeAndWait(() -> click("START_BUTTON_TEXT"));
        assertTrue(TestEnv.waitFor(() -> sdm.stopped && sdm.workQueue.getDoneRowCount() == 2));
        // a done row is painted
        EventQueue.invokeAndWait(() -> sdm.queueTable.paint(
            new java.awt.image.BufferedImage(600, 200, java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics()));
        // The file of the done m1 row is deleted before that row is requeued and downloaded again.
        new File(TestEnv.downloadDir, "m1.bin").delete();
        EventQueue.invokeAndWait(() -> {
            sdm.queueTable.setRowSelectionInterval(0, 0);
            click("REQUEUE_BUTTON_TEXT");
        });
        waitIdle();
        // Requeueing row 0 leaves one waiting entry, shown at row 1 with the requeued status; the
        // done count returns to 2 after the second Start.
        assertEquals(1, sdm.workQueue.size());
        assertEquals(SDMRes.getMsg("STATUS_REQUEUED_TEXT"), sdm.workQueue.getValueAt(1, WorkQueue.STATUS_COLUMN));
        EventQueue.invokeAndWait(() -> click("START_BUTTON_TEXT"));
        assertTrue(TestEnv.waitFor(() -> sdm.stopped && sdm.workQueue.getDoneRowCount() == 2));
        assertTrue(new File(TestEnv.downloadDir, "m1.bin").exists());
    }

    @Test(timeout = 60000)
    public void queueComesBackAtTheNextStart() throws Exception {
        // gone.bin is never created, so its file URL is expected to fail with the connect error.
        String[] urls = {fileUrl("done.bin"), new File(source, "gone.bin").toURI().toString()};
        EventQueue.invokeAndWait(() -> sdm.addToWorkQueue(urls));
        waitIdle();
        EventQueue.invokeAndWait(() -> click("START_BUTTON_TEXT"));
        assertTrue(TestEnv.waitFor(() -> sdm.stopped && sdm.workQueue.getDoneRowCount() == 2));
        String third = fileUrl("waiting.bin");
        EventQueue.invokeAndWait(() -> sdm.addToWorkQueue(third));
        waitIdle();
        // a restart loads the saved queue: the failed entry and the waiting one; completed
        // entries are left out
        WorkQueue loaded = new WorkQueue(null, sdm.configurationProperties, null);
        loaded.loadWorkQueue(null);
        // Of the two done rows, only the failed one is loaded and counted as done, followed by the
        // waiting entry.
        assertEquals(1, loaded.getDoneRowCount());
        assertEquals("gone.bin", loaded.getValueAt(0, WorkQueue.FILENAME_COLUMN));
        assertEquals(SDMRes.getMsg("STATUS_EURLCONNECT_TEXT"), loaded.getValueAt(0, WorkQueue.STATUS_COLUMN));
        assertEquals("waiting.bin", loaded.getValueAt(1, WorkQueue.FILENAME_COLUMN));
        // the load leaves the queue file closed
        assertFalse(TestEnv.isOpen(new File(System.getProperty("propdir"), "SDMWorkQueue.properties")));
    }

    @Test(timeout = 60000)
    public void exitWhileRunningAsksAndNoKeepsTheWindow() throws Exception {
        // The 2000000-byte file must still be downloading when exit is requested.
        TestServers.bytesPerSecond = 100000;
        File served = Files.createTempDirectory("served").toFile();
        TestEnv.randomFile(served, "slow.bin", 2000000);
        String url = TestServers.url(TestServers.http(served), "http", "slow.bin");
        EventQueue.invokeAndWait(() -> sdm.addToWorkQueue(url));
        waitIdle();
        EventQueue.invokeAndWait(() -> click("START_BUTTON_TEXT"));
        StringBuffer seen = new StringBuffer();
        Thread no = TestEnv.answer(seen, "No");
        // exitFrom runs with invokeLater because it shows a confirmation that the No thread
        // answers; the window must stay showing afterwards.
        EventQueue.invokeLater(() -> sdm.exitFrom());
        no.join();
        assertTrue(seen.toString().contains(SDMRes.getMsg("SDM_EXIT_CONF_MSG")));
        assertTrue(sdm.isShowing());
        // Stops the running download so the shared window is idle for other tests.
        EventQueue.invokeAndWait(() -> click("STOP_BUTTON_TEXT"));
        assertTrue(TestEnv.waitFor(() -> sdm.stopped && sdm.dlo == null));
    }
}
