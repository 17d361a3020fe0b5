/*
 * Drives one shared SunDownloadManager window through its log viewer and its online help dialog
 * with TestEnv helpers. The log test downloads local files, then saves, clears, closes and reopens
 * the viewer, checking the saved file, the prompts and the log on disk. The help test loads help
 * pages from a temporary directory, follows a link and the Back, Next and Home buttons, and checks
 * the stored start page and the prompt shown when the help URL cannot be loaded.
 */
package com.sun.sdm;

import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;

import org.junit.BeforeClass;
import org.junit.Test;

/** The log window and the online help window of the main window. */
public class LogAndHelpTest {

    static SunDownloadManager sdm;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.setUp();
        sdm = new SunDownloadManager(null);
    }

    /**
     * Flattens the text of every component under c into one string so it can be searched with
     * contains.
     */
    static String text(java.awt.Container c) {
        StringBuffer text = new StringBuffer();
        TestEnv.collectText(c, text);
        return text.toString();
    }

    @Test(timeout = 90000)
    public void logIsShownSavedAndCleared() throws Exception {
        String url = TestEnv.randomFile(Files.createTempDirectory("src").toFile(), "logged.bin", 5000).toURI().toString();
        EventQueue.invokeAndWait(() -> sdm.addToWorkQueue(url));
        assertTrue(TestEnv.waitFor(() -> !sdm.queue_editing));
        EventQueue.invokeAndWait(() -> TestEnv.findButton(sdm, SDMRes.getMsg("START_BUTTON_TEXT")).doClick());
        // Requiring both stopped and one done row waits for the whole queue to finish, not only
        // for the download to begin.
        assertTrue(TestEnv.waitFor(() -> sdm.stopped && sdm.workQueue.getDoneRowCount() == 1));

        TestEnv.clickMenuItem(sdm, "LOG_MENU_ITEM_TEXT");
        SDMLogViewerDialog viewer = TestEnv.showing(SDMLogViewerDialog.class);
        // The start entry expected for a local-file download, built from the same message keys; it
        // is looked for later in the saved log text.
        String started = SDMRes.getMsg("LOGMSG_I_STARTDOWNLOAD", new File(new java.net.URL(url).getPath()).getPath(),
                SDMRes.getMsg("LOGMSG_L_LOCALFS"));
        assertTrue(TestEnv.waitFor(() -> text(viewer).contains("logged.bin")));

        File saved = new File(TestEnv.downloadDir, "saved-log.txt");
        // An existing 100000-byte file of zero bytes makes the save ask about overwriting, and the
        // later check for \0 shows that the shorter log replaced the file rather than being
        // written over its start.
        Files.write(saved.toPath(), new byte[100000]);
        // The save dialogs are answered by TestEnv.answer on its own thread, because the click is
        // posted with invokeLater and waits in those dialogs; join waits until every answer has
        // been given.
        Thread answers = TestEnv.answer(null, "OK<-" + saved.getPath(), SDMRes.getMsg("LOG_OVERWRITE"), "OK");
        EventQueue.invokeLater(() -> TestEnv.findButton(viewer, SDMRes.getMsg("SAVE_LOG_BUTTON_TEXT")).doClick());
        answers.join();
        String content = new String(Files.readAllBytes(saved.toPath()));
        assertTrue(content, content.contains(started));
        assertFalse(content.contains("<FONT") || content.contains("\0"));

        StringBuffer seen = new StringBuffer();
        // /dev/null as the target must bring up the SAVE_LOG_NOT_FILE error prompt; seen collects
        // the prompt texts for the assertion.
        answers = TestEnv.answer(seen, "OK<-/dev/null");
        EventQueue.invokeLater(() -> TestEnv.findButton(viewer, SDMRes.getMsg("SAVE_LOG_BUTTON_TEXT")).doClick());
        answers.join();
        // the error prompt has no parent; its hidden owner goes with it
        java.awt.Window owner = TestEnv.showing(SDMPromptDialog.class).getOwner();
        TestEnv.answer(seen, "OK").join();
        assertTrue(seen.toString(), seen.toString().contains(SDMRes.getMsg("SAVE_LOG_NOT_FILE", "/dev/null")));
        assertFalse(owner.isDisplayable());

        // closing the overwrite question cancels the save
        Files.write(saved.toPath(), "kept".getBytes());
        answers = TestEnv.answer(null, "OK<-" + saved.getPath());
        EventQueue.invokeLater(() -> TestEnv.findButton(viewer, SDMRes.getMsg("SAVE_LOG_BUTTON_TEXT")).doClick());
        answers.join();
        java.awt.Window question = TestEnv.dialogWith(SDMRes.getMsg("SAVE_LOG_QUESTION", saved.getPath()));
        // The close is simulated with a WINDOW_CLOSING event dispatched on the event thread; the 1
        // s sleep gives any save time to happen before the content is checked.
        EventQueue.invokeAndWait(() -> question.dispatchEvent(
            new java.awt.event.WindowEvent(question, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        TestEnv.sleep(1000);
        assertEquals("kept", new String(Files.readAllBytes(saved.toPath())));

        EventQueue.invokeAndWait(() -> TestEnv.findButton(viewer, SDMRes.getMsg("CLEAR_LOG_BUTTON_TEXT")).doClick());
        assertTrue(TestEnv.waitFor(() -> !text(viewer).contains("logged.bin")));
        // Clearing must also empty the log file on disk, not only the viewer.
        assertFalse(new String(Files.readAllBytes(new File(SDMLog.getLogFileName()).toPath())).contains("logged.bin"));
        EventQueue.invokeAndWait(() -> TestEnv.findButton(viewer, SDMRes.getMsg("CLOSE_BUTTON_TEXT")).doClick());

        // a closed log window stops reading the log, and follows it again when shown again
        download("later.bin", 2);
        // Within 1.5 s a closed viewer must not pick up later.bin; after it is reopened, shown.bin
        // has to appear.
        TestEnv.sleep(1500);
        assertFalse(text(viewer).contains("later.bin"));
        TestEnv.clickMenuItem(sdm, "LOG_MENU_ITEM_TEXT");
        assertTrue(TestEnv.waitFor(() -> viewer.isShowing()));
        download("shown.bin", 3);
        assertTrue(TestEnv.waitFor(() -> text(viewer).contains("shown.bin")));
        EventQueue.invokeAndWait(() -> TestEnv.findButton(viewer, SDMRes.getMsg("CLOSE_BUTTON_TEXT")).doClick());
    }

    /**
     * done is the running total of finished rows, since the work queue keeps its earlier rows:
     * logged.bin makes 1, later.bin 2 and shown.bin 3.
     */
    static void download(String name, int done) throws Exception {
        String url = TestEnv.randomFile(Files.createTempDirectory("src").toFile(), name, 5000).toURI().toString();
        EventQueue.invokeAndWait(() -> sdm.addToWorkQueue(url));
        assertTrue(TestEnv.waitFor(() -> !sdm.queue_editing));
        EventQueue.invokeAndWait(() -> TestEnv.findButton(sdm, SDMRes.getMsg("START_BUTTON_TEXT")).doClick());
        assertTrue(TestEnv.waitFor(() -> sdm.stopped && sdm.workQueue.getDoneRowCount() == done));
    }

    @Test(timeout = 90000)
    public void helpPageLoadsFromTheOnlineUrlOrSaysItCannot() throws Exception {
        File pages = Files.createTempDirectory("help").toFile();
        File page2 = new File(pages, "page2.html");
        try (FileWriter w = new FileWriter(page2)) { w.write("<html><body>Second help page</body></html>"); }
        File home = new File(pages, "home.html");
        try (FileWriter w = new FileWriter(home)) { w.write("<html><body>Help home <a href=\"page2.html\">next</a></body></html>"); }
        // The help home page is a file: URL in a temporary directory, so the first part needs no
        // network.
        TestEnv.setOnlineUrls(home.toURI().toString(), "http://127.0.0.1:9/pf");

        TestEnv.clickMenuItem(sdm, "ONLINE_HELP_MENU_ITEM_TEXT");
        SDMHelpDialog help = TestEnv.showing(SDMHelpDialog.class);
        JEditorPane pane = (JEditorPane) find(help, JEditorPane.class);
        assertTrue(TestEnv.waitFor(() -> pane.getText().contains("Help home")));
        EventQueue.invokeAndWait(() -> pane.fireHyperlinkUpdate(new HyperlinkEvent(pane,
            HyperlinkEvent.EventType.ACTIVATED, toUrl(page2))));
        assertTrue(TestEnv.waitFor(() -> pane.getText().contains("Second help page")));
        // Navigation trace: home, link to page2, Back to home, Next to page2, Home to home, then
        // Back to page2, which is the page showing when the dialog closes.
        EventQueue.invokeAndWait(() -> TestEnv.findButton(help, SDMRes.getMsg("BACK_BUTTON_TEXT")).doClick());
        assertTrue(TestEnv.waitFor(() -> pane.getText().contains("Help home")));
        EventQueue.invokeAndWait(() -> TestEnv.findButton(help, SDMRes.getMsg("NEXT_BUTTON_TEXT")).doClick());
        assertTrue(TestEnv.waitFor(() -> pane.getText().contains("Second help page")));
        EventQueue.invokeAndWait(() -> TestEnv.findButton(help, SDMRes.getMsg("HOME_BUTTON_TEXT")).doClick());
        assertTrue(TestEnv.waitFor(() -> pane.getText().contains("Help home")));
        EventQueue.invokeAndWait(() -> TestEnv.findButton(help, SDMRes.getMsg("BACK_BUTTON_TEXT")).doClick());
        assertTrue(TestEnv.waitFor(() -> pane.getText().contains("Second help page")));
        EventQueue.invokeAndWait(() -> TestEnv.findButton(help, SDMRes.getMsg("CLOSE_BUTTON_TEXT")).doClick());
        assertTrue(TestEnv.waitFor(() -> sdm.onlineHelpMenuItem.isEnabled()));
        // The start URL stored in SDMRuntimeProperties is the page shown at close, page2 in the
        // trace above.
        assertEquals(toUrl(page2).toString(), new SDMRuntimeProperties().getHelpStartUrl());

        new SDMRuntimeProperties().setHelpStartUrl("");
        // A help home that cannot be loaded must bring an OK prompt with HELP_FAILED_CONNECTING
        // naming that URL, after which the menu item is enabled again.
        TestEnv.setOnlineUrls("http://127.0.0.1:9/unreachable.html", "http://127.0.0.1:9/pf");
        StringBuffer seen = new StringBuffer();
        Thread ok = TestEnv.answer(seen, "OK");
        TestEnv.clickMenuItem(sdm, "ONLINE_HELP_MENU_ITEM_TEXT");
        ok.join();
        assertTrue(seen.toString(), seen.toString().contains(SDMRes.getMsg("HELP_FAILED_CONNECTING", "http://127.0.0.1:9/unreachable.html")));
        assertTrue(TestEnv.waitFor(() -> sdm.onlineHelpMenuItem.isEnabled()));
    }

    static java.net.URL toUrl(File f) {
        try { return f.toURI().toURL(); } catch (Exception e) { throw new RuntimeException(e); }
    }

    /**
     * Depth-first search that returns the first component of the given type in child order, or
     * null when there is none.
     */
    static java.awt.Component find(java.awt.Container c, Class<?> type) {
        for (java.awt.Component comp : c.getComponents()) {
            if (type.isInstance(comp)) return comp;
            if (comp instanceof java.awt.Container) {
                java.awt.Component f = find((java.awt.Container) comp, type);
                if (f != null) return f;
            }
        }
        return null;
    }
}
