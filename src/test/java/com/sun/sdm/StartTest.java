/*
 * Starts the whole program under a fresh temporary home folder while a helper thread clicks OK in
 * two modal dialogs. It then checks that the splash text was seen, that the main window shows with
 * its title, and that the settings folder, the running flag and the first-time Options flag are in
 * their after-start state.
 */
package com.sun.sdm;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The first start on a fresh account: splash, Options, then the main window. */
public class StartTest {

    @Test(timeout = 60000)
    public void firstStartReachesMainWindow() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        // The home folder is set before main runs, so the .SunDownloadManager settings folder
        // checked below lands in the temp folder.
        System.setProperty("user.home", home.getPath());
        StringBuffer seen = new StringBuffer();
        Thread answers = TestEnv.answer(seen, "OK", "OK");
        SunDownloadManager.main(new String[0]);
        answers.join();
        assertTrue(seen.toString().contains(SDMRes.getMsg("SPLASH_SCREEN_TEXT").split("\n")[0]));
        SunDownloadManager sdm = SunDownloadManager.getSDM();
        assertTrue(TestEnv.waitFor(sdm::isShowing));
        assertEquals(SDMRes.getMsg("SDM_TITLE_TEXT"), sdm.getTitle());
        File settings = new File(home, ".SunDownloadManager");
        assertTrue(new File(settings, "SDMOnline.properties").exists());
        assertTrue(new SDMRuntimeProperties().getManagerRunning());
        assertFalse(new SDMConfigurationProperties().getOptionsSetFirstTime());
    }
}
