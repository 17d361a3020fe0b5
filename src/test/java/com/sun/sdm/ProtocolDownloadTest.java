/*
 * Runs single downloads through DownloadObject with no main window, against local test servers.
 * The cases are http, https, https with a client certificate, a resume from a server that ignores
 * Range, anonymous and logged-in ftp, and a missing file. assertDownloaded downloads with the
 * shared config and compares the saved bytes with the served file, passing the status message as
 * the failure text.
 */
package com.sun.sdm;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** One download a protocol through DownloadObject, and a failed one. */
public class ProtocolDownloadTest {

    static SDMConfigurationProperties config;
    static File served;

    @BeforeClass
    public static void setUp() throws Exception {
        config = TestEnv.setUp();
        served = Files.createTempDirectory("served").toFile();
    }

    static void assertDownloaded(String url, String name) throws Exception {
        DownloadObject d = TestEnv.download(url, config);
        // The status message is the assertion text, so a failure shows why the download stopped.
        assertEquals(d.getStatusMessage(), SDMStatus.STATUS_DOWNLOADED, d.getCurrentStatus());
        assertArrayEquals(Files.readAllBytes(new File(served, name).toPath()),
                Files.readAllBytes(new File(TestEnv.downloadDir, name).toPath()));
    }

    @Test(timeout = 60000)
    public void http() throws Exception {
        TestEnv.randomFile(served, "plain.bin", 600000);
        assertDownloaded(TestServers.url(TestServers.http(served), "http", "plain.bin"), "plain.bin");
    }

    @Test(timeout = 60000)
    public void https() throws Exception {
        TestEnv.randomFile(served, "secure.bin", 400000);
        assertDownloaded(TestServers.url(TestServers.https(served, false), "https", "secure.bin"), "secure.bin");
    }

    @Test(timeout = 60000)
    public void httpsShowsTheClientKeyOfTheCertificateFile() throws Exception {
        // Creates a JKS key store with subject CN=download client, saved as
        // SDMCertificate.properties in the properties directory.
        TestServers.keytool(new File(TestEnv.propDir, "SDMCertificate.properties"), "JKS",
                "#keystore+password#", "#key+password#", "-dname", "CN=download client");
        TestEnv.randomFile(served, "client.bin", 200000);
        assertDownloaded(TestServers.url(TestServers.https(served, true), "https", "client.bin"), "client.bin");
        // The server must have seen that subject among the client certificate names it recorded.
        assertTrue(TestServers.clientNames.toString(), TestServers.clientNames.contains("CN=download client"));
    }

    @Test(timeout = 60000)
    public void continueFromAServerThatSendsTheWholeFileStartsAgain() throws Exception {
        byte[] whole = Files.readAllBytes(TestEnv.randomFile(served, "norange.bin", 900000).toPath());
        // Leaves the first 300000 of the 900000 bytes as a partial file to be appended to.
        Files.write(new File(TestEnv.downloadDir, "norange.bin").toPath(), Arrays.copyOf(whole, 300000));
        // With Range ignored, the server answers with the whole file. A plain append would give
        // 300000 + 900000 = 1200000 bytes, so the test expects the download to start again and end
        // equal to whole.
        TestServers.ignoreRange = true;
        try {
            DownloadObject d = new DownloadObject(TestServers.url(TestServers.http(served), "http", "norange.bin"),
                    config, null, DownloadObjectState.FILE_MODE_APPEND);
            d.startUrlDownloading();
            d.waitUrlProcessing();
            assertEquals(d.getStatusMessage(), SDMStatus.STATUS_DOWNLOADED, d.getCurrentStatus());
            assertArrayEquals(whole, Files.readAllBytes(new File(TestEnv.downloadDir, "norange.bin").toPath()));
        } finally {
            TestServers.ignoreRange = false;
        }
    }

    @Test(timeout = 60000)
    public void ftp() throws Exception {
        TestEnv.randomFile(served, "remote.bin", 300000);
        // The ftp server is started for the anonymous user, and the port it returns goes into the
        // URL.
        assertDownloaded("ftp://127.0.0.1:" + TestServers.ftp(served, "anonymous", null) + "/remote.bin", "remote.bin");
        // the download closes its ftp connection
        assertTrue(TestEnv.waitFor(() -> TestServers.ftpListener.getActiveSessions().isEmpty()));
    }

    @Test(timeout = 60000)
    public void requeuedFtpEntryTakesTheLoginOfTheOptionsAndKeepsItsPort() throws Exception {
        TestEnv.randomFile(served, "login.bin", 300000);
        // This server takes only fuser with fpass, and the options switch off anonymous ftp and
        // set that login.
        String url = "ftp://127.0.0.1:" + TestServers.ftp(served, "fuser", "fpass") + "/login.bin";
        config.setUseAnonFtp(false);
        config.setLoginFtp("fuser");
        config.setPasswordFtp("fpass");
        try {
            DownloadObject d = TestEnv.download(url, config);
            // The first attempt is expected not to complete; after retryUrlProcessing with the
            // config, the second attempt on the same URL and port must complete.
            assertNotEquals(SDMStatus.STATUS_DOWNLOADED, d.getCurrentStatus());
            d.retryUrlProcessing(config);
            d.startUrlDownloading();
            d.waitUrlProcessing();
            assertEquals(d.getStatusMessage(), SDMStatus.STATUS_DOWNLOADED, d.getCurrentStatus());
            assertArrayEquals(Files.readAllBytes(new File(served, "login.bin").toPath()),
                    Files.readAllBytes(new File(TestEnv.downloadDir, "login.bin").toPath()));
        } finally {
            // Restores anonymous ftp in the shared config for later tests.
            config.setUseAnonFtp(true);
        }
    }

    @Test(timeout = 60000)
    public void missingFileGivesErrorStatus() throws Exception {
        HttpServer server = TestServers.http(served);
        DownloadObject d = TestEnv.download(TestServers.url(server, "http", "missing.bin"), config);
        // A missing file gives the URL response error status and leaves no file in the download
        // directory.
        assertEquals(SDMStatus.STATUS_EURLRESPONSE, d.getCurrentStatus());
        assertFalse(d.isDownloadSuccessful());
        assertFalse(new File(TestEnv.downloadDir, "missing.bin").exists());
    }
}
