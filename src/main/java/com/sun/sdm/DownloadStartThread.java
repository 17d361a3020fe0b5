package com.sun.sdm;

import java.io.RandomAccessFile;
import java.net.URLConnection;

/**
 * This class represents download start thread.
 */

class DownloadStartThread
    extends Thread
{
  /** Parent download object */
  private final DownloadObject download;

  /**
   * Download start thread constructor.
   *
   * @param download parent download object
   */

  DownloadStartThread (DownloadObject download)
  {
    this.download = download;
  }

  /**
   * Download start thread runnable method.
   */

  public void run ()
  {
    // Download loop

    try
    {
      // Set starting runtime status

      download.setCurrentStatus(download.state, DownloadObject.RUNTIME_STARTINGUP, DownloadObject.ERROR_SUCCESS);

      // Write info entry

      try
      {
	// Logging failures are swallowed here and throughout, so a broken log never stops or changes a
	// download.
	download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_STARTINGUP"), download.currentURL.getFile(), SDMRes.getMsg("LOGMSG_L_LOCALFS"));
      }
      catch (Exception exception)
      {
      }

      // Initialize working variables

      download.curAttempt = 0;
      // Per-run fields are cleared so a restart after pause or stop does not inherit the previous
      // attempt counter, error text, connection or extraction progress.
      download.errorReason = null;

      download.connection = null;
      download.connected = false;

      download.offset = 0;
      download.extractionCurrent = 0;
      download.extractionMaximum = 0;

      // Reset current thread interrupt flag

      synchronized (download.iolk)
      {
	// interrupted() is static and clears the flag of the running thread, which is this one. A
	// stale interrupt would otherwise cancel the verifier fetch below.
	download.iofg = false;
	interrupted();
      }

      // Reset verifier if a newer verifier exists

      if ((download.verifier != null) && (download.verifier.newVerifierExists(download.startupFile.getName(), download.currentFile.getParent(), new SDMOnlineProperties().getVerificationBaseURL())))
      {
	// Dropping the verifier sends control into the next branch, which fetches a fresh one when
	// verification is on.
	download.verifier = null;
      }

      // Get download properties if verification is enabled and verifier does not exist
      // Check properties and initialize verifier object if verification is successful

      if ((download.verification) && (download.verifier == null))
      {
	try
	{
	  // Create online properties object

	  SDMOnlineProperties onlineProperties = new SDMOnlineProperties();

	  // Set runtime status

	  download.setCurrentStatus(download.state, DownloadObject.RUNTIME_GETTINGPROPERTIES, DownloadObject.ERROR_SUCCESS);

	  // Write info entry

	  try
	  {
	    download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_GETTINGPROPERTIES"), download.currentFile.getName());
	  }
	  catch (Exception exception)
	  {
	  }

	  // Download properties if downloading is allowed

	  synchronized (download.iolk)
	  {
	    // Allow download verifier object file downloading and check interrupt flag

	    download.iofg = true;
	    // Setting iofg and consuming a pending interrupt happen while iolk is held once, so an
	    // interrupt already pending cancels the fetch before it begins.
	    if (interrupted())
	    {
	      download.iofg = false;
	    }
	  }
	  // iofg is read outside the lock. It is false here only when the interrupt check above
	  // cleared it.
	  if (download.iofg)
	  {
	    download.verifier = new DownloadVerifier(download.startupFile.getName(), download.currentFile.getParent(), onlineProperties.getVerificationBaseURL());

	    // Take file size and segment size from verifier

	    download.urlSize = download.verifier.getFileSize();
	    // segSize sets the buffer length allocated later, so the verifier's segment size replaces
	    // the default 262144.
	    download.segSize = download.verifier.getSegmentSize();
	  }
	  else
	  {
	    download.verifier = null;
	  }

	  synchronized (download.iolk)
	  {
	    // Disallow download verifier object file downloading

	    download.iofg = false;
	    // Clearing iofg under iolk and consuming any interrupt that arrived during the fetch keeps
	    // that interrupt from cutting short a later sleep or stream operation.
	    interrupted();
	  }

	  // A null verifier here means the fetch was skipped because of an interrupt.
	  // retryVerification records that verification is still owed.
	  if (download.verifier != null)
	  {
	    // Reset retry verification flag

	    download.retryVerification = false;
	  }
	  else
	  {
	    // Set retry verification flag

	    download.retryVerification = true;
	  }
	}
	catch (Exception exception)
	{
	  synchronized (download.iolk)
	  {
	    // Disallow download verifier object file downloading

	    download.iofg = false;
	    interrupted();
	  }

	  // Any failure turns verification off for the rest of this run, and the download continues
	  // unverified.
	  download.verification = false;
	  download.verifier = null;

	  // Set retry verification flag

	  download.retryVerification = true;

	  // Write warning entry

	  try
	  {
	    download.log.writeWarningEntry(SDMRes.getMsg("LOGMSG_W_GETTINGPROPERTIES"), download.currentFile.getName());
	  }
	  catch (Exception exception2)
	  {
	  }
	}
      }
      else if (download.verification)
      {
	try
	{
	  // Set download object size and segment size with values from verifier object

	  download.urlSize = download.verifier.getFileSize();
	  download.segSize = download.verifier.getSegmentSize();

	  // Reset retry verification flag

	  download.retryVerification = false;
	}
	catch (Exception exception)
	{
	  download.verification = false;
	  download.verifier = null;

	  // Set retry verification flag

	  download.retryVerification = true;

	  // Write warning entry

	  try
	  {
	    download.log.writeWarningEntry(SDMRes.getMsg("LOGMSG_W_GETTINGPROPERTIES"), download.currentFile.getName());
	  }
	  catch (Exception exception2)
	  {
	  }
	}
      }
      else
      {
	// With verification off, any cached verifier is discarded so no stale sizes are used.
	download.verifier = null;
      }

      // Protect all request manipulations

      synchronized (download.lock)
      {
	// Process thread request flags

	if ((download.request & DownloadObject.REQUEST_START) != 0)
	{
	  // Reset start flag

	  download.request = download.request & (~ DownloadObject.REQUEST_START);

	  // Initialize invoking status

	  download.setCurrentStatus(DownloadObject.STATE_STARTED, download.runtime, download.error);

	  // Write info entry

	  try
	  {
	    // START is tested before RESUME. If both are set, only START is cleared and RESUME stays
	    // pending.
	    download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_STARTDOWNLOAD"), download.currentURL.getFile(), SDMRes.getMsg("LOGMSG_L_LOCALFS"));
	  }
	  catch (Exception exception)
	  {
	  }
	}
	else if ((download.request & DownloadObject.REQUEST_RESUME) != 0)
	{
	  // Reset resume flag

	  download.request = download.request & (~ DownloadObject.REQUEST_RESUME);

	  // Initialize invoking status

	  download.setCurrentStatus(DownloadObject.STATE_RESUMED, download.runtime, download.error);

	  // Write info entry

	  try
	  {
	    download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_RESUMEDOWNLOAD"), download.currentURL.getFile(), SDMRes.getMsg("LOGMSG_L_LOCALFS"));
	  }
	  catch (Exception exception)
	  {
	  }
	}
	else
	{
	  // Set finishing runtime status

	  download.setCurrentStatus(download.state, DownloadObject.RUNTIME_NONE, download.error);

	  // Write info entry

	  try
	  {
	    download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_FINISHING"), download.currentURL.getFile(), SDMRes.getMsg("LOGMSG_L_LOCALFS"));
	  }
	  catch (Exception exception)
	  {
	  }

	  // Reset thread and return

	  download.thread = null;
	  // Without a start or resume request the thread ends before any buffer, file or connection
	  // work.
	  return;
	}
      }

      // The cast to int truncates segment sizes above Integer.MAX_VALUE. A negative length throws
      // and is reported as ERROR_MEMORY. OutOfMemoryError is not an Exception, so it reaches the
      // outer Throwable handler as ERROR_FATAL. A buffer whose length already equals segSize is
      // reused.
      try
      {
	// Allocate a buffer only if no buffer exists or buffer size is not actual

	if ((download.buffer == null) || (download.buffer.length != (int)download.segSize))
	{
	  // Set buffer allocating runtime status

	  download.setCurrentStatus(download.state, DownloadObject.RUNTIME_GETTINGBUFFER, DownloadObject.ERROR_SUCCESS);

	  // Write info entry

	  try
	  {
	    download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_GETTINGBUFFER"), String.valueOf(download.segSize));
	  }
	  catch (Exception exception)
	  {
	  }

	  // Allocate download object buffer with segment size

	  download.buffer = new byte [(int)download.segSize];
	}
      }
      catch (Exception exception)
      {
	// Remember exception message

	download.errorReason = exception.getMessage();

	// Initialize invoking status and reason

	download.setCurrentStatus(DownloadObject.STATE_FINISHED, DownloadObject.RUNTIME_NONE, DownloadObject.ERROR_MEMORY);

	// Write error entry

	try
	{
	  download.log.writeErrorEntry(SDMRes.getMsg("LOGMSG_E_GETTINGBUFFER"), download.errorReason);
	}
	catch (Exception exception2)
	{
	}

	// Reset thread and return

	download.thread = null;
	return;
      }

      // Initialize download file name and size

      download.initFile();
      // initFile reports failure only through error, which must be checked before connecting.
      if (download.error != DownloadObject.ERROR_SUCCESS)
      {
	// Initialize invoking status and reason

	download.setCurrentStatus(DownloadObject.STATE_FINISHED, DownloadObject.RUNTIME_NONE, download.error);

	// Reset thread and return

	download.thread = null;
	return;
      }

      // Set connecting runtime status if download size differs from verifier size

      if ((download.urlSize > 0) && (download.urlSize == download.fileSize))
      {
	// Skip

      }
      else
      {
	// Set connecting runtime status

	download.setCurrentStatus(download.state, DownloadObject.RUNTIME_CONNECTING, DownloadObject.ERROR_SUCCESS);

	// Write info entry

	try
	{
	  // A file already as long as a positive urlSize counts as complete. A size of zero or below
	  // always forces a connection.
	  download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_CONNECTING"), "file", "READ", String.valueOf(download.fileSize), SDMRes.getMsg("LOGMSG_L_LOCALFS") + ":" + download.currentURL.getFile());
	}
	catch (Exception exception)
	{
	}
      }

      // Download file if download size differs from verifier size

      if ((download.urlSize <= 0) || (download.urlSize != download.fileSize))
      {
	// Attempts run from 0 to maxRetries - 1, ten by default. When they run out, the last error
	// stays set and drives the failure path below.
	for (download.curAttempt = 0; download.curAttempt < download.maxRetries; download.curAttempt++)
	{
	  // Protect all request manipulations

	  synchronized (download.lock)
	  {
	    // Process thread request flags

	    if ((download.request & DownloadObject.REQUEST_STOP) != 0)
	    {
	      // Reset stop flag

	      download.request = download.request & (~ DownloadObject.REQUEST_STOP);

	      // Initialize stopping status

	      download.setCurrentStatus(DownloadObject.STATE_STOPPED, DownloadObject.RUNTIME_STOPPING, download.error);

	      // Write info entry

	      try
	      {
		// STOP is tested before PAUSE. When both are set, only STOP is cleared and PAUSE stays
		// pending.
		download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_STOPDOWNLOAD"), download.currentURL.getFile(), SDMRes.getMsg("LOGMSG_L_LOCALFS"));
	      }
	      catch (Exception exception)
	      {
	      }
	    }
	    else if ((download.request & DownloadObject.REQUEST_PAUSE) != 0)
	    {
	      // Reset pause flag

	      download.request = download.request & (~ DownloadObject.REQUEST_PAUSE);

	      // Initialize pausing status

	      download.setCurrentStatus(DownloadObject.STATE_PAUSED, DownloadObject.RUNTIME_PAUSING, download.error);

	      // Write info entry

	      try
	      {
		download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_PAUSEDOWNLOAD"), download.currentURL.getFile(), SDMRes.getMsg("LOGMSG_L_LOCALFS"));
	      }
	      catch (Exception exception)
	      {
	      }
	    }
	  }

	  // Prevent working with streams if post action is stopping or pausing

	  if ((download.state == DownloadObject.STATE_STOPPED) || (download.state == DownloadObject.STATE_PAUSED))
	  {
	    // Protect file remove manipulations

	    synchronized (download.lock)
	    {
	      // Check post action

	      if ((download.state == DownloadObject.STATE_STOPPED) && ((download.request & DownloadObject.REQUEST_RMSTOP) != 0))
	      {
		// The partial file is removed only on stop with REQUEST_RMSTOP. fileSize is then reset to
		// 0 so a later resume starts from the beginning.
		try
		{
		  // Set stopping reason if file exist and can not be deleted

		  if ((download.currentFile.exists()) && (!download.currentFile.delete()))
		  {
		    download.setCurrentStatus(download.state, download.runtime, DownloadObject.ERROR_FILEREMOVE);
		  }
		}
		catch (Exception exception)
		{
		  // Set stopping reason if file exists and can not be deleted

		  download.setCurrentStatus(download.state, download.runtime, DownloadObject.ERROR_FILEREMOVE);
		}
                
		// Write file remove error if file was not removed

		if (download.error == DownloadObject.ERROR_FILEREMOVE)
		{
		  try
		  {
		    download.log.writeErrorEntry(SDMRes.getMsg("LOGMSG_E_FILEREMOVE"), download.currentFile.getPath());
		  }
		  catch (Exception exception)
		  {
		  }
		}

	        // Reset download object file size
        
	        download.fileSize = 0;
	      }
	    }

	    // Disconnect from input stream

	    download.disconnectFile();

	    // Set finishing status and reason

	    download.setCurrentStatus(download.state, DownloadObject.RUNTIME_NONE, download.error);

	    // Reset thread and return

	    download.thread = null;
	    // Stop and pause return before the completion steps, so no verifier cleanup, extraction or
	    // archive removal happens.
	    return;
	  }

	  // Connect to input stream

	  download.connectFile();

	  // Break download if url content type is not supported

	  if (download.error == DownloadObject.ERROR_URLCONTENT)
	  {
	    // An unsupported content type is not retried; the loop ends with that error set.
	    break;
	  }

	  // Download file if connection was established

	  if (download.error == DownloadObject.ERROR_SUCCESS)
	  {
	    // Download file

	    download.downloadFile();

	    // Check download error status

	    switch (download.error)
	    {
	      // The break leaves only the switch. The pause bit set here is seen by the request check
	      // below, which returns to the loop top without using an attempt. That pass enters the
	      // paused state, which getCurrentStatus reports as 214.
	      case DownloadObject.ERROR_FILEWRITE:
	      {
		// Protect download request manipulations

		synchronized (download.lock)
		{
		  // Set pausing flag to break current download thread

		  download.request |= DownloadObject.REQUEST_PAUSE;
		}
		break;
	      }

	      // Network and verification failures back off linearly. sleep is static and pauses this
	      // thread for 1000 * curAttempt ms, so attempt 0 retries at once and attempt 3 waits 3 s.
	      // An interrupted sleep retries early.
	      case DownloadObject.ERROR_URLCONNECT:
	      case DownloadObject.ERROR_URLDOWNLOAD:
	      case DownloadObject.ERROR_URLVERIFY:
	      {
		// Disconnect from input stream

		download.disconnectFile();

		// Set reconnecting runtime status

		download.setCurrentStatus(download.state, DownloadObject.RUNTIME_RECONNECTING, download.error);

		// Write info entry

		try
		{
		  download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_RECONNECTING"), "file", "READ", String.valueOf(download.fileSize), SDMRes.getMsg("LOGMSG_L_LOCALFS") + ":" + download.currentURL.getFile());
		}
		catch (Exception exception)
		{
		}

		// Sleep for as many seconds as the current attempt number

		try
		{
		  download.thread.sleep(1000 * download.curAttempt);
		}
		catch (Exception exception)
		{
		}

		// Retry cycle

		continue;
	      }

	      default:
	      {
		// Any other error, including success, falls through to the request check and then leaves
		// the loop.
		break;
	      }
	    }

	    // Check download request flag

	    synchronized (download.lock)
	    {
	      // Reconnect and continue downloading if request flag contains pause or stop

	      if (((download.request & DownloadObject.REQUEST_STOP) != 0) || ((download.request & DownloadObject.REQUEST_PAUSE) != 0))
	      {
		// Disconnect from input stream

		download.disconnectFile();

		// Set reconnecting runtime status

		download.setCurrentStatus(download.state, DownloadObject.RUNTIME_RECONNECTING, download.error);

		// Write info entry

		try
		{
		  download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_RECONNECTING"), "file", "READ", String.valueOf(download.fileSize), SDMRes.getMsg("LOGMSG_L_LOCALFS") + ":" + download.currentURL.getFile());
		}
		catch (Exception exception)
		{
		}

		// Keep attempt counter unchanged and retry

		download.curAttempt--;
		// The decrement cancels the loop increment. A stop or pause request that arrives during a
		// transfer therefore costs no attempt and is handled at the loop top.
		continue;
	      }
	    }

	    // Disconnect from input stream

	    download.disconnectFile();
	  }
	  else
	  {
	    // Set reconnecting runtime status

	    download.setCurrentStatus(download.state, DownloadObject.RUNTIME_RECONNECTING, download.error);

	    // Write info entry

	    try
	    {
	      // A failed connection is retried at once, without the delay used after transfer errors,
	      // and it uses up an attempt.
	      download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_RECONNECTING"), "file", "READ", String.valueOf(download.fileSize), SDMRes.getMsg("LOGMSG_L_LOCALFS") + ":" + download.currentURL.getFile());
	    }
	    catch (Exception exception)
	    {
	    }

	    // Retry cycle

	    continue;
	  }

	  // Break retry cycle

	  break;
	}
      }
      else
      {
        // File is already fully downloaded, set verifying runtime status

        download.setCurrentStatus(download.state, DownloadObject.RUNTIME_VERIFYING, DownloadObject.ERROR_SUCCESS);

        // Write info entry

        try
        {
	  // A complete file skips the network entirely.
	  download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_COMPLETED"), download.currentFile.getPath());
        }
        catch (Exception exception)
        {
        }

	try
	{
          // Reset archive flags if file is not a ZIP-archive

	  String archive = null;
          // The extension test ignores case, so "A.ZIP" counts as an archive. Any other name
          // clears the unzip and removal bits, and the status later reads 401 rather than 402.
          if (!new String(download.currentFile.getName()).toLowerCase().endsWith(".zip"))
	  {
	    // Protect all request manipulations

	    synchronized (download.lock)
	    {
              download.request = download.request & (~ DownloadObject.REQUEST_UNZIP);
              download.request = download.request & (~ DownloadObject.REQUEST_RMZIP);
	    }
	  }
        }
        catch (Exception exception)
        {
	  // Reset archive flags on failure

	  synchronized (download.lock)
	  {
            download.request = download.request & (~ DownloadObject.REQUEST_UNZIP);
            download.request = download.request & (~ DownloadObject.REQUEST_RMZIP);
	  }
        }
      }

      // The verifier properties file is deleted only after a successful run; every failure path
      // keeps it.
      if (download.error == DownloadObject.ERROR_SUCCESS)
      {
	// Remove verifier file if all download procedure successfully finished

        if ((download.verification) && (download.verifier != null))
        {
          try
          {
	    // Remove verifier file

	    download.verifier.delPropFile();

            // Reset verifier object

            download.verifier = null;
          }
          catch (Exception exception)
          {
            // Skip
          }
        }

	// Extract ZIP-archive if no download error occured

	download.extractZipArchive();

	// Protect request manipulations

	synchronized (download.lock)
	{
	  // Write info entry if extraction was not performed

	  if ((download.error != DownloadObject.ERROR_SUCCESS) && ((download.request & DownloadObject.REQUEST_UNZIP) != 0))
	  {
	    // The not-extracted entry is written only when extraction was requested and error is no
	    // longer success.
	    try
	    {
	      download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_NOTEXTRACTED"), SDMRes.getMsg("LOGMSG_L_LOCALFS") + ":" + download.currentURL.getFile(), download.currentFile.getName());
	    }
	    catch (Exception exception)
	    {
	    }
	  }
	}
      }
      else
      {
	// Write error entry if download was not successful

	try
	{
	  download.log.writeErrorEntry(SDMRes.getMsg("LOGMSG_E_DOWNLOADING"), SDMRes.getMsg("LOGMSG_L_LOCALFS") + ":" + download.currentURL.getFile(), download.currentFile.getName());
	}
	catch (Exception exception)
	{
	}

	// Remove file if it is empty on error

	try
	{
	  // Only a zero-length file is removed on failure. Partial data stays on disk for a later
	  // resume.
	  if (download.currentFile.exists())
	  {
	    RandomAccessFile out = null;

	    out = new RandomAccessFile(download.currentFile, "rw");
	    long length = out.length();

            // Close file before removal

	    out.close();
	    if (length == 0)
	    {
	      download.currentFile.delete();
	    }
	  }
	}
	catch (Exception exception)
	{
	  // Skip
	}
      }

      // Protect file remove manipulations

      synchronized (download.lock)
      {
	// Delete ZIP-file if no any download error occurred and file must be removed

	if ((download.error == DownloadObject.ERROR_SUCCESS) && ((download.request & DownloadObject.REQUEST_RMZIP) != 0))
	{
	  // Reset current status and reason

	  download.setCurrentStatus(download.state, DownloadObject.RUNTIME_EXTRACTING, DownloadObject.ERROR_SUCCESS);

	  // The archive is removed only when download and extraction both succeeded, so a failed
	  // extraction leaves it in place.
	  try
	  {
	    // Set remove archive reason if file exists and can not be deleted

	    if ((download.currentFile.exists()) && (!download.currentFile.delete()))
	    {
	      download.setCurrentStatus(download.state, download.runtime, DownloadObject.ERROR_ARCREMOVE);
	    }
	  }
	  catch (Exception exception)
	  {
	    // Set remove archive reason if file can not be deleted

	    download.setCurrentStatus(download.state, download.runtime, DownloadObject.ERROR_ARCREMOVE);
	  }

	  // Write warning entry to error log if error occurred

	  if (download.error == DownloadObject.ERROR_ARCREMOVE)
	  {
	    try
	    {
	      download.log.writeWarningEntry(SDMRes.getMsg("LOGMSG_W_ARCREMOVE"), download.currentFile.getPath());
	    }
	    catch (Exception exception)
	    {
	    }
	  }
	}
      }

      // Initialize completion reason

      if (download.error == DownloadObject.ERROR_SUCCESS)
      {
	// Set download success status

	download.setCurrentStatus(DownloadObject.STATE_FINISHED, DownloadObject.RUNTIME_NONE, DownloadObject.ERROR_SUCCESS);
      }
      else
      {
	// Set download failure status

	download.setCurrentStatus(DownloadObject.STATE_FINISHED, DownloadObject.RUNTIME_NONE, download.error);
      }

      // Reset current thread object

      download.thread = null;
    }
    catch (Throwable error)
    {
      // Any Throwable, including errors such as OutOfMemoryError, ends the run as ERROR_FATAL. As
      // on every other exit path, the thread field is cleared here too.
      try
      {
	// Remember exception message

	download.errorReason = error.getMessage();

	// Write fatal error message

	download.log.writeErrorEntry(SDMRes.getMsg("LOGMSG_E_FATAL"), download.errorReason);
      }
      catch (Exception exception)
      {
      }

      // Set finishing status and reason

      download.setCurrentStatus(DownloadObject.STATE_FINISHED, DownloadObject.RUNTIME_NONE, DownloadObject.ERROR_FATAL);

      // Reset current thread object

      download.thread = null;

      // Return

      return;
    }

    // Return

    return;
  }
}
