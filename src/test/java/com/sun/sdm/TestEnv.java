package com.sun.sdm;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;

/**
 * Gives each test JVM its own settings folder (propdir) and download folder. Call setUp before any
 * class of the program reads SDMProps.PROP_PATH.
 */
class TestEnv {

    static File propDir;
    static File downloadDir;

    /** Settings in a new folder; verification off and online URLs on this machine. */
    static SDMConfigurationProperties setUp() throws Exception {
        propDir = Files.createTempDirectory("sdmprops").toFile();
        downloadDir = Files.createTempDirectory("sdmdownloads").toFile();
        System.setProperty("propdir", propDir.getPath());
        setOnlineUrls("http://127.0.0.1:9/help.html", "http://127.0.0.1:9/pf");
        SDMConfigurationProperties config = new SDMConfigurationProperties();
        config.setDownloadDirectory(downloadDir.getPath());
        config.setUseVerification(false);
        config.setOptionsSetFirstTime(false);
        config.saveProps();
        return config;
    }

    static void setOnlineUrls(String helpUrl, String verificationBaseUrl) throws Exception {
        SDMProps props = new SDMProps(propDir.getPath(), SDMOnlineProperties.ONLINE_PROP_FILE, 1);
        props.putProp("OnlineHelpURL", helpUrl);
        props.putProp("VerificationBaseURL", verificationBaseUrl);
        props.saveProps(null);
    }

    static File randomFile(File dir, String name, int size) throws Exception {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    /** Downloads one URL as DownloadObject.main does and returns the finished object. */
    static DownloadObject download(String url, SDMConfigurationProperties config) throws Exception {
        DownloadObject d = new DownloadObject(url, config, null, 0);
        d.startUrlDownloading();
        d.waitUrlProcessing();
        return d;
    }

    /**
     * Answers modal dialogs from another thread, as a user would: for each step in turn, waits
     * for a showing dialog with an enabled button of that text and clicks it. A step "OK<-a|b"
     * first types a and b into the dialog's first text fields; "OK@SDMPromptDialog" clicks only in
     * a dialog of that class. Texts seen in the dialogs clicked are
     * kept in seen.
     */
    static Thread answer(StringBuffer seen, String... buttonTexts) {
        Thread t = new Thread(() -> {
            for (String step : buttonTexts) {
                String text = step.split("<-", 2)[0].split("@")[0];
                String only = text.length() < step.split("<-", 2)[0].length() ? step.split("<-", 2)[0].split("@")[1] : null;
                String typed = step.contains("<-") ? step.split("<-", 2)[1] : null;
                long end = System.currentTimeMillis() + 20000;
                boolean clicked = false;
                while (!clicked && System.currentTimeMillis() < end) {
                    for (Window w : Window.getWindows()) {
                        if (!(w instanceof Dialog) || !w.isShowing()) continue;
                        if (only != null && !w.getClass().getSimpleName().equals(only)) continue;
                        javax.swing.AbstractButton b = findButton(w, text);
                        if (b == null) continue;
                        if (seen != null) collectText(w, seen);
                        java.util.List<javax.swing.JTextField> fields = new java.util.ArrayList<>();
                        findFields(w, javax.swing.JTextField.class, fields);
                        EventQueue.invokeLater(() -> {
                            String[] values = typed == null ? new String[0] : typed.split("\\|", -1);
                            for (int i = 0; i < values.length; i++) fields.get(i).setText(values[i]);
                            b.doClick();
                        });
                        clicked = true;
                        break;
                    }
                    sleep(200);
                }
                sleep(500);
            }
        });
        t.setDaemon(true);
        t.start();
        return t;
    }

    /** The showing fields of a type in a window in order; values typed as "a|b" fill text fields in turn. */
    static <T extends Component> void findFields(Container c, Class<T> type, java.util.List<T> fields) {
        for (Component comp : c.getComponents()) {
            if (type.isInstance(comp) && comp.isShowing()) fields.add(type.cast(comp));
            else if (comp instanceof Container) findFields((Container) comp, type, fields);
        }
    }

    static javax.swing.AbstractButton findButton(Container c, String text) {
        for (Component comp : c.getComponents()) {
            if (comp instanceof javax.swing.AbstractButton && text.equals(((javax.swing.AbstractButton) comp).getText())
                    && comp.isShowing() && comp.isEnabled()) return (javax.swing.AbstractButton) comp;
            if (comp instanceof Container) {
                javax.swing.AbstractButton b = findButton((Container) comp, text);
                if (b != null) return b;
            }
        }
        return null;
    }

    static void collectText(Container c, StringBuffer seen) {
        for (Component comp : c.getComponents()) {
            if (comp instanceof javax.swing.JLabel) seen.append(((javax.swing.JLabel) comp).getText()).append('\n');
            if (comp instanceof javax.swing.text.JTextComponent) seen.append(((javax.swing.text.JTextComponent) comp).getText()).append('\n');
            if (comp instanceof Container) collectText((Container) comp, seen);
        }
    }

    /** Whether this JVM holds the file open. */
    static boolean isOpen(File f) throws Exception {
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (fd.getCanonicalPath().equals(f.getCanonicalPath())) return true;
        }
        return false;
    }

    static void sleep(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException e) { }
    }

    /** Waits up to 30 s for the condition, checked on the event thread. */
    static boolean waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            boolean[] ok = new boolean[1];
            EventQueue.invokeAndWait(() -> ok[0] = condition.getAsBoolean());
            if (ok[0]) return true;
            sleep(200);
        }
        return false;
    }

    /** Waits for a showing window of the type. */
    static <T extends Window> T showing(Class<T> type) throws Exception {
        Window[] found = new Window[1];
        org.junit.Assert.assertTrue(waitFor(() -> {
            for (Window w : Window.getWindows()) if (type.isInstance(w) && w.isShowing()) found[0] = w;
            return found[0] != null;
        }));
        return type.cast(found[0]);
    }

    /** Waits for a showing dialog whose text holds the given text. */
    static Window dialogWith(String text) throws Exception {
        Window[] found = new Window[1];
        org.junit.Assert.assertTrue(waitFor(() -> {
            for (Window w : Window.getWindows()) {
                StringBuffer seen = new StringBuffer();
                if (w instanceof Dialog && w.isShowing()) collectText((Dialog) w, seen);
                if (seen.toString().contains(text)) found[0] = w;
            }
            return found[0] != null;
        }));
        return found[0];
    }

    /** Clicks the main window's menu item with the text of key. */
    static void clickMenuItem(SunDownloadManager sdm, String key) {
        for (int m = 0; m < sdm.getJMenuBar().getMenuCount(); m++) {
            for (java.awt.Component c : sdm.getJMenuBar().getMenu(m).getMenuComponents()) {
                if (c instanceof javax.swing.JMenuItem && SDMRes.getMsg(key).equals(((javax.swing.JMenuItem) c).getText())) {
                    EventQueue.invokeLater(((javax.swing.JMenuItem) c)::doClick);
                    return;
                }
            }
        }
        org.junit.Assert.fail(key);
    }
}
