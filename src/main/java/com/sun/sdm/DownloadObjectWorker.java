/*
 * Runs one download job on its own thread and keeps no state of its own: it reads and writes
 * everything through the shared DownloadObject owner. The run method goes through fixed phases. It
 * resets run-time fields and, when verification is on, fetches file and segment sizes from a
 * verifier. It then honours a pending start or resume request, sizes the segment buffer,
 * initialises the local file, and connects and downloads in a retry loop unless the file already
 * has its full length. Afterwards it removes the verification property file, extracts archives,
 * optionally deletes the archive and reports STATE_FINISHED. Requests are read and cleared under
 * owner.lock, owner.iolk guards the iofg flag around the interruptible property lookup, and every
 * exit path clears owner.thread.
 */
package com.sun.sdm;

import java.io.RandomAccessFile;

/**
 * The worker processor thread of a download object. It performs the file
 * download, the verification property lookup and the archive extraction.
 */

final class DownloadObjectWorker extends Thread
{
    /**
     * The corresponding download object for the worker processor.
     */

    private final DownloadObject owner;

    /**
     * The constructor of a worker processor.
     *
     * @param   dn  the corresponding download object for the worker processor
     */

    DownloadObjectWorker(DownloadObject dn)
    {
        // The worker holds only this reference; request, error, buffer, the sizes and every other
        // field it changes belong to the owner, so all progress is recorded there.
        owner = dn;
    }

    /**
     * The object thread execution method of the worker processor.
     */

