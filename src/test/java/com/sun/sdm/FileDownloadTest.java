/*
 * Downloads a 700000-byte random file from a file: URL through TestEnv, then checks that it
 * succeeded, reached STATUS_DOWNLOADED and matches the source byte for byte.
 */
package com.sun.sdm;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

public class FileDownloadTest {

    static SDMConfigurationProperties config;

    @BeforeClass
    public static void setUp() throws Exception {
        config = TestEnv.setUp();
    }

    @Test(timeout = 30000)
    public void downloadsFileUrl() throws Exception {
        File src = TestEnv.randomFile(Files.createTempDirectory("src").toFile(), "data.bin", 700000);
        DownloadObject d = TestEnv.download(src.toURI().toString(), config);
        assertTrue(d.isDownloadSuccessful());
        assertEquals(SDMStatus.STATUS_DOWNLOADED, d.getCurrentStatus());
        assertArrayEquals(Files.readAllBytes(src.toPath()),
                Files.readAllBytes(new File(TestEnv.downloadDir, "data.bin").toPath()));
        // The source must no longer be held open once the download has ended.
        assertFalse(TestEnv.isOpen(src));
    }
}
