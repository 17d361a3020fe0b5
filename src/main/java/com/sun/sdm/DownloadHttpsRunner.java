/*
 * Runs one HTTPS download of a DownloadObject on its own thread, reading and writing that object's
 * fields directly as shared state. It resets the per-run fields, gets or reuses a verifier for
 * file and segment sizes, then consumes a pending start or resume request under download.lock.
 * After sizing the buffer and calling initFile, it either retries connectHttps and downloadHttps
 * up to maxRetries times, handling stop and pause requests between attempts, or skips the transfer
 * when the local file already has the expected size. It ends by extracting or cleaning up, setting
 * a finished status and clearing download.thread.
 */
package com.sun.sdm;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URLConnection;

/**
 * Keeps no state besides its target; every status, request bit and error code lives on the
 * DownloadObject, where other threads can see progress.
 */
class DownloadHttpsRunner extends Thread {

    private final DownloadObject download;

    DownloadHttpsRunner(DownloadObject download) {
        this.download = download;
    }

    @SuppressWarnings("SleepWhileInLoop")
    public void run() {

        // Everything runs inside one try, so an unexpected failure still leaves a finished status
        // and a null download.thread through the outer catch.
        try {

            /* save current file */
            File curFile = download.currentFile;

            /* set connecting status */
            download.setCurrentStatus(download.state, DownloadObject.RUNTIME_STARTINGUP,
                    DownloadObject.ERROR_SUCCESS);

            /* log message starting up download */
            try {
                // Logging failures are swallowed here and in every log call below, so a broken log
                // does not change the outcome of the download.
                download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_STARTINGUP"), download.currentFile.getName(), download.currentURL.getHost());
            } catch (Exception ignore) {
            }

            // Per-run fields are reset first, so a restarted run does not inherit attempt counts,
            // a connection, an offset or extraction progress from an earlier run.
            download.curAttempt = 0;
            download.errorReason = null;
            download.connection = null;
            download.connected = false;
            download.offset = 0;
            download.extractionCurrent = 0;
            download.extractionMaximum = 0;

            /* drop the old verifier if a newer one exists */
            boolean newVerfierExists;
            // iofg marks a blocking verifier fetch in progress and is only changed while holding
            // iolk; clearing it and the interrupt flag here keeps an interrupt left over from
            // earlier from cancelling the fetch below.
            synchronized (download.iolk) {
                download.iofg = false;
                Thread.interrupted();
            }

            if (download.verifier == null) {
                newVerfierExists = false;
            } else {
                // Asks the current verifier whether the verification base URL offers a newer one
                // for the startup file; a fresh SDMOnlineProperties supplies that URL.
                newVerfierExists = download.verifier.newVerifierExists(download.startupFile.getName(),
                        download.currentFile.getParent(),
                        new SDMOnlineProperties().getVerificationBaseURL());
            }

            /* set old verfier object to null */
            if (newVerfierExists) {
                // Dropping the old verifier sends the next block down the fetch path, so the sizes
                // then come from the newer verifier.
                download.verifier = null;
            }

            /* if enabled, but not already set look for verification properties */
            if (download.verification && download.verifier == null) {
                // Three cases follow: verification on with no verifier fetches one, verification
                // on with a verifier reuses it, verification off keeps none.
                try {
                    SDMOnlineProperties onlineProperties = new SDMOnlineProperties();

                    /* set reading properties status */
                    download.setCurrentStatus(download.state, DownloadObject.RUNTIME_GETTINGPROPERTIES, DownloadObject.ERROR_SUCCESS);

                    try {
                        download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_GETTINGPROPERTIES"), download.currentFile.getName());
                    } catch (Exception ignore) {
                    }

                    // Raising iofg and testing the interrupt flag happen together under iolk: if
                    // an interrupt is already pending, the fetch is skipped and verifier stays
                    // null instead of starting blocking I/O.
                    synchronized (download.iolk) {
                        download.iofg = true;
                        if (Thread.interrupted()) {
                            download.iofg = false;
                        }
                    }

                    if (download.iofg) {
                        download.verifier = new DownloadVerifier(download.startupFile.getName(), download.currentFile.getParent(), onlineProperties.getVerificationBaseURL());
                        // urlSize later decides whether the transfer can be skipped, and segSize
                        // sets the buffer length.
                        download.urlSize = download.verifier.getFileSize();
                        download.segSize = download.verifier.getSegmentSize();
                    } else {
                        download.verifier = null;
                    }

                    // Cleared again so an interrupt aimed at the fetch does not leak into later
                    // sleeps or I/O.
                    synchronized (download.iolk) {
                        download.iofg = false;
                        Thread.interrupted();
                    }

                    // retryVerification records that no verifier was obtained, which lets the
                    // retry loop try once more after connectHttps has settled the real file.
                    if (download.verifier != null) {
                        download.retryVerification = false;
                    } else {
                        download.retryVerification = true;
                    }

                } catch (Exception ex) {

                    // On failure the flag and any pending interrupt are still cleared;
                    // verification is switched off for now, but the loop may turn it back on.
                    synchronized (download.iolk) {
                        download.iofg = false;
                        Thread.interrupted();
                    }

                    download.verification = false;
                    download.verifier = null;
                    download.retryVerification = true;
                    try {
                        download.log.writeWarningEntry(SDMRes.getMsg("LOGMSG_W_GETTINGPROPERTIES"), download.currentFile.getName());
                    } catch (Exception ignore) {
                    }
                }
            } else if (download.verification) {
                // Verification is on and the existing verifier was kept, so its sizes are reused
                // without another fetch; any failure falls back to running without verification.
                try {
                    download.urlSize = download.verifier.getFileSize();
                    download.segSize = download.verifier.getSegmentSize();
                    download.retryVerification = false;
                } catch (Exception ex) {

                    download.verification = false;
                    download.verifier = null;
                    download.retryVerification = true;
                    try {
                        download.log.writeWarningEntry(SDMRes.getMsg("LOGMSG_W_GETTINGPROPERTIES"), download.currentFile.getName());
                    } catch (Exception ignore) {
                    }
                }
            } else {
                // Verification is off, so no verifier is kept and urlSize and segSize keep their
                // earlier values.
                download.verifier = null;
            }

            // Consumes one request bit under the lock: START is tested before RESUME, so when both
            // are set only START is cleared. With neither set, the run ends here without touching
            // the file.
            synchronized (download.lock) {
                if ((download.request & DownloadObject.REQUEST_START) != 0) {

                    /* reset start request */
                    download.request &= ~DownloadObject.REQUEST_START;

                    /* set downloading status */
                    download.setCurrentStatus(DownloadObject.STATE_STARTED, download.runtime, download.error);

                    /* log start downloading message */
                    try {
                        download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_STARTDOWNLOAD"), download.currentFile.getName(), download.currentURL.getHost());
                    } catch (Exception ignore) {
                    }

                } else if ((download.request & DownloadObject.REQUEST_RESUME) != 0) {

                    /* reset resume request */
                    download.request &= ~DownloadObject.REQUEST_RESUME;

                    /* set resuming status */
                    download.setCurrentStatus(DownloadObject.STATE_RESUMED, download.runtime, download.error);

                    /* log resume downloading message */
                    try {
                        download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_RESUMEDOWNLOAD"), download.currentFile.getName(), download.currentURL.getHost());
                    } catch (Exception ignore) {
                    }

                } else {

                    /* set finishing status */
                    download.setCurrentStatus(download.state, DownloadObject.RUNTIME_NONE,
                            download.error);

                    /* log finishing downloading message */
                    try {
                        download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_FINISHING"), download.currentFile.getName(), download.currentURL.getHost());
                    } catch (Exception ignore) {
                    }

                    // download.thread is set to null on every return path of run.
                    download.thread = null;
                    return;
                }
            }

            try {
                // The buffer is reused when its length already equals segSize: a 65536-byte buffer
                // with segSize 65536 skips allocation, while segSize 131072 allocates a new one.
                // segSize is cast to int, so it has to fit an int.
                if (download.buffer == null || download.buffer.length != ((int) download.segSize)) {

                    download.setCurrentStatus(download.state, DownloadObject.RUNTIME_GETTINGBUFFER,
                            DownloadObject.ERROR_SUCCESS);

                    try {
                        download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_GETTINGBUFFER"), String.valueOf(download.segSize));
                    } catch (Exception ignore) {
                    }

                    download.buffer = new byte[(int) download.segSize];
                }
            } catch (Exception ex) {
                // Any Exception from this step ends the run as finished with ERROR_MEMORY, and its
                // message is kept in errorReason.
                download.errorReason = ex.getMessage();
                download.setCurrentStatus(DownloadObject.STATE_FINISHED, DownloadObject.RUNTIME_NONE, DownloadObject.ERROR_MEMORY);
                try {
                    download.log.writeErrorEntry(SDMRes.getMsg("LOGMSG_E_GETTINGBUFFER"), download.errorReason);
                } catch (Exception ignore) {
                }
                download.thread = null;
                return;
            }

            // initFile reports problems through download.error, which is checked right after it.
            download.initFile();

            if (download.error != DownloadObject.ERROR_SUCCESS) {
                download.setCurrentStatus(DownloadObject.STATE_FINISHED, DownloadObject.RUNTIME_NONE, download.error);
                download.thread = null;
                return;
            }

            /* if url does not match file size start downloading */
            if (download.urlSize <= 0 || download.urlSize != download.fileSize) {

                // The transfer runs unless the expected size is known and already matches the
                // local size: urlSize 700000 with fileSize 700000 goes to the completed branch,
                // while urlSize 0 or fileSize 350000 downloads.
                download.setCurrentStatus(download.state, DownloadObject.RUNTIME_CONNECTING, DownloadObject.ERROR_SUCCESS);

                try {
                    download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_CONNECTING"), "https", "GET", String.valueOf(download.fileSize), download.currentURL.getHost());
                } catch (Exception ignore) {
                }
            }

            // The same condition is tested again after the status change; each pass of this loop
            // is one connection attempt.
            if (download.urlSize <= 0 || download.urlSize != download.fileSize) {

                // The loop counter is download.curAttempt itself, so the attempt number is visible
                // on the download object while the loop runs.
                for (download.curAttempt = 0; download.curAttempt < download.maxRetries; download.curAttempt++) {

                    /* handle pending stop (8) or pause (2) requests */
                    synchronized (download.lock) {
                        // Stop is tested before pause and only one of the two bits is consumed per
                        // pass, becoming STATE_STOPPED or STATE_PAUSED.
                        if ((download.request & DownloadObject.REQUEST_STOP) != 0) {
                            download.request &= ~DownloadObject.REQUEST_STOP;
                            download.setCurrentStatus(DownloadObject.STATE_STOPPED,
                                    DownloadObject.RUNTIME_STOPPING,
                                    download.error);
                            try {
                                download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_STOPDOWNLOAD"), download.currentFile.getName(), download.currentURL.getHost());
                            } catch (Exception ignore) {
                            }
                        } else if ((download.request & DownloadObject.REQUEST_PAUSE) != 0) {
                            download.request &= ~DownloadObject.REQUEST_PAUSE;
                            download.setCurrentStatus(DownloadObject.STATE_PAUSED,
                                    DownloadObject.RUNTIME_PAUSING,
                                    download.error);
                            try {
                                download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_PAUSEDOWNLOAD"), download.currentFile.getName(), download.currentURL.getHost());
                            } catch (Exception ignore) {
                            }
                        }
                    }

                    // A stop or a pause ends the run here, skipping the extraction and cleanup
                    // further down.
                    if (download.state == DownloadObject.STATE_STOPPED
                            || download.state == DownloadObject.STATE_PAUSED) {
                        // With REQUEST_RMSTOP set, a stopped download also removes its file; a
                        // failed delete only records ERROR_FILEREMOVE, and fileSize is reset to 0
                        // either way.
                        synchronized (download.lock) {
                            /* on stop, delete the partial file if requested */
                            if (download.state == DownloadObject.STATE_STOPPED
                                    && (download.request & DownloadObject.REQUEST_RMSTOP) != 0) {
                                try {
                                    if (download.currentFile.exists()) {
                                        if (!download.currentFile.delete()) {
                                            download.setCurrentStatus(download.state,
                                                    download.runtime,
                                                    DownloadObject.ERROR_FILEREMOVE);
                                        }
                                    }
                                } catch (Exception e) {
                                    download.setCurrentStatus(download.state,
                                            download.runtime,
                                            DownloadObject.ERROR_FILEREMOVE);
                                }
                                if (download.error == DownloadObject.ERROR_FILEREMOVE) {
                                    try {
                                        download.log.writeErrorEntry(SDMRes.getMsg("LOGMSG_E_FILEREMOVE"), download.currentFile.getPath());
                                    } catch (Exception ignore) {
                                    }
                                }
                                download.fileSize = 0;
                            }
                        }
                        download.disconnectHttps();
                        download.setCurrentStatus(download.state, DownloadObject.RUNTIME_NONE,
                                download.error);
                        download.thread = null;
                        return;
                    }

                    // Saved so that a change of currentFile by connectHttps can be detected; that
                    // change is one of the conditions for fetching a verifier again.
                    File prvFile = download.currentFile;

                    // connectHttps receives the local fileSize along with the GET method, and its
                    // outcome is read only through download.error.
                    download.connectHttps("GET", download.fileSize);

                    // Redirect, response and content errors leave the loop at once with no further
                    // attempts; download.error keeps the code for the outcome branch after the
                    // loop.
                    if (download.error == DownloadObject.ERROR_URLREDIRECT
                            || download.error == DownloadObject.ERROR_URLRESPONSE
                            || download.error == DownloadObject.ERROR_URLCONTENT) {

                        break;

                    } else if (download.error == DownloadObject.ERROR_SUCCESS) {

                        // A verifier is fetched again only when the first fetch failed, fileSize
                        // is 0 and connectHttps switched currentFile; this time the current file
                        // name is used instead of startupFile.
                        if (download.retryVerification
                                && download.fileSize == 0
                                && download.verifier == null
                                && !prvFile.equals(download.currentFile)) {

                            try {
                                SDMOnlineProperties onlineProperties = new SDMOnlineProperties();

                                download.setCurrentStatus(download.state, DownloadObject.RUNTIME_GETTINGPROPERTIES, DownloadObject.ERROR_SUCCESS);

                                try {
                                    download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_GETTINGPROPERTIES"), download.currentFile.getName());
                                } catch (Exception ignore) {
                                }

                                synchronized (download.iolk) {
                                    download.iofg = true;
                                    if (Thread.interrupted()) {
                                        download.iofg = false;
                                    }
                                }

                                if (download.iofg) {
                                    download.verifier = new DownloadVerifier(download.currentFile.getName(), download.currentFile.getParent(), onlineProperties.getVerificationBaseURL());
                                    download.urlSize = download.verifier.getFileSize();
                                    download.segSize = download.verifier.getSegmentSize();
                                } else {
                                    download.verifier = null;
                                }

                                synchronized (download.iolk) {
                                    download.iofg = false;
                                    Thread.interrupted();
                                }

                                // Unlike the first fetch, success here switches verification on.
                                if (download.verifier != null) {
                                    download.verification = true;
                                } else {
                                    download.verification = false;
                                }

                            } catch (Exception ex1) {

                                synchronized (download.iolk) {
                                    download.iofg = false;
                                    Thread.interrupted();
                                }

                                download.verification = false;
                                download.verifier = null;

                                try {
                                    download.log.writeWarningEntry(SDMRes.getMsg("LOGMSG_W_GETTINGPROPERTIES"), download.currentFile.getName());
                                } catch (Exception ignore) {
                                }
                            }

                            // segSize may have changed with the new verifier, so the buffer is
                            // checked again; a failure sets ERROR_MEMORY and leaves the loop for
                            // the error branch.
                            try {
                                if (download.buffer == null
                                        || download.buffer.length != ((int) download.segSize)) {

                                    download.setCurrentStatus(download.state, DownloadObject.RUNTIME_GETTINGBUFFER, DownloadObject.ERROR_SUCCESS);

                                    try {
                                        download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_GETTINGBUFFER"), String.valueOf(download.segSize));
                                    } catch (Exception ignore) {
                                    }

                                    download.buffer = new byte[(int) download.segSize];
                                }
                            } catch (Exception ex) {
                                download.errorReason = ex.getMessage();
                                download.setCurrentStatus(download.state,
                                        download.runtime,
                                        DownloadObject.ERROR_MEMORY);
                                try {
                                    download.log.writeErrorEntry(SDMRes.getMsg("LOGMSG_E_GETTINGBUFFER"), download.errorReason);
                                } catch (Exception ignore) {
                                }
                                break;
                            }
                        }

                        // downloadHttps transfers the data and reports through download.error,
                        // which the switch sorts into pause, retry or done.
                        download.downloadHttps();

                        boolean disconnectable = true;

                        switch (download.error) {

                            // A write failure becomes a pause request rather than a retry; the
                            // request check below sees it, and the next pass of the loop ends the
                            // run as paused.
                            case DownloadObject.ERROR_FILEWRITE:

                                synchronized (download.lock) {
                                    download.request |= DownloadObject.REQUEST_PAUSE;
                                }
                                break;

                            // Connection, transfer and verification errors are retried after
                            // disconnecting; the wait is 1000 ms times curAttempt, so attempt 0
                            // retries at once and attempt 3 waits 3 seconds.
                            case DownloadObject.ERROR_URLCONNECT:
                            case DownloadObject.ERROR_URLDOWNLOAD:
                            case DownloadObject.ERROR_URLVERIFY:

                                download.disconnectHttps();
                                download.setCurrentStatus(download.state,
                                        DownloadObject.RUNTIME_RECONNECTING,
                                        download.error);
                                try {
                                    download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_RECONNECTING"), "https", "GET", String.valueOf(download.fileSize), download.currentURL.getHost());
                                } catch (Exception ignore) {
                                }

                                try {
                                    // The continue that follows moves to the next pass of the for
                                    // loop, because continue inside a switch applies to the
                                    // enclosing loop; an interrupted sleep just ends early.
                                    Thread.currentThread().sleep(1000L * download.curAttempt);
                                } catch (Exception ignore) {
                                }

                                /* retry with the next attempt */
                                continue;

                        }

                        // A stop or pause that arrived during the transfer keeps the loop going:
                        // curAttempt is decremented so the for increment restores it (3 goes to 2
                        // and back to 3), and the next pass handles the request without using up
                        // an attempt.
                        synchronized (download.lock) {
                            if ((download.request & DownloadObject.REQUEST_STOP) != 0
                                    || (download.request & DownloadObject.REQUEST_PAUSE) != 0) {
                                disconnectable = false;
                                download.disconnectHttps();
                                download.setCurrentStatus(download.state,
                                        DownloadObject.RUNTIME_RECONNECTING,
                                        download.error);
                                try {
                                    download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_RECONNECTING"), "https", "GET", String.valueOf(download.fileSize), download.currentURL.getHost());
                                } catch (Exception ignore) {
                                }
                                download.curAttempt--;
                            }
                        }

                        // With no pending request, this attempt is over, whether it succeeded or
                        // ended with an error not handled above, and the loop ends.
                        if (disconnectable) {
                            download.disconnectHttps();
                            break;
                        }

                    } else {

                        // Any other connect error is retried at once, with no wait and no
                        // disconnect; if the attempts run out, download.error keeps the last code.
                        download.setCurrentStatus(download.state, DownloadObject.RUNTIME_RECONNECTING,
                                download.error);

                        try {
                            download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_RECONNECTING"), "https", "GET", String.valueOf(download.fileSize), download.currentURL.getHost());
                        } catch (Exception ignore) {
                        }
                    }
                }

            } else {

                // The local file already has the expected size, so no connection is made and only
                // the archive requests are adjusted.
                download.setCurrentStatus(download.state, DownloadObject.RUNTIME_VERIFYING,
                        DownloadObject.ERROR_SUCCESS);

                try {
                    download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_COMPLETED"), download.currentFile.getPath());
                } catch (Exception ignore) {
                }

                try {
                    String compressionFormat = null;
                    // Only a name ending in .zip, compared in lower case, counts as an archive:
                    // DATA.ZIP keeps the unzip and remove requests, while data.bin drops both.
                    if ((new String(download.currentFile.getName()).toLowerCase()).endsWith(".zip")) {
                        compressionFormat = "zip";
                    }

                    /* not an archive: drop the extract and remove requests */
                    if (compressionFormat == null) {
                        synchronized (download.lock) {
                            download.request &= ~(DownloadObject.REQUEST_UNZIP | DownloadObject.REQUEST_RMZIP);
                        }
                    }
                } catch (Exception ignore) {
                    synchronized (download.lock) {
                        download.request &= ~(DownloadObject.REQUEST_UNZIP | DownloadObject.REQUEST_RMZIP);
                    }
                }
            }

            // On success the verifier's properties file is deleted and the verifier dropped before
            // extraction; a failed delete is ignored.
            if (download.error == DownloadObject.ERROR_SUCCESS) {
                if (download.verification
                        && download.verifier != null) {
                    try {
                        download.verifier.delPropFile();
                        download.verifier = null;
                    } catch (Exception ex) {
                    }
                }

                // extractZipArchive reports through download.error; an error while REQUEST_UNZIP
                // is set is logged as not extracted.
                download.extractZipArchive();

                synchronized (download.lock) {
                    if (download.error != DownloadObject.ERROR_SUCCESS
                            && (download.request & DownloadObject.REQUEST_UNZIP) != 0) {
                        try {
                            download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_NOTEXTRACTED"), download.currentURL.getHost(), download.currentFile.getName());
                        } catch (Exception ignore) {
                        }
                    }
                }
            } else {
                try {
                    download.log.writeErrorEntry(SDMRes.getMsg("LOGMSG_E_DOWNLOADING"), download.currentURL.getHost(), download.currentFile.getName());
                } catch (Exception ignore) {
                }
                // After a failed run, a local file of length 0 is deleted so no empty file is left
                // behind; a file that holds data is kept.
                try {
                    if (download.currentFile.exists()) {
                        RandomAccessFile fStream = null;
                        fStream = new RandomAccessFile(download.currentFile, "rw");
                        long length = fStream.length();
                        fStream.close();
                        if (length == 0) {
                            download.currentFile.delete();
                        }
                    }
                } catch (Exception ignore) {
                }
            }

            // The archive is removed only after success with REQUEST_RMZIP set; a failed delete
            // sets ERROR_ARCREMOVE, which then becomes the final error reported below.
            synchronized (download.lock) {
                /* remove the archive if requested */
                if (download.error == DownloadObject.ERROR_SUCCESS
                        && (download.request & DownloadObject.REQUEST_RMZIP) != 0) {
                    download.setCurrentStatus(download.state, DownloadObject.RUNTIME_EXTRACTING,
                            DownloadObject.ERROR_SUCCESS);
                    try {
                        if (download.currentFile.exists()) {
                            if (!download.currentFile.delete()) {
                                download.setCurrentStatus(download.state,
                                        download.runtime,
                                        DownloadObject.ERROR_ARCREMOVE);
                            }
                        }
                    } catch (Exception e) {
                        download.setCurrentStatus(download.state,
                                download.runtime,
                                DownloadObject.ERROR_ARCREMOVE);
                    }
                    if (download.error == DownloadObject.ERROR_ARCREMOVE) {
                        try {
                            download.log.writeWarningEntry(SDMRes.getMsg("LOGMSG_W_ARCREMOVE"), download.currentFile.getPath());
                        } catch (Exception ignore) {
                        }
                    }
                }
            }

            // Normal end: the state becomes STATE_FINISHED with whatever error the steps above
            // left.
            download.setCurrentStatus(DownloadObject.STATE_FINISHED, DownloadObject.RUNTIME_NONE,
                    download.error);
            download.thread = null;
            return;
        } catch (Throwable t) {
            // Any Throwable, Errors included, ends the run with ERROR_FATAL and its message in
            // errorReason.
            try {
                download.errorReason = t.getMessage();
                download.log.writeErrorEntry(SDMRes.getMsg("LOGMSG_E_FATAL"), download.errorReason);
            } catch (Exception ignore) {
            }
            download.setCurrentStatus(DownloadObject.STATE_FINISHED, DownloadObject.RUNTIME_NONE,
                    DownloadObject.ERROR_FATAL);
            download.thread = null;
            return;
        }
    }
}
