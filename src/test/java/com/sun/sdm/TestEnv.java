package com.sun.sdm;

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
}
