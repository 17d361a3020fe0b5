package com.sun.sdm;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

/** A start while the running flag is set asks whether to go on. */
public class SecondStartTest {

    @Test(timeout = 60000)
    public void secondStartAsksWhetherToGoOn() throws Exception {
        TestEnv.setUp();
        new File(TestEnv.propDir, "SDMRuntime.properties").createNewFile();
        new SDMRuntimeProperties().setManagerRunning(true);
        StringBuffer seen = new StringBuffer();
        Thread answers = TestEnv.answer(seen, "Yes");
        SunDownloadManager.checkRuntimeFile();
        answers.join();
        assertTrue(seen.toString().contains(SDMRes.getMsg("SDM_IS_RUNNING_MSG")));
    }
}
