/*
 * Runs one complete download on its own thread, reading and updating the shared DownloadObject
 * throughout. The run resets per-run fields, optionally loads verification data for the expected
 * size and segment size, and then consumes a START or RESUME request. It allocates the segment
 * buffer and calls initFile, then either skips the transfer when the local size already matches
 * the expected size or loops over connectHttps and downloadHttps with retries. It finishes with
 * cleanup, ZIP extraction and optional archive removal. Request bits are read and changed under
 * dlo.lock, and every exit path sets dlo.thread to null.
 */
package com.sun.sdm;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * This class handles the downloading of a file and runs as
 * the download thread of the download object.
 */

final class DownloadWorker extends Thread {
    
    /**
     * The shared download object; this worker reads its requests and settings and writes its
     * status, sizes, buffer and connection fields.
     */
    private final DownloadObject dlo;
    
    DownloadWorker(DownloadObject dlo)
    {
        this.dlo = dlo;
    }
    
    public void run() {
        
        try {
            // Prepare for downloading
            File finalFile = dlo.currentFile;
            // The state is kept as it is; only the runtime phase changes to startup, and the error
            // is reset to success.
            dlo.setCurrentStatus(dlo.state, DownloadObject.RUNTIME_STARTINGUP, DownloadObject.ERROR_SUCCESS);
            // Logging failures are swallowed here and at every other log call, so a broken log
            // never stops the download.
            try { dlo.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_STARTINGUP"),
                                               dlo.currentFile.getName(),
                                               dlo.currentURL.getHost()); } catch (Exception ex) {}
			// Reset everything
            dlo.curAttempt = 0;
            // These fields are cleared on each run so values from an earlier run on the same
            // object never leak into this one.
            dlo.errorReason = null;
            dlo.connection = null;
            dlo.connected = false;
            dlo.offset = 0;
            dlo.extractionCurrent = 0;
            dlo.extractionMaximum = 0;
            // Clears the I/O flag under iolk and consumes any pending interrupt, so an interrupt
            // left over from before this run cannot cancel the first network fetch.
            synchronized (dlo.iolk) {
                dlo.iofg = false;
                Thread.interrupted();
            }
            // Get verification-related properties
            if (dlo.verification && dlo.verifier == null) {
                try{
                    SDMOnlineProperties onlineProps = new SDMOnlineProperties();
                    dlo.setCurrentStatus(dlo.state,
                                              DownloadObject.RUNTIME_GETTINGPROPERTIES, DownloadObject.ERROR_SUCCESS);
                    try { dlo.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_GETTINGPROPERTIES"),
                                                       dlo.currentFile.getName()); } catch (Exception ex) {}
                    // Marks the worker as inside the fetch under iolk, and Thread.interrupted
                    // checks and clears the interrupt status at the same moment. An interrupt that
                    // has already arrived makes the code skip the fetch.
                    synchronized (dlo.iolk) {
                        dlo.iofg = true;
                        if (Thread.interrupted()) {
                            dlo.iofg = false;
                        }
                    }
                    // Only here are urlSize and segSize taken from the verifier; in the skipped
                    // case both keep their earlier values.
                    if (dlo.iofg) {
                        dlo.verifier = new DownloadVerifier(dlo.startupFile.getName(),
                                                             dlo.currentFile.getParent(),
                                                             onlineProps.getVerificationBaseURL());
                        dlo.urlSize = dlo.verifier.getFileSize();
                        dlo.segSize = dlo.verifier.getSegmentSize();
                    }
                    else {
                        dlo.verifier = null;
                    }
                    // Clears the flag and consumes any interrupt that arrived during the fetch, so
                    // it cannot affect the steps that follow.
                    synchronized (dlo.iolk) {
                        dlo.iofg = false;
                        Thread.interrupted();
                    }
                    // A missing verifier sets retryVerification, which allows a second fetch
                    // later, once a connection succeeds for a new, empty file.
                    if (dlo.verifier != null) {
                        dlo.retryVerification = false;
                    }
                    else {
                        dlo.retryVerification = true;
                    }
                } catch (Exception ex) {
                    // On any failure the flag and interrupt status are cleared in the same way as
                    // on success, and verification is turned off for this object.
                    synchronized(dlo.iolk) {
                        dlo.iofg = false;
                        Thread.interrupted();
                    }
                    dlo.verification = false;
                    dlo.verifier = null;
		    dlo.retryVerification = true;
                    try { dlo.log.writeWarningEntry(SDMRes.getMsg("LOGMSG_W_GETTINGPROPERTIES"),
                                                         dlo.currentFile.getName()); } catch (Exception ex2) {}
                }
            }
            else if (dlo.verification) {
                // Sizes are read again from the verifier that already exists; a failure here
                // disables verification just as a failed fetch does.
                try {
                    dlo.urlSize = dlo.verifier.getFileSize();
                    dlo.segSize = dlo.verifier.getSegmentSize();
		    dlo.retryVerification = false;
                } catch (Exception ex) {
                    dlo.verification = false;
                    dlo.verifier = null;
		    dlo.retryVerification = true;
                    try { dlo.log.writeWarningEntry(SDMRes.getMsg("LOGMSG_W_GETTINGPROPERTIES"),
                                                         dlo.currentFile.getName()); } catch (Exception ex2) {}
                }
            }
            else {
                dlo.verifier = null;
            }
            // Check for a start or resume request;
            // without one the thread finishes here
            synchronized(dlo.lock) {
                // START is tested before RESUME and only the matched bit is cleared. With both
                // bits set, the state becomes STARTED and the RESUME bit stays pending.
                if ((dlo.request & DownloadObject.REQUEST_START) != 0) {
                    dlo.request &= ~DownloadObject.REQUEST_START;
                    dlo.setCurrentStatus(DownloadObject.STATE_STARTED,
                                              dlo.runtime,
                                              dlo.error);
                    try { dlo.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_STARTDOWNLOAD"),
                                                       dlo.currentFile.getName(),
                                                       dlo.currentURL.getHost()); } catch (Exception ex) {}
                } else if ((dlo.request & DownloadObject.REQUEST_RESUME) != 0) {
                    dlo.request &= ~DownloadObject.REQUEST_RESUME;
                    dlo.setCurrentStatus(DownloadObject.STATE_RESUMED,
                                              dlo.runtime,
                                              dlo.error);
                    try { dlo.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_RESUMEDOWNLOAD"),
                                                       dlo.currentFile.getName(),
                                                       dlo.currentURL.getHost()); } catch (Exception ex) {}
                } else {
                    // With no start or resume request the state is left unchanged and only the
                    // runtime phase returns to none.
                    dlo.setCurrentStatus(dlo.state,
                                              DownloadObject.RUNTIME_NONE,
                                              dlo.error);
                    try { dlo.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_FINISHING"),
                                                       dlo.currentFile.getName(),
                                                       dlo.currentURL.getHost()); } catch (Exception ex) {}
                    dlo.thread = null;
                    return;
                }
            }
            // Allocate the buffer
            try {
                // An existing buffer is reused when its length equals segSize cast to int.
                // Otherwise a new one is allocated, so a change in segment size between runs gets
                // a correctly sized buffer.
                if (dlo.buffer == null || dlo.buffer.length != (int)dlo.segSize) {
                    dlo.setCurrentStatus(dlo.state,
                                         DownloadObject.RUNTIME_GETTINGBUFFER,
                                         DownloadObject.ERROR_SUCCESS);
                    try { dlo.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_GETTINGBUFFER"),
                                                       String.valueOf(dlo.segSize)); } catch (Exception ex) {}
                    dlo.buffer = new byte[(int)dlo.segSize];
                }
            } catch (Exception ex) {
                // An allocation failure ends the run as FINISHED with ERROR_MEMORY. For example, a
                // negative segSize makes new byte[] throw NegativeArraySizeException, which lands
                // here.
                dlo.errorReason = ex.getMessage();
                dlo.setCurrentStatus(DownloadObject.STATE_FINISHED,
                                     DownloadObject.RUNTIME_NONE,
                                     DownloadObject.ERROR_MEMORY);
                try { dlo.log.writeErrorEntry(SDMRes.getMsg("LOGMSG_E_GETTINGBUFFER"),
                                              dlo.errorReason); } catch (Exception ex2) {}
                dlo.thread = null;
                return;
            }
            // Set the file
            dlo.initFile();
            // initFile reports failure only through dlo.error, so the error is checked right after
            // the call.
            if (dlo.error != DownloadObject.ERROR_SUCCESS) {
                dlo.setCurrentStatus(DownloadObject.STATE_FINISHED,
                                     DownloadObject.RUNTIME_NONE,
                                     dlo.error);
                dlo.thread = null;
                return;
            }
            // Print a message that we're connecting
            // only if we're not already downloaded.
            // We also connect if we can't compare
            // the file size (couldn't verify)
            if (dlo.urlSize <= 0 || dlo.urlSize != dlo.fileSize) {
                dlo.setCurrentStatus(dlo.state,
                                     DownloadObject.RUNTIME_CONNECTING,
                                     DownloadObject.ERROR_SUCCESS);
                try { dlo.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_CONNECTING"),
                                                   "https",
                                                   "GET",
                                                   String.valueOf(dlo.fileSize),
                                                   dlo.currentURL.getHost()); } catch (Exception ex) {}
            }
            // Start the download
            // If we're using verification, do not connect
            // if our file size is equal to the size we have
            // on the server (done).
            if (dlo.urlSize > 0 && dlo.urlSize == dlo.fileSize) {
                // The local file already has the expected size, so no connection is made and the
                // file counts as complete.
                dlo.setCurrentStatus(dlo.state,
                                     DownloadObject.RUNTIME_VERIFYING,
                                     DownloadObject.ERROR_SUCCESS);
		try { dlo.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_COMPLETED"),
                                         dlo.currentFile.getPath()); } catch (Exception ex) {}
                try {
                    File tstFile = dlo.currentFile;
                    // Compares the lowercased name, so "DATA.ZIP" counts as an archive. For any
                    // other name the unzip and remove-archive requests are cleared, so the steps
                    // after the loop neither extract nor delete it.
                    if (!new String(tstFile.getName()).toLowerCase().endsWith(".zip")) {
                        synchronized(dlo.lock) {
                            dlo.request &= ~(DownloadObject.REQUEST_UNZIP | DownloadObject.REQUEST_RMZIP);
                        }
                    }
                } catch (Exception ex) {
                    // If the name check throws, both archive requests are cleared all the same,
                    // treating the file as a non-archive.
                    synchronized(dlo.lock) {
                        dlo.request &= ~(DownloadObject.REQUEST_UNZIP | DownloadObject.REQUEST_RMZIP);
                    }
                }
            }
            else {
                // Each pass of this loop is one connection attempt. If maxRetries is zero or less
                // the body never runs, and the code after the loop sees the error left by
                // initFile.
                dlo.curAttempt = 0;
                while (dlo.curAttempt < dlo.maxRetries) {
                    synchronized(dlo.lock) {
                        // STOP is tested before PAUSE, so with both pending the download stops and
                        // the PAUSE bit stays set.
                        if ((dlo.request & DownloadObject.REQUEST_STOP) != 0) {
                            dlo.request &= ~DownloadObject.REQUEST_STOP;
                            dlo.setCurrentStatus(DownloadObject.STATE_STOPPED,
                                                 DownloadObject.RUNTIME_STOPPING,
                                                 dlo.error);
                            try { dlo.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_STOPDOWNLOAD"),
                                                               dlo.currentFile.getName(),
                                                               dlo.currentURL.getHost()); } catch (Exception ex) {}
                        } else if ((dlo.request & DownloadObject.REQUEST_PAUSE) != 0) {
                            dlo.request &= ~DownloadObject.REQUEST_PAUSE;
                            dlo.setCurrentStatus(DownloadObject.STATE_PAUSED,
                                                 DownloadObject.RUNTIME_PAUSING,
                                                 dlo.error);
                            try { dlo.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_PAUSEDOWNLOAD"),
                                                               dlo.currentFile.getName(),
                                                               dlo.currentURL.getHost()); } catch (Exception ex) {}
                        }
                    }
                    // Downloading the file
                    if (dlo.state == DownloadObject.STATE_STOPPED ||
                        dlo.state == DownloadObject.STATE_PAUSED) {
                        // On a cancel with a delete request the partial
                        // file is removed and its size reset
                        synchronized(dlo.lock) {
                            // The partial file is deleted only for a stop that also carries the
                            // remove-on-stop request. A failed or throwing delete records
                            // ERROR_FILEREMOVE without ending the cleanup.
                            if (dlo.state == DownloadObject.STATE_STOPPED &&
                                (dlo.request & DownloadObject.REQUEST_RMSTOP) != 0) {
                                try {
                                    if (dlo.currentFile.exists()) {
                                        if (!dlo.currentFile.delete()) {
                                            dlo.setCurrentStatus(dlo.state,
                                                                 dlo.runtime,
                                                                 DownloadObject.ERROR_FILEREMOVE);
                                        }
                                    }
                                } catch (Exception ex) {
                                    dlo.setCurrentStatus(dlo.state,
                                                         dlo.runtime,
                                                         DownloadObject.ERROR_FILEREMOVE);
                                }
                                if (dlo.error == DownloadObject.ERROR_FILEREMOVE) {
                                    try { dlo.log.writeErrorEntry(SDMRes.getMsg("LOGMSG_E_FILEREMOVE"),
                                                                       dlo.currentFile.getPath()); } catch (Exception ex) {}
                                }
                                // fileSize is reset even when the delete failed, so a later run
                                // compares sizes and connects as though the file were empty.
                                dlo.fileSize = 0;
                            }
                        }
                        // A stop or pause always drops the connection and ends the thread, keeping
                        // the STOPPED or PAUSED state.
                        dlo.disconnectHttps();
                        dlo.setCurrentStatus(dlo.state,
                                             DownloadObject.RUNTIME_NONE,
                                             dlo.error);
                        dlo.thread = null;
                        return;
                    }
                    // connectHttps can change currentFile, so the file from before the call is
                    // kept for the comparison in the verification retry below.
                    File prevFile = dlo.currentFile;
                    // The current local size is passed with the request, and the result is read
                    // only from dlo.error afterwards.
                    dlo.connectHttps("GET", dlo.fileSize);
                    // Redirect, response and content errors leave the loop at once, with no retry
                    // and no further attempts counted.
                    if (dlo.error == DownloadObject.ERROR_URLREDIRECT ||
                        dlo.error == DownloadObject.ERROR_URLRESPONSE ||
                        dlo.error == DownloadObject.ERROR_URLCONTENT) {
                        break;
                    }
                    if (dlo.error == DownloadObject.ERROR_SUCCESS) {
                        // This check is done in case the verification
                        // properties couldn't be loaded when initially
                        // processing the object.
                        if (dlo.retryVerification && dlo.fileSize == 0 &&
                            dlo.verifier == null && !prevFile.equals(dlo.currentFile)) {
                            try{
                                SDMOnlineProperties onlineProps = new SDMOnlineProperties();
                                dlo.setCurrentStatus(dlo.state,
                                                          DownloadObject.RUNTIME_GETTINGPROPERTIES, DownloadObject.ERROR_SUCCESS);
                                try { dlo.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_GETTINGPROPERTIES"),
                                                                   dlo.currentFile.getName()); } catch (Exception ex) {}
                                // Uses the same iolk handshake as the first fetch, so an interrupt
                                // skips the fetch and is cleared afterwards.
                                synchronized (dlo.iolk) {
                                    dlo.iofg = true;
                                    if (Thread.interrupted()) {
                                        dlo.iofg = false;
                                    }
                                }
                                if (dlo.iofg) {
                                    // Unlike the first fetch, this one is keyed on the name of the
                                    // file chosen by the connection.
                                    dlo.verifier = new DownloadVerifier(dlo.currentFile.getName(),
                                                                        dlo.currentFile.getParent(),
                                                                        onlineProps.getVerificationBaseURL());
                                    dlo.urlSize = dlo.verifier.getFileSize();
                                    dlo.segSize = dlo.verifier.getSegmentSize();
                                }
                                else {
                                    dlo.verifier = null;
                                }
                                synchronized (dlo.iolk) {
                                    dlo.iofg = false;
                                    Thread.interrupted();
                                }
                                // Here the verification flag itself follows the outcome, so a
                                // verifier found late turns verification on for the checks after
                                // the loop.
                                if (dlo.verifier != null) {
                                    dlo.verification = true;
                                }
                                else {
                                    dlo.verification = false;
                                }
                            } catch (Exception ex) {
                                synchronized(dlo.iolk) {
                                    dlo.iofg = false;
                                    Thread.interrupted();
                                }
                                dlo.verification = false;
                                dlo.verifier = null;
                                try { dlo.log.writeWarningEntry(SDMRes.getMsg("LOGMSG_W_GETTINGPROPERTIES"),
                                                                     dlo.currentFile.getName()); } catch (Exception ex2) {}
                            } 
                            // The segment size may have changed with the new verifier, so the
                            // buffer is checked again. A failure leaves the loop with ERROR_MEMORY
                            // but keeps the current state.
                            try {
                                if (dlo.buffer == null || dlo.buffer.length != (int)dlo.segSize) {
                                    dlo.setCurrentStatus(dlo.state,
                                                         DownloadObject.RUNTIME_GETTINGBUFFER,
                                                         DownloadObject.ERROR_SUCCESS);
                                    try { dlo.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_GETTINGBUFFER"),
                                                                       String.valueOf(dlo.segSize)); } catch (Exception ex) {}
                                    dlo.buffer = new byte[(int)dlo.segSize];
                                }
                            } catch (Exception ex) {
                                dlo.errorReason = ex.getMessage();
                                dlo.setCurrentStatus(dlo.state,
                                                     dlo.runtime,
                                                     DownloadObject.ERROR_MEMORY);
                                try { dlo.log.writeErrorEntry(SDMRes.getMsg("LOGMSG_E_GETTINGBUFFER"),
                                                              dlo.errorReason); } catch (Exception ex2) {}
                                break;
                            }
                        }
                        // Transfers data over the open connection; the result is again read from
                        // dlo.error.
                        dlo.downloadHttps();
                        switch (dlo.error) {
                        // A write failure turns into a pause request. The lock check below then
                        // sees it and loops back, where the top of the loop moves to PAUSED and
                        // ends the thread.
                        case DownloadObject.ERROR_FILEWRITE:
                            synchronized(dlo.lock) {
                                dlo.request |= DownloadObject.REQUEST_PAUSE;
                            }
                            break;
                        case DownloadObject.ERROR_URLCONNECT:
                        case DownloadObject.ERROR_URLDOWNLOAD:
                        case DownloadObject.ERROR_URLVERIFY:
                            // Network and verify failures drop the connection and wait before the
                            // next attempt, with a backoff of 1000 ms times the attempt number.
                            dlo.disconnectHttps();
                            dlo.setCurrentStatus(dlo.state,
                                                 DownloadObject.RUNTIME_RECONNECTING,
                                                 dlo.error);
                            try { dlo.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_RECONNECTING"),
                                                               "https",
                                                               "GET",
                                                               String.valueOf(dlo.fileSize),
                                                               dlo.currentURL.getHost()); } catch (Exception ex) {}
                            try {
                                // The wait grows with each attempt: attempt 0 waits 0 ms, attempt
                                // 1 waits 1000 ms, attempt 2 waits 2000 ms. An interrupt only cuts
                                // the wait short.
                                Thread.sleep(1000*dlo.curAttempt);
                            } catch (Exception ex) {}
                            dlo.curAttempt++;
                            // The counter was already raised above, so this skips the increment at
                            // the end of the loop to avoid counting the attempt twice.
                            continue;
                        default:
                            break;
                        }
                        synchronized(dlo.lock) {
                            // After any other result, including success, a stop or pause requested
                            // during the transfer sends control back to the top of the loop, where
                            // it is handled.
                            if ((dlo.request & DownloadObject.REQUEST_STOP) != 0 ||
                                (dlo.request & DownloadObject.REQUEST_PAUSE) != 0) {
                                dlo.disconnectHttps();
                                dlo.setCurrentStatus(dlo.state,
                                                     DownloadObject.RUNTIME_RECONNECTING,
                                                     dlo.error);
                                try { dlo.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_RECONNECTING"),
                                                                   "https",
                                                                   "GET",
                                                                   String.valueOf(dlo.fileSize),
                                                                   dlo.currentURL.getHost()); } catch (Exception ex) {}
                                // A pause or cancel does not count as an attempt
                                continue;
                            }
                        }
                        // The transfer ended with no pending stop or pause, so the connection is
                        // closed and the loop ends, keeping whatever error downloadHttps left.
                        dlo.disconnectHttps();
                        break;
                    }
                    else {
                        // connectHttps failed with an error that can be retried. The attempt is
                        // counted below without the wait used after download failures.
                        dlo.setCurrentStatus(dlo.state,
                                             DownloadObject.RUNTIME_RECONNECTING,
                                             dlo.error);
                        try { dlo.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_RECONNECTING"),
                                                           "https",
                                                           "GET",
                                                           String.valueOf(dlo.fileSize),
                                                           dlo.currentURL.getHost()); } catch (Exception ex) {}
                    }
                    dlo.curAttempt++;
                }
            }
            // After the loop, dlo.error alone decides the outcome. When retries run out it still
            // holds the last attempt's error, so that path is reported as a failure.
            if (dlo.error == DownloadObject.ERROR_SUCCESS) {
                // If the file was properly downloaded, we continue
                // with the verification checks on the file
                if (dlo.verification && dlo.verifier != null) {
                    try {
                        // Removes the verifier's property file and drops the verifier, so the next
                        // run of this object fetches it fresh. Failures are ignored.
                        dlo.verifier.delPropFile();
                        dlo.verifier = null;
                    } catch (Exception ex) {
                    }
                }
                // Extract the ZIP archive
                dlo.extractZipArchive();
                // We only issue a not-extracted message if the
                // user asked for extraction while the process
                // was not performed
                synchronized(dlo.lock) {
                    // The not-extracted message needs both an error after extraction and an unzip
                    // request. A non-archive file has its unzip bit cleared, so it never logs this
                    // message.
                    if (dlo.error != DownloadObject.ERROR_SUCCESS &&
                       (dlo.request & DownloadObject.REQUEST_UNZIP) != 0) {
                        try { dlo.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_NOTEXTRACTED"),
                                                           dlo.currentURL.getHost(),
                                                           dlo.currentFile.getName()); } catch (Exception ex) {}
                    }
                }
            }
            else {
                // If the file was not downloaded, we'll issue
                // a message that it all went wrong.
                // In addition, we remove the file if it is empty
                try { dlo.log.writeErrorEntry(SDMRes.getMsg("LOGMSG_E_DOWNLOADING"),
                                                    dlo.currentURL.getHost(),
                                                    dlo.currentFile.getName()); } catch (Exception ex) {}
                // The file is opened only to read its length, and only after exists() confirms it
                // is there. A zero-length leftover is deleted, while a partial file with data is
                // kept for a later resume.
                try {
                    if (dlo.currentFile.exists()) {
                        RandomAccessFile tmpFile = null;
                        tmpFile = new RandomAccessFile(dlo.currentFile, "rw");
                        long length = tmpFile.length();
                        tmpFile.close();
                        if (length == 0) {
                            dlo.currentFile.delete();
                        }
                    }
                } catch (Exception ex) {
                }
            }
            // Delete the archive if it was successfully and completely downloaded, extracted,
            // and if the user asked to remove the archive file after extraction
            synchronized(dlo.lock) {
                // The archive is removed only on overall success and when the remove-archive
                // request is set. A failed delete changes the final error to ERROR_ARCREMOVE,
                // which is logged as a warning.
                if (dlo.error == DownloadObject.ERROR_SUCCESS && (dlo.request & DownloadObject.REQUEST_RMZIP) != 0) {
                    dlo.setCurrentStatus(dlo.state,
                                         DownloadObject.RUNTIME_EXTRACTING,
                                         DownloadObject.ERROR_SUCCESS);
                    try {
                        if (dlo.currentFile.exists()) {
                            if (!dlo.currentFile.delete()) {
                                dlo.setCurrentStatus(dlo.state,
                                                     dlo.runtime,
                                                     DownloadObject.ERROR_ARCREMOVE);
                            }
                        }
                    } catch (Exception ex) {
                        dlo.setCurrentStatus(dlo.state,
                                             dlo.runtime,
                                             DownloadObject.ERROR_ARCREMOVE);
                    }
                    if (dlo.error == DownloadObject.ERROR_ARCREMOVE) {
                        try { dlo.log.writeWarningEntry(SDMRes.getMsg("LOGMSG_W_ARCREMOVE"), dlo.currentFile.getPath()); } catch (Exception ex) {}
                    }
                }
            }
            // The normal end of the run: the state becomes FINISHED, and the error is whatever the
            // steps above left in dlo.error.
            dlo.setCurrentStatus(DownloadObject.STATE_FINISHED,
                                 DownloadObject.RUNTIME_NONE,
                                 dlo.error);
            dlo.thread = null;
            return;
        } catch (Throwable ex) {
            try {
                // Any Throwable that escapes the steps above ends the run as FINISHED with
                // ERROR_FATAL, and its message is kept as the error reason.
                dlo.errorReason = ex.getMessage();
                dlo.log.writeErrorEntry(SDMRes.getMsg("LOGMSG_E_FATAL"), dlo.errorReason);
            } catch (Exception ex2) {}
            dlo.setCurrentStatus(DownloadObject.STATE_FINISHED,
                                 DownloadObject.RUNTIME_NONE,
                                 DownloadObject.ERROR_FATAL);
            dlo.thread = null;
            return;            
        }
    }
        
}
