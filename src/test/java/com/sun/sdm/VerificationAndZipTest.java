/*
 * Tests downloads through DownloadObject from a local http server that serves a temp folder. setUp
 * points VerificationBaseURL at the server's "pf" folder, where makeVerificationFile writes
 * verification data using DownloadVerifier run in a separate JVM. The verification tests cover a
 * matching file, a corrupted segment followed by a continuing retry, and a file without
 * verification data. The zip tests cover extraction with the archive kept or removed, and a name
 * clash. config, the served folder and the download folder are static and shared, so flags one
 * test sets stay for the next.
 */
package com.sun.sdm;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** Downloads checked against verification data from VerificationBaseURL, and ZIP extraction. */
public class VerificationAndZipTest {

    static SDMConfigurationProperties config;
    static File served;
    static HttpServer server;

    @BeforeClass
    public static void setUp() throws Exception {
        // TestEnv.setUp comes first, so propdir names a temp folder before any program class reads
        // its settings.
        config = TestEnv.setUp();
        config.setMaxRetries(2);
        served = Files.createTempDirectory("served").toFile();
        server = TestServers.http(served);
        // The verification URL can be set only after the server has its port; the help URL keeps
        // TestEnv's value.
        TestEnv.setOnlineUrls("http://127.0.0.1:9/help.html", TestServers.url(server, "http", "pf"));
        new File(served, "pf").mkdir();
    }

    /** Makes <name>.sdm.zip beside the file with DownloadVerifier's own make command. */
    static void makeVerificationFile(File file) throws Exception {
        // A new JVM with this classpath runs in the file's folder, so the bare file name resolves;
        // exit 0 and the new <name>.sdm.zip are both required.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "com.sun.sdm.DownloadVerifier", "make", "262144",
                file.getName()).directory(file.getParentFile()).inheritIO().start();
        assertEquals(0, p.waitFor());
        assertTrue(new File(file.getParentFile(), file.getName() + ".sdm.zip").exists());
    }

    static DownloadObject download(String name) throws Exception {
        // Sets verification on for each download made through this helper, whatever an earlier
        // test left.
        config.setUseVerification(true);
        return TestEnv.download(TestServers.url(server, "http", "pf/" + name), config);
    }

    @Test(timeout = 120000)
    public void goodFileIsVerified() throws Exception {
        // The random data is seeded by the size, so the content is the same on each run.
        File good = TestEnv.randomFile(new File(served, "pf"), "good.bin", 1000000);
        makeVerificationFile(good);
        DownloadObject d = download("good.bin");
        assertEquals(SDMStatus.STATUS_DOWNLOADED, d.getCurrentStatus());
        assertTrue(d.isVerificationWorking());
        assertArrayEquals(Files.readAllBytes(good.toPath()), Files.readAllBytes(new File(TestEnv.downloadDir, "good.bin").toPath()));
    }

    @Test(timeout = 120000)
    public void badSegmentFailsKeepsTheVerifiedPartAndARequeueFetchesTheRest() throws Exception {
        File bad = TestEnv.randomFile(new File(served, "pf"), "bad.bin", 1000000);
        makeVerificationFile(bad);
        byte[] good = Files.readAllBytes(bad.toPath());
        try (RandomAccessFile f = new RandomAccessFile(bad, "rw")) {
            // Bytes 600000 to 600003 lie in the third 262144-byte unit (524288 to 786431), so the
            // first two units, 524288 bytes, still match.
            f.seek(600000);
            f.write(new byte[] {1, 2, 3, 4});
        }
        DownloadObject d = download("bad.bin");
        assertEquals(SDMStatus.STATUS_EURLVERIFY, d.getCurrentStatus());
        File part = new File(TestEnv.downloadDir, "bad.bin");
        assertEquals(2 * 262144, part.length());

        // the server is mended; a requeue that continues the file fetches the rest again
        Files.write(bad.toPath(), good);
        // The final compare against good needs the kept 524288 bytes plus the rest fetched from
        // the mended file.
        d.setWriteMode(2);
        // Retry, start and wait come in the same order TestEnv.download uses for a new object.
        d.retryUrlProcessing(config);
        d.startUrlDownloading();
        d.waitUrlProcessing();
        assertEquals(SDMStatus.STATUS_DOWNLOADED, d.getCurrentStatus());
        assertArrayEquals(good, Files.readAllBytes(part.toPath()));
    }

    @Test(timeout = 120000)
    public void withoutVerificationFileTheDownloadGoesOnUnverified() throws Exception {
        // No plain.bin.sdm.zip is made, although verification is on.
        TestEnv.randomFile(new File(served, "pf"), "plain.bin", 300000);
        DownloadObject d = download("plain.bin");
        assertEquals(SDMStatus.STATUS_DOWNLOADED, d.getCurrentStatus());
        assertFalse(d.isVerificationWorking());
    }

    /**
     * Each entry holds "content of " plus its name, so the tests can check the extracted text.
     */
    static File zip(String name, String... entries) throws Exception {
        File zip = new File(served, name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(("content of " + entry).getBytes());
                out.closeEntry();
            }
        }
        return zip;
    }

    @Test(timeout = 120000)
    public void zipIsExtractedAndRemovedWhenChosen() throws Exception {
        // Verification is off because no verification data is made for these archives, which also
        // sit outside pf.
        config.setUseVerification(false);
        config.setArchiveExtraction(true);
        config.setArchiveRemoving(false);
        zip("kept.zip", "kept-a.txt", "kept-b.txt");
        DownloadObject d = TestEnv.download(TestServers.url(server, "http", "kept.zip"), config);
        assertEquals(SDMStatus.STATUS_ARCEXTRACTED, d.getCurrentStatus());
        assertEquals("content of kept-b.txt", new String(Files.readAllBytes(new File(TestEnv.downloadDir, "kept-b.txt").toPath())));
        // With archive removing off, the zip stays beside the extracted files.
        assertTrue(new File(TestEnv.downloadDir, "kept.zip").exists());

        config.setArchiveRemoving(true);
        zip("removed.zip", "removed-a.txt");
        d = TestEnv.download(TestServers.url(server, "http", "removed.zip"), config);
        assertEquals(SDMStatus.STATUS_ARCEXTRACTED, d.getCurrentStatus());
        assertTrue(new File(TestEnv.downloadDir, "removed-a.txt").exists());
        // With removing on, the archive is gone once extraction has finished.
        assertFalse(new File(TestEnv.downloadDir, "removed.zip").exists());
    }

    @Test(timeout = 120000)
    public void existingEntryStopsExtractionWithoutOverwriting() throws Exception {
        config.setUseVerification(false);
        config.setArchiveExtraction(true);
        config.setArchiveRemoving(false);
        // The user's own file, which the clashing entry must not overwrite.
        Files.write(new File(TestEnv.downloadDir, "clash.txt").toPath(), "mine".getBytes());
        // fresh.txt comes before clash.txt in the archive, yet it must not be written either, so
        // nothing may be extracted once any name clashes.
        zip("clash.zip", "fresh.txt", "clash.txt");
        DownloadObject d = TestEnv.download(TestServers.url(server, "http", "clash.zip"), config);
        assertEquals(SDMStatus.STATUS_EARCNAMECONFLICT, d.getCurrentStatus());
        assertEquals("mine", new String(Files.readAllBytes(new File(TestEnv.downloadDir, "clash.txt").toPath())));
        assertFalse(new File(TestEnv.downloadDir, "fresh.txt").exists());
    }
}
