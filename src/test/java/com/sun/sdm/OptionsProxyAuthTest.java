/*
 * Tests the Options dialog and the proxy and login settings as the main window applies them,
 * sharing one SunDownloadManager and one local http server across tests. Dialog fields are reached
 * by reflection and set on the event thread. Buttons are pressed with invokeLater, so
 * TestEnv.answer threads can answer the modal prompts they open while the test waits. Proxy tests
 * change the shared configurationProperties and call initProxies after each change so the settings
 * take effect, then switch the proxy off again at the end.
 */
package com.sun.sdm;

import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.LinkedList;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The Options dialog, proxies and authentication, used as the main window uses them. */
public class OptionsProxyAuthTest {

    /**
     * Shared by all tests and the helper methods, so settings changed by one test are seen by the
     * next unless it resets them.
     */
    static SunDownloadManager sdm;
    static File served;
    static HttpServer server;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.setUp();
        served = Files.createTempDirectory("served").toFile();
        server = TestServers.http(served);
        sdm = new SunDownloadManager(null);
    }

    /** Opens File > Options and waits for the dialog. */
    static SDMOptionsDialog openOptions() throws Exception {
        TestEnv.clickMenuItem(sdm, "OPTIONS_MENU_ITEM_TEXT");
        return TestEnv.showing(SDMOptionsDialog.class);
    }

    /** A field of the dialog, as the user sees it. */
    static <T> T field(SDMOptionsDialog dialog, String name) throws Exception {
        // Reads a private field of the dialog by name; a name with no matching field makes
        // getDeclaredField throw NoSuchFieldException.
        java.lang.reflect.Field f = SDMOptionsDialog.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(dialog);
    }

    static void press(SDMOptionsDialog dialog, String key) throws Exception {
        // Uses invokeLater rather than invokeAndWait, because a click that opens a modal prompt
        // would otherwise block the test thread until the prompt closes.
        EventQueue.invokeLater(() -> TestEnv.findButton(dialog, SDMRes.getMsg(key)).doClick());
    }

    @Test(timeout = 60000)
    public void optionsAreSavedAndUsedOrRefused() throws Exception {
        File folder = new File(TestEnv.downloadDir, "new folder");
        SDMOptionsDialog dialog = openOptions();
        EventQueue.invokeAndWait(() -> {
            try {
                ((JTextField) field(dialog, "downloadDirectoryField")).setText(folder.getPath());
                ((AbstractButton) field(dialog, "useProxyCheckbox")).setSelected(true);
                ((JTextField) field(dialog, "proxyAddressField")).setText("127.0.0.1");
                ((JTextField) field(dialog, "proxyPortField")).setText("99999");
                ((AbstractButton) field(dialog, "authProxyHttpsCheckbox")).setSelected(true);
                ((AbstractButton) field(dialog, "useAnonFtpCheckbox")).setSelected(false);
                ((JTextField) field(dialog, "ftpLoginField")).setText("fuser");
            } catch (Exception e) { throw new RuntimeException(e); }
        });
        StringBuffer seen = new StringBuffer();
        // Started before OK is pressed; it answers a Yes and then an OK on SDMPromptDialog windows
        // and collects their text into seen.
        Thread answers = TestEnv.answer(seen, "Yes@SDMPromptDialog", "OK@SDMPromptDialog");
        press(dialog, "OK_BUTTON_TEXT");
        answers.join();
        assertTrue(seen.toString(), seen.toString().contains(SDMRes.getMsg("EXM_PROXY_PORT_ERROR_TEXT", "99999", "http")));
        // A refused OK keeps the dialog showing.
        assertTrue(dialog.isShowing());

        EventQueue.invokeAndWait(() -> {
            try {
                ((AbstractButton) field(dialog, "useProxyCheckbox")).setSelected(false);
            } catch (Exception e) { throw new RuntimeException(e); }
        });
        // After the refused OK, the new download folder is expected to exist already, before the
        // second OK is pressed.
        assertTrue(folder.isDirectory());
        press(dialog, "OK_BUTTON_TEXT");
        assertTrue(TestEnv.waitFor(() -> !dialog.isShowing()));
        // A new properties object is built to check what the accepted OK saved, rather than
        // relying on the dialog's own state.
        SDMConfigurationProperties saved = new SDMConfigurationProperties();
        assertEquals(folder.getPath(), saved.getDownloadDirectory());
        assertTrue(saved.getAuthProxyHttps());
        assertEquals("fuser", saved.getLoginFtp());
        assertTrue(javax.swing.SwingUtilities.isDescendingFrom(field(dialog, "ftpLoginField"), dialog));

        String url = TestEnv.randomFile(Files.createTempDirectory("src").toFile(), "placed.bin", 1000).toURI().toString();
        assertEquals(SDMStatus.STATUS_DOWNLOADED, TestEnv.download(url, sdm.configurationProperties).getCurrentStatus());
        assertTrue(new File(folder, "placed.bin").exists());
    }

    @Test(timeout = 60000)
    public void downloadGoesThroughTheProxyUnlessTheHostIsExcluded() throws Exception {
        // A proxy created without a login; TestServers.proxied is cleared before the download and
        // then counted to see whether requests went through it.
        HttpServer proxy = TestServers.proxy(null);
        TestEnv.randomFile(served, "proxied.bin", 50000);
        SDMConfigurationProperties config = sdm.configurationProperties;
        config.setUseProxy(true);
        config.setProxyAddress("127.0.0.1");
        config.setProxyPort(String.valueOf(proxy.getAddress().getPort()));
        config.setNonProxyHosts("");
        // initProxies follows each group of setter calls, because the downloads below depend on
        // the new settings.
        config.initProxies();
        TestServers.proxied.clear();
        assertEquals(SDMStatus.STATUS_DOWNLOADED, TestEnv.download(TestServers.url(server, "http", "proxied.bin"), config).getCurrentStatus());
        assertEquals(1, TestServers.proxied.size());

        config.setNonProxyHosts("127.0.0.1");
        config.initProxies();
        // The first copy is deleted so the second download starts with no file in place.
        new File(config.getDownloadDirectory(), "proxied.bin").delete();
        assertEquals(SDMStatus.STATUS_DOWNLOADED, TestEnv.download(TestServers.url(server, "http", "proxied.bin"), config).getCurrentStatus());
        assertEquals(1, TestServers.proxied.size());
        config.setUseProxy(false);
        config.initProxies();
    }

    /** Queues the URL, presses Start, answers the prompts and checks the row ends Completed; returns the prompts' text. */
    static String downloadAnsweringStart(String url, String... answers) throws Exception {
        // Rows completed so far; the new entry is expected at row done once finished, with the
        // done count one higher.
        int done = sdm.workQueue.getDoneRowCount();
        EventQueue.invokeAndWait(() -> sdm.addToWorkQueue(url));
        assertTrue(TestEnv.waitFor(() -> !sdm.queue_editing));
        StringBuffer seen = new StringBuffer();
        Thread answering = TestEnv.answer(seen, answers);
        // Uses invokeLater because Start may open login prompts that the answering thread must
        // close.
        EventQueue.invokeLater(() -> TestEnv.findButton(sdm, SDMRes.getMsg("START_BUTTON_TEXT")).doClick());
        answering.join();
        assertTrue(TestEnv.waitFor(() -> sdm.stopped && sdm.workQueue.getDoneRowCount() == done + 1));
        assertEquals(SDMRes.getMsg("STATUS_DOWNLOADED_TEXT"), sdm.workQueue.getValueAt(done, WorkQueue.STATUS_COLUMN));
        return seen.toString();
    }

    @Test(timeout = 60000)
    public void proxyLoginIsAskedAtStartAndAnswersThe407() throws Exception {
        HttpServer proxy = TestServers.proxy("puser:ppass");
        TestEnv.randomFile(served, "guarded.bin", 40000);
        SDMConfigurationProperties config = sdm.configurationProperties;
        config.setUseProxy(true);
        config.setAuthProxy(true);
        // the login is matched by host name: the proxy is named as the user names it
        config.setProxyAddress("localhost");
        config.setProxyPort(String.valueOf(proxy.getAddress().getPort()));
        config.setNonProxyHosts("");
        config.initProxies();
        // Three prompts are answered in turn: a login with no user name, the error prompt that
        // follows, then a complete login for the proxy.
        String seen = downloadAnsweringStart(TestServers.url(server, "http", "guarded.bin"), "OK<-|ppass|ppass", "OK", "OK<-puser|ppass|ppass");
        assertTrue(seen, seen.contains(SDMRes.getMsg("NO_USER_NAME_ERR")));
        config.setUseProxy(false);
        config.setAuthProxy(false);
        config.initProxies();
    }

    @Test(timeout = 60000)
    public void httpsProxyLoginIsAskedAtStartAndSentForTheTunnel() throws Exception {
        // This proxy is given by its port number directly, unlike the HttpServer proxies above.
        int proxyPort = TestServers.connectProxy("xuser:xpass");
        TestEnv.randomFile(served, "tunneled.bin", 60000);
        String url = TestServers.url(TestServers.https(served, false), "https", "tunneled.bin");
        SDMConfigurationProperties config = sdm.configurationProperties;
        config.setUseProxyHttps(true);
        config.setAuthProxyHttps(true);
        config.setProxyHttpsAddress("localhost");
        config.setProxyHttpsPort(String.valueOf(proxyPort));
        config.setNonProxyHosts("");
        config.initProxies();
        TestServers.proxied.clear();
        String seen = downloadAnsweringStart(url, "OK<-xuser|xpass|xpass");
        // The login prompt must name the HTTPS protocol, the proxy host and its port.
        assertTrue(seen, seen.contains(SDMRes.getMsg("LOGIN_DIALOG_TEXT", "HTTPS", "localhost", String.valueOf(proxyPort))));
        assertEquals(1, TestServers.proxied.size());
        assertArrayEquals(Files.readAllBytes(new File(served, "tunneled.bin").toPath()),
                Files.readAllBytes(new File(config.getDownloadDirectory(), "tunneled.bin").toPath()));
        config.setUseProxyHttps(false);
        config.initProxies();
    }

    @Test(timeout = 60000)
    public void hostLoginFromTheListAnswersThe401AndIsSavedOnlyWhenChosen() throws Exception {
        TestEnv.randomFile(served, "private.bin", 30000);
        String port = String.valueOf(server.getAddress().getPort());
        // Fills the login list entry for this host and port; setOthersAuthentication(-1) runs with
        // invokeLater because the dialog it opens waits for input.
        Thread answers = TestEnv.answer(null, "OK<-localhost|" + port + "|huser|hpass|hpass");
        EventQueue.invokeLater(() -> SDMAuthenticator.setOthersAuthentication(-1));
        answers.join();

        // From here the test server requires this login; the finally block clears it so later
        // tests are not asked for it.
        TestServers.requiredLogin = "huser:hpass";
        try {
            DownloadObject d = TestEnv.download("http://localhost:" + port + "/private.bin", sdm.configurationProperties);
            assertEquals(SDMStatus.STATUS_DOWNLOADED, d.getCurrentStatus());
        } finally {
            TestServers.requiredLogin = null;
        }

        // saveOnDisk(false) must leave no login file in the properties directory. saveOnDisk(true)
        // writes a serialized LinkedList whose first SDMAuthParams holds the user and site entered
        // above.
        File saved = new File(TestEnv.propDir, SDMAuthenticator.AUTH_FILE_NAME);
        SDMAuthenticator.saveOnDisk(false);
        assertFalse(saved.exists());
        SDMAuthenticator.saveOnDisk(true);
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(saved))) {
            SDMAuthParams p = (SDMAuthParams) ((LinkedList) in.readObject()).getFirst();
            assertEquals("huser", p.user);
            assertEquals("localhost", p.site);
        }
    }
}