    public void run()
    {
        // Everything runs inside one try so that any Throwable escaping a phase ends in the fatal
        // handler at the bottom, which finishes the object with ERROR_FATAL. This includes Errors
        // such as OutOfMemoryError, which the inner catch (Exception) blocks do not catch.
        try
        {
            /*
             * Ensure the thread starts.
             */

            owner.setCurrentStatus(
                    owner.state,
                    DownloadObject.RUNTIME_STARTINGUP,
                    DownloadObject.ERROR_SUCCESS
                                  );

            try
            {
                // Each log write is wrapped in its own try with an empty catch so that a failing
                // log never stops the download; the same pattern repeats for every log call below.
                owner.log.writeInfoEntry(
                        SDMRes.getMsg("LOGMSG_I_STARTINGUP"),
                        owner.currentURL.getFile(),
                        SDMRes.getMsg("LOGMSG_L_LOCALFS")
                                        );
            }

            catch (Exception e)
            { ; }

            /*
             * Reset the run-time specific information.
             */

            owner.curAttempt = 0L;
            // Clearing these fields lets one owner be run again: the run begins with attempt zero,
            // no stored error message, no connection, and zeroed offset and extraction counters.
            owner.errorReason = null;
            owner.connection = null;
            owner.connected = false;
            owner.offset = 0L;
            owner.extractionCurrent = 0L;
            owner.extractionMaximum = 0L;

            // iofg is cleared and the thread's interrupt status is reset together under iolk, so
            // an interrupt left from before this point is not seen by the interrupt checks that
            // follow.
            synchronized (owner.iolk)
            {
                owner.iofg = false;
                Thread.interrupted();
            }

            /*
             * Retrieve properties via object if necessary.
             */

            if  ((owner.verification == true) && (owner.verifier == null))
            {
                try
                {
                    SDMOnlineProperties onlineProperties;

                    // The online properties object supplies the verification base URL that is
                    // handed to the verifier below.
                    onlineProperties = new SDMOnlineProperties();
                    owner.setCurrentStatus(
                            owner.state,
                            DownloadObject.RUNTIME_GETTINGPROPERTIES,
                            DownloadObject.ERROR_SUCCESS
                                          );

                    try
                    {
                        owner.log.writeInfoEntry(
                                SDMRes.getMsg("LOGMSG_I_GETTINGPROPERTIES"),
                                owner.currentFile.getName()
                                                );
                    }

                    catch (Exception e)
                    { ; }

                    // iofg is raised under iolk before the verifier is created. If an interrupt is
                    // already pending, Thread.interrupted clears it and iofg is dropped, so the
                    // check below skips the lookup and leaves verifier null.
                    synchronized (owner.iolk)
                    {
                        owner.iofg = true;

                        if (Thread.interrupted() == true)
                        {
                            owner.iofg = false;
                        }
                    }

                    if (owner.iofg == true)
                    {
                        // The verifier is built from the startup file's name, the directory
                        // holding the current file and the base URL. Its file size and segment
                        // size then become the expected download length and the buffer size used
                        // further down.
                        owner.verifier = new DownloadVerifier(
                                owner.startupFile.getName(),
                                owner.currentFile.getParent(),
                                onlineProperties.getVerificationBaseURL()
                                                             );

                        owner.urlSize = owner.verifier.getFileSize();
                        owner.segSize = owner.verifier.getSegmentSize();
                    }

                    else
                    {
                        owner.verifier = null;
                    }

                    // The flag and any interrupt that arrived during the lookup are cleared again,
                    // so that interrupt does not carry into the download phase.
                    synchronized (owner.iolk)
                    {
                        owner.iofg = false;
                        Thread.interrupted();
                    }

                    // retryVerification records whether the lookup should be tried again. It is
                    // false only when a verifier was obtained, and true when the lookup was
                    // skipped because of an interrupt.
                    if (owner.verifier != null)
                    {
                        owner.retryVerification = false;
                    }

                    else
                    {
                        owner.retryVerification = true;
                    }
                }

                catch (Exception e)
                {
                    // On any failure the same flag and interrupt cleanup is done, then
                    // verification is switched off for this run. The download still proceeds, and
                    // retryVerification marks the lookup for another try.
                    synchronized (owner.iolk)
                    {
                        owner.iofg = false;
                        Thread.interrupted();
                    }

                    owner.verification = false;
                    owner.verifier = null;
                    owner.retryVerification = true;

                    try
                    {
                        owner.log.writeWarningEntry(
                                SDMRes.getMsg("LOGMSG_W_GETTINGPROPERTIES"),
                                owner.currentFile.getName()
                                                   );
                    }

                    catch (Exception e2)
                    { ; }
                }
            }

            /*
             * Retrieve properties from the existing verifier instead.
             */

            else if (owner.verification == true)
            {
                try
                {
                    // With a verifier kept from an earlier run, the sizes are read again without a
                    // new lookup; a failure here falls back to no verification in the same way as
                    // a failed lookup.
                    owner.urlSize = owner.verifier.getFileSize();
                    owner.segSize = owner.verifier.getSegmentSize();
                    owner.retryVerification = false;
                }

                catch (Exception e)
                {
                    owner.verification = false;
                    owner.verifier = null;
                    owner.retryVerification = true;

                    try
                    {
                        owner.log.writeWarningEntry(
                                SDMRes.getMsg("LOGMSG_W_GETTINGPROPERTIES"),
                                owner.currentFile.getName()
                                                   );
                    }

                    catch (Exception e2)
                    { ; }
                }
            }

            /*
             * Set verifier to non-verification.
             */

            else
            {
                // Without verification, urlSize and segSize are not touched here and keep whatever
                // values the owner already holds.
                owner.verifier = null;
            }

            /*
             * Attempt to modify the request.
             */

            synchronized (owner.lock)
            {
                /*
                 * Check for start request.
                 */

                if ((owner.request & DownloadObject.REQUEST_START) != 0)
                {
                    // START is tested before RESUME, so if both bits are set only START is
                    // consumed and the state becomes STATE_STARTED, while the RESUME bit stays set
                    // in request.
                    owner.request &= ~DownloadObject.REQUEST_START;

                    owner.setCurrentStatus(
                            DownloadObject.STATE_STARTED,
                            owner.runtime,
                            owner.error
                                          );

                    try
                    {
                        owner.log.writeInfoEntry(
                                SDMRes.getMsg("LOGMSG_I_STARTDOWNLOAD"),
                                owner.currentURL.getFile(),
                                SDMRes.getMsg("LOGMSG_L_LOCALFS")
                                                );
                    }

                    catch (Exception e)
                    { ; }
                }

                /*
                 * Check for resume request.
                 */

                else if (
                        (owner.request & DownloadObject.REQUEST_RESUME)
                        != 0
                        )
                {
                    // A resume request clears only its own bit and moves the state to
                    // STATE_RESUMED, keeping the current runtime and error values.
                    owner.request &= ~DownloadObject.REQUEST_RESUME;

                    owner.setCurrentStatus(
                            DownloadObject.STATE_RESUMED,
                            owner.runtime,
                            owner.error
                                          );

                    try
                    {
                        owner.log.writeInfoEntry(
                                SDMRes.getMsg("LOGMSG_I_RESUMEDOWNLOAD"),
                                owner.currentURL.getFile(),
                                SDMRes.getMsg("LOGMSG_L_LOCALFS")
                                                );
                    }

                    catch (Exception e)
                    { ; }
                }

                /*
                 * Otherwise stop the worker processor.
                 */

                else
                {
                    // With neither request pending, the worker ends here without downloading: the
                    // state is left as it was, runtime goes to RUNTIME_NONE, and the thread
                    // reference is cleared before returning.
                    owner.setCurrentStatus(
                            owner.state,
                            DownloadObject.RUNTIME_NONE,
                            owner.error
                                          );

                    try
                    {
                        owner.log.writeInfoEntry(
                                SDMRes.getMsg("LOGMSG_I_FINISHING"),
                                owner.currentURL.getFile(),
                                SDMRes.getMsg("LOGMSG_L_LOCALFS")
                                                );
                    }

                    catch (Exception e)
                    { ; }

                    owner.thread = null;
                    return;
                }
            }

            /*
             * Ensure enough buffer size exists.
             */

            try
            {
                // The buffer is kept between runs and reallocated only when it is missing or its
                // length differs from the segment size. segSize is a long cast to int, so a
                // segment size of 4096 gives a 4096-byte buffer.
                if (
                        (owner.buffer == null) ||
                        (owner.buffer.length != (int) owner.segSize)
                   )
                {
                    owner.setCurrentStatus(
                            owner.state,
                            DownloadObject.RUNTIME_GETTINGBUFFER,
                            DownloadObject.ERROR_SUCCESS
                                          );

                    try
                    {
                        owner.log.writeInfoEntry(
                                SDMRes.getMsg("LOGMSG_I_GETTINGBUFFER"),
                                String.valueOf(owner.segSize)
                                                );
                    }

                    catch (Exception e)
                    { ; }

                    owner.buffer = new byte [(int) owner.segSize];
                }
            }

            catch (Exception e)
            {
                // A failed allocation that throws an Exception, such as one with a negative size,
                // finishes the object with ERROR_MEMORY and stores the exception message as
                // errorReason. An OutOfMemoryError is not an Exception and goes to the fatal
                // handler instead.
                owner.errorReason = e.getMessage();

                owner.setCurrentStatus(
                        DownloadObject.STATE_FINISHED,
                        DownloadObject.RUNTIME_NONE,
                        DownloadObject.ERROR_MEMORY
                                      );

                try
                {
                    owner.log.writeErrorEntry(
                            SDMRes.getMsg("LOGMSG_E_GETTINGBUFFER"),
                            owner.errorReason
                                             );
                }

                catch (Exception e2)
                { ; }

                owner.thread = null;
                return;
            }

            /*
             * Initialize the file before connection.
             */

            owner.initFile();

            // initFile reports failure through owner.error, so that field is checked right after;
            // on any error the object is finished with it and the worker exits before connecting.
            if (owner.error != DownloadObject.ERROR_SUCCESS)
            {
                owner.setCurrentStatus(
                        DownloadObject.STATE_FINISHED,
                        DownloadObject.RUNTIME_NONE,
                        owner.error
                                      );

                owner.thread = null;
                return;
            }

            /*
             * Connect and print status if file is unfinished.
             */

            if (
                    (owner.urlSize <= 0) ||
                    (owner.urlSize != owner.fileSize)
               )
            {
                // A download is needed when the expected size is unknown or not positive, or when
                // the local length differs from it. For example, urlSize 1000 and fileSize 400
                // goes on to connect, while 1000 and 1000 goes to the completed branch.
                owner.setCurrentStatus(
                        owner.state,
                        DownloadObject.RUNTIME_CONNECTING,
                        DownloadObject.ERROR_SUCCESS
                                      );

                try
                {
                    owner.log.writeInfoEntry(
                            SDMRes.getMsg("LOGMSG_I_CONNECTING"),
                            "file",
                            "READ",
                            String.valueOf(owner.fileSize),
                            SDMRes.getMsg("LOGMSG_L_LOCALFS")
                                            + ":"
                                            + owner.currentURL.getFile()
                                            );
                }

                catch (Exception e)
                { ; }
            }

            /*
             * Download the file segment-by-segment.
             */

            if (
                    (owner.urlSize <= 0) ||
                    (owner.urlSize != owner.fileSize)
               )
            {
                /*
                 * Retry the connection with maximum retries.
                 */

                for (
                        owner.curAttempt = 0L;
                        owner.curAttempt < owner.maxRetries;
                        owner.curAttempt += 1L
                    )
                {
                    /*
                     * Attempt to modify the request.
                     */

                    synchronized (owner.lock)
                    {
                        /*
                         * Check for stop request.
                         */

                        if (
                                (owner.request &
                                        DownloadObject.REQUEST_STOP)
                                != 0
                                )
                        {
                            // Each attempt first checks for stop or pause requests under
                            // owner.lock. STOP is checked first, and only the bit that matched is
                            // cleared, so a pause set at the same time stays pending.
                            owner.request &=
                                    ~DownloadObject.REQUEST_STOP;

                            owner.setCurrentStatus(
                                    DownloadObject.STATE_STOPPED,
                                    DownloadObject.RUNTIME_STOPPING,
                                    owner.error
                                                  );

                            try
                            {
                                owner.log.writeInfoEntry(
                                        SDMRes.getMsg("LOGMSG_I_STOPDOWNLOAD"),
                                        owner.currentURL.getFile(),
                                        SDMRes.getMsg("LOGMSG_L_LOCALFS")
                                                        );
                            }

                            catch (Exception e)
                            { ; }
                        }

                        /*
                         * Check for pause request.
                         */

                        else if (
                                (owner.request &
                                        DownloadObject.REQUEST_PAUSE)
                                != 0
                                )
                        {
                            // A pause moves the state to STATE_PAUSED with RUNTIME_PAUSING; the
                            // exit itself happens in the state check right after the lock is
                            // released.
                            owner.request &=
                                    ~DownloadObject.REQUEST_PAUSE;

                            owner.setCurrentStatus(
                                    DownloadObject.STATE_PAUSED,
                                    DownloadObject.RUNTIME_PAUSING,
                                    owner.error
                                                  );

                            try
                            {
                                owner.log.writeInfoEntry(
                                        SDMRes.getMsg("LOGMSG_I_PAUSEDOWNLOAD"),
                                        owner.currentURL.getFile(),
                                        SDMRes.getMsg("LOGMSG_L_LOCALFS")
                                                        );
                            }

                            catch (Exception e)
                            { ; }
                        }
                    }

                    /*
                     * Check for stopped or paused state.
                     */

                    if (
                            (owner.state ==
                                    DownloadObject.STATE_STOPPED) ||
                            (owner.state ==
                                    DownloadObject.STATE_PAUSED)
                       )
                    {
                        /*
                         * Attempt to modify the request.
                         */

                        synchronized (owner.lock)
                        {
                            /*
                             * Check for delete request.
                             */

                            if (
                                    (owner.state ==
                                            DownloadObject.STATE_STOPPED)
                                    &&
                                    ((owner.request &
                                            DownloadObject.
                                                REQUEST_RMSTOP) != 0)
                                    )
                            {
                                // REQUEST_RMSTOP deletes the local file only when the state is
                                // STATE_STOPPED, never on a pause. A file that does not exist
                                // counts as removed; an existing file that delete refuses, or an
                                // exception while deleting, sets ERROR_FILEREMOVE.
                                try
                                {
                                    if (
                                            (owner.currentFile.exists())
                                            &&
                                            (owner.currentFile.delete()
                                                == false)
                                       )
                                    {
                                        owner.setCurrentStatus(
                                                owner.state,
                                                owner.runtime,
                                                DownloadObject.
                                                    ERROR_FILEREMOVE
                                                              );
                                    }
                                }

                                catch (Exception e)
                                {
                                    owner.setCurrentStatus(
                                            owner.state,
                                            owner.runtime,
                                            DownloadObject.ERROR_FILEREMOVE
                                                          );
                                }

                                if (
                                        owner.error ==
                                            DownloadObject.ERROR_FILEREMOVE
                                   )
                                {
                                    try
                                    {
                                        owner.log.writeErrorEntry(
                                                SDMRes.getMsg("LOGMSG_E_FILEREMOVE"),
                                                owner.currentFile.getPath()
                                                                 );
                                    }

                                    catch (Exception e2)
                                    { ; }
                                }

                                // fileSize is reset to zero even when the delete failed, so after
                                // a remove request the owner records no local bytes.
                                owner.fileSize = 0L;
                            }
                        }

                        /*
                         * Disconnect the file to finish the thread.
                         */

                        owner.disconnectFile();

                        // Both stop and pause end the worker here after disconnecting; the state
                        // keeps STATE_STOPPED or STATE_PAUSED and only runtime drops to
                        // RUNTIME_NONE.
                        owner.setCurrentStatus(
                                owner.state,
                                DownloadObject.RUNTIME_NONE,
                                owner.error
                                              );

                        owner.thread = null;
                        return;
                    }

                    /*
                     * Connect the file when not stopped nor paused.
                     */

                    else
                    {
                        // connectFile reports through owner.error. ERROR_URLCONTENT ends the loop
                        // at once without using further attempts, ERROR_SUCCESS goes on to
                        // download, and any other error logs a reconnect and moves to the next
                        // attempt.
                        owner.connectFile();
                    }

                    /*
                     * Decide progress by connection status.
                     */

                    if (owner.error == DownloadObject.ERROR_URLCONTENT)
                    {
                        /*
                         * Stop because of a content error.
                         */

                        break;
                    }

                    else if (
                            owner.error ==
                                DownloadObject.ERROR_SUCCESS
                            )
                    {
                        /*
                         * Download the URL when no error occurs.
                         */

                        owner.downloadFile();

                        // After downloadFile, the error decides the next step. A write error
                        // becomes a pause request, and connect, download and verify errors retry
                        // after a wait. Anything else, including success, falls out of the switch
                        // to the stop and pause check.
                        switch (owner.error)
                        {

                        case DownloadObject.ERROR_FILEWRITE:

                            /*
                             * Pause the download on write errors.
                             */

                            synchronized (owner.lock)
                            {
                                // Setting REQUEST_PAUSE does not stop at once. The check after the
                                // switch sees it, disconnects and gives the attempt back, and the
                                // next pass of the loop turns it into STATE_PAUSED and exits.
                                owner.request |=
                                        DownloadObject.REQUEST_PAUSE;
                            }

                            break;

                        case DownloadObject.ERROR_URLCONNECT:

                        case DownloadObject.ERROR_URLDOWNLOAD:

                        case DownloadObject.ERROR_URLVERIFY:

                            /*
                             * Suspend the thread just a bit.
                             */

                            owner.disconnectFile();

                            owner.setCurrentStatus(
                                    owner.state,
                                    DownloadObject.RUNTIME_RECONNECTING,
                                    owner.error
                                                  );

                            try
                            {
                                owner.log.writeInfoEntry(
                                        SDMRes.getMsg("LOGMSG_I_RECONNECTING"),
                                        "file",
                                        "READ",
                                        String.valueOf(owner.fileSize),
                                        SDMRes.getMsg("LOGMSG_L_LOCALFS")
                                                        + ":"
                                                        + owner.currentURL.getFile()
                                                        );
                            }

                            catch (Exception e)
                            { ; }

                            try
                            {
                                // The wait grows with the attempt number: attempt 0 waits nothing,
                                // attempt 1 waits one DEFAULT_RETRY_INTERVAL and attempt 3 waits
                                // three. An interrupt during the sleep is swallowed and the loop
                                // carries on.
                                Thread.sleep(
                                        owner.DEFAULT_RETRY_INTERVAL *
                                        owner.curAttempt
                                            );
                            }

                            catch (Exception e)
                            { ; }

                            // continue skips the stop and pause check below and goes straight to
                            // the next attempt, whose request check at the top of the loop still
                            // sees any pending stop or pause.
                            continue;

                        default:

                            break;
                        }

                        /*
                         * Check for stop and pause request.
                         */

                        synchronized (owner.lock)
                        {
                            // A stop or pause that arrived during the download is left set here
                            // rather than cleared, so the next pass of the loop handles it at its
                            // top and exits.
                            if (
                                    (
                                        (owner.request &
                                            DownloadObject.
                                                REQUEST_STOP)
                                        != 0
                                    )
                                    ||
                                    (
                                        (owner.request &
                                            DownloadObject.
                                                REQUEST_PAUSE)
                                        != 0
                                    )
                               )
                            {
                                owner.disconnectFile();

                                owner.setCurrentStatus(
                                        owner.state,
                                        DownloadObject.
                                            RUNTIME_RECONNECTING,
                                        owner.error
                                                      );

                                try
                                {
                                    owner.log.writeInfoEntry(
                                            SDMRes.getMsg("LOGMSG_I_RECONNECTING"),
                                            "file",
                                            "READ",
                                            String.valueOf(owner.fileSize),
                                            SDMRes.getMsg("LOGMSG_L_LOCALFS")
                                                + ":"
                                                + owner.currentURL.getFile()
                                                            );
                                }

                                catch (Exception e)
                                { ; }

                                // Decrementing before continue cancels the loop's increment, so
                                // being cut short by stop or pause does not use up one of the
                                // maxRetries attempts; curAttempt 2 goes to 1 and back to 2.
                                owner.curAttempt -= 1L;
                                continue;
                            }
                        }

                        // Reaching here means the download ended with no retry, stop or pause
                        // pending, so the connection is closed and the loop ends with owner.error
                        // holding the outcome.
                        owner.disconnectFile();
                        break;
                    }

                    else
                    {
                        // A connect error other than ERROR_URLCONTENT logs a reconnect and goes
                        // straight to the next attempt, with no wait and no disconnect. Once
                        // maxRetries attempts are used, the loop ends with that error still set.
                        owner.setCurrentStatus(
                                owner.state,
                                DownloadObject.RUNTIME_RECONNECTING,
                                owner.error
                                              );

                        try
                        {
                            owner.log.writeInfoEntry(
                                    SDMRes.getMsg("LOGMSG_I_RECONNECTING"),
                                    "file",
                                    "READ",
                                    String.valueOf(owner.fileSize),
                                    SDMRes.getMsg("LOGMSG_L_LOCALFS")
                                                    + ":"
                                                    + owner.currentURL.getFile()
                                                    );
                        }

                        catch (Exception e)
                        { ; }
                    }
                }
            }

            /*
             * Finished with correct length, skip the download.
             */

            else
            {
                // The local file already has the expected length, so no connection is made; the
                // object is marked RUNTIME_VERIFYING and the completion is logged.
                owner.setCurrentStatus(
                        owner.state,
                        DownloadObject.RUNTIME_VERIFYING,
                        DownloadObject.ERROR_SUCCESS
                                      );

                try
                {
                    owner.log.writeInfoEntry(
                            SDMRes.getMsg("LOGMSG_I_COMPLETED"),
                            owner.currentFile.getPath()
                                            );
                }

                catch (Exception e)
                { ; }

                /*
                 * Check non-archive type.
                 */

                try
                {
                    String fileName = null;

                    fileName = new String(owner.currentFile.getName());

                    // Only a name ending in .zip in any letter case keeps the extract and
                    // remove-archive requests; for example data.ZIP keeps both bits while data.tar
                    // loses both.
                    if  (
                            fileName.
                                toLowerCase().
                                    endsWith(".zip")
                                    == false
                        )
                    {
                        /*
                         * Remove archive request because not archive.
                         */

                        synchronized (owner.lock)
                        {
                            owner.request &=
                                    ~(
                                        DownloadObject.REQUEST_UNZIP |
                                        DownloadObject.REQUEST_RMZIP
                                     );
                        }
                    }
                }

                catch (Exception e)
                {
                    /*
                     * Remove archive request because processing error.
                     */

                    synchronized (owner.lock)
                    {
                        // If the name check itself throws, the archive requests are dropped as
                        // well, so on this path extraction is not tried on a file whose name could
                        // not be checked.
                        owner.request &=
                                ~(
                                    DownloadObject.REQUEST_UNZIP |
                                    DownloadObject.REQUEST_RMZIP
                                 );
                    }
                }
            }

            /*
             * Remove the property file if no error.
             */

            if (owner.error == DownloadObject.ERROR_SUCCESS)
            {
                /*
                 * Remove the property file before archive.
                 */

                if (
                        (owner.verification == true) &&
                        (owner.verifier != null)
                   )
                {
                    try
                    {
                        // The verification property file is deleted before extraction and the
                        // verifier dropped, so a later run starts a fresh property lookup. A
                        // failure here is ignored and leaves the verifier set.
                        owner.verifier.delPropFile();
                        owner.verifier = null;
                    }

                    catch (Exception e)
                    { ; }
                }

                /*
                 * Extract the ZIP archives.
                 */

                owner.extractZipArchive();

                // extractZipArchive also reports through owner.error. A failure is logged as not
                // extracted only when UNZIP was requested, and the nonzero error also blocks the
                // archive removal further down.
                synchronized (owner.lock)
                {
                    /*
                     * Check for extraction error.
                     */

                    if  (
                            (owner.error != DownloadObject.ERROR_SUCCESS) &&
                            ((owner.request & DownloadObject.REQUEST_UNZIP) != 0)
                        )
                    {
                        try
                        {
                            owner.log.writeInfoEntry(
                                    SDMRes.getMsg("LOGMSG_I_NOTEXTRACTED"),
                                    SDMRes.getMsg("LOGMSG_L_LOCALFS")
                                        + ":"
                                        + owner.currentURL.getFile(),
                                    owner.currentFile.getName()
                                                    );
                        }

                        catch (Exception e)
                        { ; }
                    }
                }
            }

            /*
             * Remove an empty download file when an error occurs.
             */

            else
            {
                try
                {
                    // When the download or an earlier step ended in error, the failure is logged
                    // against the source path and the local file name.
                    owner.log.writeErrorEntry(
                            SDMRes.getMsg("LOGMSG_E_DOWNLOADING"),
                                SDMRes.getMsg("LOGMSG_L_LOCALFS")
                                    + ":"
                                    + owner.currentURL.getFile(),
                                    owner.currentFile.getName()
                                            );
                }

                catch (Exception e)
                { ; }

                try
                {
                    // Only a file that exists and has length zero is deleted, so a partly
                    // downloaded file is kept. The length is read through a RandomAccessFile that
                    // is closed before the delete.
                    if (owner.currentFile.exists())
                    {
                        long raf;

                        RandomAccessFile rafObject = null;

                        raf = (rafObject = new RandomAccessFile(
                                owner.currentFile,
                                "rw"
                                                          )).length();
                        rafObject.close();
                        if (raf == 0)
                        {
                            owner.currentFile.delete();
                        }
                    }
                }

                catch (Exception e)
                { ; }
            }

            /*
             * Attempt to modify the request.
             */

            synchronized (owner.lock)
            {
                /*
                 * Check whether to remove the archive file.
                 */

                if  (
                        (owner.error == DownloadObject.ERROR_SUCCESS)
                        &&
                        ((owner.request & DownloadObject.REQUEST_RMZIP) != 0)
                    )
                {
                    // The archive is removed only when owner.error is still success, so any
                    // extraction error keeps it. Runtime is shown as RUNTIME_EXTRACTING during the
                    // removal.
                    owner.setCurrentStatus(
                            owner.state,
                            DownloadObject.RUNTIME_EXTRACTING,
                            DownloadObject.ERROR_SUCCESS
                                          );

                    try
                    {
                        if  (
                                (owner.currentFile.exists())
                                &&
                                (owner.currentFile.delete() == false)
                            )
                        {
                            // A refused or throwing delete sets ERROR_ARCREMOVE, which is logged
                            // as a warning and carried into the final status.
                            owner.setCurrentStatus(
                                    owner.state,
                                    owner.runtime,
                                    DownloadObject.ERROR_ARCREMOVE
                                                  );
                        }
                    }

                    catch (Exception e)
                    {
                        owner.setCurrentStatus(
                                owner.state,
                                owner.runtime,
                                DownloadObject.ERROR_ARCREMOVE
                                              );
                    }

                    if (
                            owner.error ==
                                DownloadObject.ERROR_ARCREMOVE
                       )
                    {
                        try
                        {
                            owner.log.writeWarningEntry(
                                    SDMRes.getMsg("LOGMSG_W_ARCREMOVE"),
                                    owner.currentFile.getPath()
                                                       );
                        }

                        catch (Exception e2)
                        { ; }
                    }
                }
            }

            /*
             * Broadcast the finished thread event.
             */

            owner.setCurrentStatus(
                    DownloadObject.STATE_FINISHED,
                    DownloadObject.RUNTIME_NONE,
                    owner.error
                                  );

            // The final status set just above is STATE_FINISHED with whatever error the earlier
            // phases left, so a run that used up its retries still finishes, reporting its last
            // connect or download error.
            owner.thread = null;
            return;
        }

        /*
         * Catch unknown errors.
         */

        catch (Throwable e)
        {
            try
            {
                // The Throwable's message is kept as errorReason before logging, and the object is
                // then finished with ERROR_FATAL whatever state it was in.
                owner.errorReason = e.getMessage();

                owner.log.writeErrorEntry(
                        SDMRes.getMsg("LOGMSG_E_FATAL"),
                        owner.errorReason
                                         );
            }

            catch (Exception e2)
            { ; }

            /*
             * Broadcast the finished thread event.
             */

            owner.setCurrentStatus(
                    DownloadObject.STATE_FINISHED,
                    DownloadObject.RUNTIME_NONE,
                    DownloadObject.ERROR_FATAL
                                  );

            // The thread reference is cleared on this path too, as on every other exit from run.
            owner.thread = null;
            return;
        }
    }
}
