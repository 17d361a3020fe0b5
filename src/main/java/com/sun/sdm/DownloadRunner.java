/*
 * Runs one download cycle for a shared DownloadObject, keeping all state in that object's fields.
 * It resets the progress fields, may load verification data that sets urlSize and segSize, and
 * turns a pending start or resume request into a state. It then sizes the buffer, calls initFile,
 * and loops through connectHttp and downloadHttp up to maxRetries times, checking stop and pause
 * requests on each pass. After a successful download it removes the verification properties file,
 * calls extractZipArchive and may delete the archive; after a failure it deletes an empty leftover
 * file. Request bits are read and cleared under downloadObject.lock, iofg is changed under iolk,
 * and every exit from run sets downloadObject.thread to null.
 */
package com.sun.sdm;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URLConnection;

/**
 * Worker thread of a DownloadObject.
 * It downloads the current file of the DownloadObject from the remote
 * HTTP server and extracts it afterwards.
 * <p> 
 * It calls the methods in DownloadObject to do the work. If an error
 * occurs while connecting or downloading, it retries up to maxRetries times.
 *
 * @see DownloadObject
 */


class DownloadRunner extends Thread {

    /**
     * The single shared object that this thread reads its inputs from and writes its status,
     * errors and progress into.
     */
    private final DownloadObject downloadObject;

    /**
     * The thread does nothing until started; run takes all its inputs from obj at that point.
     */
    DownloadRunner(DownloadObject obj) {
	downloadObject = obj;
    }

    /**
     * Main downloader thread.
     *
     */

    public void run() {
	// The outer try catches Throwable, so any failure not handled below still ends in
	// STATE_FINISHED with ERROR_FATAL instead of leaving the status unchanged.
	try {
	    // reset all progress values
	    File downloadFile = downloadObject.currentFile;
	    // The state is kept and only the runtime phase changes, so a paused or stopped download
	    // keeps its state while it starts up.
	    downloadObject.setCurrentStatus(downloadObject.state, DownloadObject.RUNTIME_STARTINGUP, DownloadObject.ERROR_SUCCESS);
	    try {
		downloadObject.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_STARTINGUP"),
					      downloadObject.currentFile.getName(),
					      downloadObject.currentURL.getHost());
	    } catch (Exception sw) {} // ignore any log file exception
	    // These counters and the connection fields are cleared so nothing from an earlier run of
	    // this object shows in the new status.
	    downloadObject.curAttempt = 0;
	    downloadObject.errorReason = null;
	    downloadObject.connection = null;
	    downloadObject.connected = false;
	    downloadObject.offset = 0;
	    downloadObject.extractionCurrent = 0;
	    downloadObject.extractionMaximum = 0;

	    // get verification file properties object, if necesssary
	    synchronized (downloadObject.iolk) {
		// interrupted() tests and clears this thread's interrupt flag, so an interrupt left over
		// from an earlier phase cannot cancel the verification fetch below.
		downloadObject.iofg = false;
		interrupted();
	    }
	    boolean newVerifierExists = false;
	    // An existing verifier is dropped when newVerifierExists reports true, which sends control
	    // into the branch at 63 to build a fresh one.
	    if (downloadObject.verifier != null)
		newVerifierExists = downloadObject.verifier.newVerifierExists(downloadObject.startupFile.getName(),
									      downloadObject.currentFile.getParent(),
									      (new SDMOnlineProperties()).getVerificationBaseURL());
	    if (newVerifierExists)
		downloadObject.verifier = null;
	    // Three cases follow: verification wanted but no verifier (fetch one), verification wanted
	    // with a verifier (reuse it), or no verification (drop any verifier).
	    if (downloadObject.verification && (downloadObject.verifier == null)) {
		// file is new and has not been verified yet
		try {
		    SDMOnlineProperties onlineProperties = new SDMOnlineProperties();
		    downloadObject.setCurrentStatus(downloadObject.state, DownloadObject.RUNTIME_GETTINGPROPERTIES, DownloadObject.ERROR_SUCCESS);
		    try {
			downloadObject.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_GETTINGPROPERTIES"),
						      downloadObject.currentFile.getName());
		    } catch (Exception sw) {} // ignore any log file exception
		    // iofg is set to true only when no interrupt is pending; checking and setting both
		    // happen under iolk, so the flag and the interrupt state change together.
		    synchronized (downloadObject.iolk) {
			downloadObject.iofg = true;
			boolean isInterrupted = interrupted();
			if (isInterrupted)
			    downloadObject.iofg = false;
		    }
		    // The verifier is built only when iofg survived the interrupt check; its file and
		    // segment sizes then replace urlSize and segSize.
		    if (downloadObject.iofg) {
			downloadObject.verifier = new DownloadVerifier(downloadObject.startupFile.getName(),
								       downloadObject.currentFile.getParent(),
								       onlineProperties.getVerificationBaseURL());
			downloadObject.urlSize = downloadObject.verifier.getFileSize();
			downloadObject.segSize = downloadObject.verifier.getSegmentSize();
		    } else {
			downloadObject.verifier = null;
		    }
		    // Clears iofg again and discards any interrupt that arrived while the verifier was
		    // being built.
		    synchronized (downloadObject.iolk) {
			downloadObject.iofg = false;
			interrupted();
		    }
		    // retryVerification records that no verifier was obtained, which lets the download
		    // loop try again at 285 once a connection exists.
		    if (downloadObject.verifier != null)
			downloadObject.retryVerification = false;
		    else
			downloadObject.retryVerification = true;
		} catch (Exception e) { // skip error if verification properties file cannot be read
		    // A failed fetch turns verification off for this run instead of ending the download.
		    synchronized (downloadObject.iolk) {
			downloadObject.iofg = false;
			interrupted();
		    }
		    downloadObject.verification = false;
		    downloadObject.verifier = null;
		    downloadObject.retryVerification = true;
		    try {
			downloadObject.log.writeWarningEntry(SDMRes.getMsg("LOGMSG_W_GETTINGPROPERTIES"),
						      downloadObject.currentFile.getName());
		    } catch (Exception sw) {} // ignore any log file exception
		}
	    }
	    else if (downloadObject.verification) {
		// Reuses the existing verifier and only re-reads its sizes; a failure here disables
		// verification just as at 100.
		try {
		    downloadObject.urlSize = downloadObject.verifier.getFileSize();
		    downloadObject.segSize = downloadObject.verifier.getSegmentSize();
		    downloadObject.retryVerification = false;
		} catch (Exception e) { // skip error if verification properties file cannot be read
		    downloadObject.verification = false;
		    downloadObject.verifier = null;
		    downloadObject.retryVerification = true;
		    try {
			downloadObject.log.writeWarningEntry(SDMRes.getMsg("LOGMSG_W_GETTINGPROPERTIES"),
						      downloadObject.currentFile.getName());
		    } catch (Exception sw) {} // ignore any log file exception
		}
	    }
	    else
		downloadObject.verifier = null;

	    // set the status of the download and reset request
	    synchronized (downloadObject.lock) {
		// REQUEST_START is tested before REQUEST_RESUME, so if both bits are set only start is
		// handled and the resume bit stays set. With neither bit set the thread finishes without
		// downloading.
		if ((downloadObject.request & DownloadObject.REQUEST_START) != 0) {
		    downloadObject.request &= ~DownloadObject.REQUEST_START;
		    // Only the state changes here; the runtime phase and error are passed back unchanged.
		    downloadObject.setCurrentStatus(DownloadObject.STATE_STARTED, downloadObject.runtime, downloadObject.error);
		    try {
			downloadObject.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_STARTDOWNLOAD"),
						      downloadObject.currentFile.getName(),
						      downloadObject.currentURL.getHost());
		    } catch (Exception sw) {} // ignore any log file exception
		} else if ((downloadObject.request & DownloadObject.REQUEST_RESUME) != 0) {
		    downloadObject.request &= ~DownloadObject.REQUEST_RESUME;
		    downloadObject.setCurrentStatus(DownloadObject.STATE_RESUMED, downloadObject.runtime, downloadObject.error);
		    try {
			downloadObject.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_RESUMEDOWNLOAD"),
						      downloadObject.currentFile.getName(),
						      downloadObject.currentURL.getHost());
		    } catch (Exception sw) {} // ignore any log file exception
		} else {
		    // No start or resume was requested, so the runtime phase is reset and the state is
		    // left as it was.
		    downloadObject.setCurrentStatus(downloadObject.state, DownloadObject.RUNTIME_NONE, downloadObject.error);
		    try {
			downloadObject.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_FINISHING"),
						      downloadObject.currentFile.getName(),
						      downloadObject.currentURL.getHost());
		    } catch (Exception sw) {} // ignore any log file exception
		    // Clearing the thread reference on every return marks this worker as finished.
		    downloadObject.thread = null;
		    return;
		}
	    }

	    // reallocate buffer and file
	    try {
		// The buffer is reallocated only when its length differs from segSize; for example segSize
		// 65536 keeps an existing 65536-byte buffer. A negative segSize throws
		// NegativeArraySizeException, which the catch maps to ERROR_MEMORY, while OutOfMemoryError
		// is not an Exception and goes to the outer Throwable handler.
		if ((downloadObject.buffer == null) ||
		    (downloadObject.buffer.length != (int)downloadObject.segSize)) {
		    downloadObject.setCurrentStatus(downloadObject.state, DownloadObject.RUNTIME_GETTINGBUFFER, DownloadObject.ERROR_SUCCESS);
		    try {
			downloadObject.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_GETTINGBUFFER"),
						      String.valueOf(downloadObject.segSize));
		    } catch (Exception sw) {} // ignore any log file exception
		    downloadObject.buffer = new byte[(int)downloadObject.segSize];
		}
	    } catch (Exception e) {
		downloadObject.errorReason = e.getMessage();
		downloadObject.setCurrentStatus(DownloadObject.STATE_FINISHED, DownloadObject.RUNTIME_NONE, DownloadObject.ERROR_MEMORY);
		try {
		    downloadObject.log.writeErrorEntry(SDMRes.getMsg("LOGMSG_E_GETTINGBUFFER"),
						  downloadObject.errorReason);
		} catch (Exception sw) {} // ignore any log file exception
		downloadObject.thread = null;
		return;
	    }
	    // initFile reports failure only through the error field, which is checked at once.
	    downloadObject.initFile();
	    if (downloadObject.error != DownloadObject.ERROR_SUCCESS) {
		downloadObject.setCurrentStatus(DownloadObject.STATE_FINISHED, DownloadObject.RUNTIME_NONE, downloadObject.error);
		downloadObject.thread = null;
		return;
	    }

	    // check whether there is something to download
	    if ((downloadObject.urlSize <= 0) ||
		(downloadObject.urlSize != downloadObject.fileSize)) {
		downloadObject.setCurrentStatus(downloadObject.state, DownloadObject.RUNTIME_CONNECTING, DownloadObject.ERROR_SUCCESS);
		try {
		    downloadObject.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_CONNECTING"),
						  "http","GET",
						  String.valueOf(downloadObject.fileSize),
						  downloadObject.currentURL.getHost());
		} catch (Exception sw) {} // ignore any log file exception
	    } else { // complete
		downloadObject.setCurrentStatus(downloadObject.state, DownloadObject.RUNTIME_VERIFYING, DownloadObject.ERROR_SUCCESS);
		try {
		    downloadObject.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_COMPLETED"),
						  downloadObject.currentFile.getPath());
		} catch (Exception sw) {} // ignore any log file exception
		try {
		    // A complete file whose name does not end in .zip, compared in lower case, gets its
		    // unzip and remove-archive requests cleared, so the final steps neither extract nor
		    // delete it.
		    String nameZip = new String(downloadObject.currentFile.getName()).toLowerCase();
		    if (!nameZip.endsWith(".zip")) {
			synchronized (downloadObject.lock) {
			    downloadObject.request &= ~(DownloadObject.REQUEST_UNZIP | DownloadObject.REQUEST_RMZIP);
			}
		    }
		} catch (Exception e) {
		    // If the name check throws, the same requests are cleared, so an unreadable name is
		    // treated like a non-zip file.
		    synchronized (downloadObject.lock) {
			downloadObject.request &= ~(DownloadObject.REQUEST_UNZIP | DownloadObject.REQUEST_RMZIP);
		    }
		}
	    }
	    
	    // The same test as at 186; a file that is already complete skips the loop and goes
	    // straight to the success path.
	    if ((downloadObject.urlSize <= 0) ||
		(downloadObject.urlSize != downloadObject.fileSize)) {
		
		// download loop
		for (downloadObject.curAttempt = 0; downloadObject.curAttempt < downloadObject.maxRetries; downloadObject.curAttempt++) {
		    
		    // check whether the user has stopped or paused the download
		    synchronized (downloadObject.lock) {
			// Stop is handled before pause; the request bit is cleared and the new state makes the
			// check at 241 end the thread.
			if ((downloadObject.request & DownloadObject.REQUEST_STOP) != 0) {
			    downloadObject.request &= ~DownloadObject.REQUEST_STOP;
			    downloadObject.setCurrentStatus(DownloadObject.STATE_STOPPED, DownloadObject.RUNTIME_STOPPING, downloadObject.error);
			    try {
				downloadObject.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_STOPDOWNLOAD"),
							      downloadObject.currentFile.getName(),
							      downloadObject.currentURL.getHost());
			    } catch (Exception sw) {} // ignore any log file exception
			} else if ((downloadObject.request & DownloadObject.REQUEST_PAUSE) != 0) {
			    downloadObject.request &= ~DownloadObject.REQUEST_PAUSE;
			    downloadObject.setCurrentStatus(DownloadObject.STATE_PAUSED, DownloadObject.RUNTIME_PAUSING, downloadObject.error);
			    try {
				downloadObject.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_PAUSEDOWNLOAD"),
							      downloadObject.currentFile.getName(),
							      downloadObject.currentURL.getHost());
			    } catch (Exception sw) {} // ignore any log file exception
			}
		    }
		    if ((downloadObject.state == DownloadObject.STATE_STOPPED)
			|| (downloadObject.state == DownloadObject.STATE_PAUSED)) {
			// user has stopped/paused download
			synchronized (downloadObject.lock) {
			    // A stop with REQUEST_RMSTOP deletes the partial file and resets fileSize to 0, so
			    // a later start downloads from the beginning.
			    if ((downloadObject.state == DownloadObject.STATE_STOPPED) 
				&& ((downloadObject.request & DownloadObject.REQUEST_RMSTOP) != 0)) {
				try {
				    if (downloadObject.currentFile.exists())
					if (!downloadObject.currentFile.delete())
					    downloadObject.setCurrentStatus(downloadObject.state,downloadObject.runtime, DownloadObject.ERROR_FILEREMOVE);
				} catch (Exception e) {
				    downloadObject.setCurrentStatus(downloadObject.state,downloadObject.runtime, DownloadObject.ERROR_FILEREMOVE);
				}
				if (downloadObject.error == DownloadObject.ERROR_FILEREMOVE) {
				    try {
					downloadObject.log.writeErrorEntry(SDMRes.getMsg("LOGMSG_E_FILEREMOVE"),
								      downloadObject.currentFile.getPath());
				    } catch (Exception sw) {} // ignore any log file exception
				}
				downloadObject.fileSize = 0;
			    }
			}
			// The HTTP connection is passed to disconnectHttp before the final status is set and
			// the thread ends.
			downloadObject.disconnectHttp();
			downloadObject.setCurrentStatus(downloadObject.state, DownloadObject.RUNTIME_NONE, downloadObject.error);
			downloadObject.thread = null;
			return;
		    }
		    // connect and download file
		    File orignalFile = downloadObject.currentFile;
		    // Passes fileSize so the request can continue from the bytes already on disk; 0 means
		    // a full download.
		    downloadObject.connectHttp("GET", downloadObject.fileSize);
		    // These three errors end the loop at once, with no further attempts, and leave a
		    // non-success error for the failure path.
		    if ((downloadObject.error == DownloadObject.ERROR_URLREDIRECT) || 
			(downloadObject.error == DownloadObject.ERROR_URLRESPONSE) || 
			(downloadObject.error == DownloadObject.ERROR_URLCONTENT))
			break;
		    // Any other connection error only sets the reconnecting phase; the next pass tries
		    // again without waiting.
		    if (downloadObject.error != DownloadObject.ERROR_SUCCESS) { // connection failed
			downloadObject.setCurrentStatus(downloadObject.state, DownloadObject.RUNTIME_RECONNECTING, downloadObject.error);
			try {
			    downloadObject.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_RECONNECTING"),
						      "http","GET",
						      String.valueOf(downloadObject.fileSize),
						      downloadObject.currentURL.getHost());
			} catch (Exception sw) {} // ignore any log file exception
		    }
		    else {
			// Verification is retried only when it failed before, nothing has been downloaded yet,
			// no verifier exists and connecting switched to a different file; the verifier is then
			// built from the current file name, not the startup file.
			if (downloadObject.retryVerification && downloadObject.fileSize == 0
			    && (downloadObject.verifier == null) && (!orignalFile.equals(downloadObject.currentFile))) {
			    try {
				SDMOnlineProperties onlineProperties = new SDMOnlineProperties();
				downloadObject.setCurrentStatus(downloadObject.state, DownloadObject.RUNTIME_GETTINGPROPERTIES, DownloadObject.ERROR_SUCCESS);
				try {
				    downloadObject.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_GETTINGPROPERTIES"),
								  downloadObject.currentFile.getName());
				} catch (Exception sw) {} // ignore any log file exception
				synchronized (downloadObject.iolk) {
				    downloadObject.iofg = true;
				    boolean isInterrupted = interrupted();
				    if (isInterrupted)
					downloadObject.iofg = false;
				}
				if (downloadObject.iofg) {
				    downloadObject.verifier = new DownloadVerifier(downloadObject.currentFile.getName(),
										   downloadObject.currentFile.getParent(),
										   onlineProperties.getVerificationBaseURL());
				    downloadObject.urlSize = downloadObject.verifier.getFileSize();
				    downloadObject.segSize = downloadObject.verifier.getSegmentSize();
				} else {
				    downloadObject.verifier = null;
				}
				synchronized (downloadObject.iolk) {
				    downloadObject.iofg = false;
				    interrupted();
				}
				// Verification stays on only if a verifier was actually built.
				if (downloadObject.verifier != null)
				    downloadObject.verification = true;
				else
				    downloadObject.verification = false;
			    } catch (Exception e) {
				synchronized (downloadObject.iolk) {
				    downloadObject.iofg = false;
				    interrupted();
				}
				downloadObject.verification = false;
				downloadObject.verifier = null;
				try {
				    downloadObject.log.writeWarningEntry(SDMRes.getMsg("LOGMSG_W_GETTINGPROPERTIES"),
								  downloadObject.currentFile.getName());
				} catch (Exception sw) {} // ignore any log file exception
			    }
			    // segSize may have changed with the new verifier, so the buffer is checked and
			    // resized again.
			    try {
				if ((downloadObject.buffer == null) ||
				    (downloadObject.buffer.length != (int)downloadObject.segSize)) {
				    downloadObject.setCurrentStatus(downloadObject.state, DownloadObject.RUNTIME_GETTINGBUFFER, DownloadObject.ERROR_SUCCESS);
				    try {
					downloadObject.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_GETTINGBUFFER"),
								      String.valueOf(downloadObject.segSize));
				    } catch (Exception sw) {} // ignore any log file exception
				    downloadObject.buffer = new byte[(int)downloadObject.segSize];
				}
			    } catch (Exception e) {
				downloadObject.errorReason = e.getMessage();
				// Unlike at 170 the state is kept; the break leaves the loop with ERROR_MEMORY,
				// and the failure path after the loop handles it.
				downloadObject.setCurrentStatus(downloadObject.state, downloadObject.runtime, DownloadObject.ERROR_MEMORY);
				try {
				    downloadObject.log.writeErrorEntry(SDMRes.getMsg("LOGMSG_E_GETTINGBUFFER"),
							      downloadObject.errorReason);
				} catch (Exception sw) {} // ignore any log file exception
			    break;
			    }
			}
			// download
			downloadObject.downloadHttp();
			// downloadHttp reports its result in error, and the cases below choose between
			// pausing, retrying and finishing.
			switch(downloadObject.error) {
			    case DownloadObject.ERROR_FILEWRITE:
				// turn the error into a pause request
				synchronized (downloadObject.lock) {
				    // A file write error becomes a pause request; the check at 376 then sees it,
				    // and the next pass pauses the download instead of retrying.
				    downloadObject.request |= DownloadObject.REQUEST_PAUSE;
				}
				break;
			    case DownloadObject.ERROR_URLCONNECT:
			    // A connection, download or verification error disconnects and retries, and it
			    // uses up one attempt.
			    case DownloadObject.ERROR_URLDOWNLOAD:
			    case DownloadObject.ERROR_URLVERIFY:
				// download failed, restart
				downloadObject.disconnectHttp();
				downloadObject.setCurrentStatus(downloadObject.state, DownloadObject.RUNTIME_RECONNECTING, downloadObject.error);
				try {
				    downloadObject.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_RECONNECTING"),
							      "http","GET",
							      String.valueOf(downloadObject.fileSize),
							      downloadObject.currentURL.getHost());
				} catch (Exception sw) {} // ignore any log file exception
				try {
				    // The wait grows with each attempt: 0 ms after attempt 0 and 2000 ms after
				    // attempt 2; an interrupt only ends the wait early.
				    sleep(1000 * downloadObject.curAttempt);
				} catch (Exception e) {}
				// skip decrement of attempts
				continue;
			}
			// Success and write errors reach this point; a pending stop or pause request sends
			// control back to the top of the loop, which handles it.
			synchronized (downloadObject.lock) {
			    if (((downloadObject.request & DownloadObject.REQUEST_STOP) != 0) ||
				((downloadObject.request & DownloadObject.REQUEST_PAUSE) != 0)) {
				downloadObject.disconnectHttp();
				downloadObject.setCurrentStatus(downloadObject.state, DownloadObject.RUNTIME_RECONNECTING, downloadObject.error);
				try {
				    downloadObject.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_RECONNECTING"),
							      "http","GET",
							      String.valueOf(downloadObject.fileSize),
							      downloadObject.currentURL.getHost());
				} catch (Exception sw) {} // ignore any log file exception
				// Cancels the loop's increment, so a stop or pause does not use up an attempt.
				downloadObject.curAttempt--;
				continue;
			    }
			}
			// Reached when downloadHttp returned with no pending request, so the download is done
			// and the loop ends.
			downloadObject.disconnectHttp();
			break;
		    }
		}
	    }

	    // Success here also covers a file that was already complete, since error was set to
	    // ERROR_SUCCESS at 196.
	    if (downloadObject.error == DownloadObject.ERROR_SUCCESS) {
		if (downloadObject.verification) { // finished, no more verification later,  delete
		    if (downloadObject.verifier != null) {	
			try { // remove the verification properties file if the download is complete
			    // The properties file is only needed for a later resume, so it is removed after a
			    // complete download; if the deletion throws, the verifier is kept.
			    downloadObject.verifier.delPropFile();
			    downloadObject.verifier = null;
			} catch (Exception e) {} // ignore exception while deleting the verification file	
		    }
		}
		
		// extractZipArchive reports through error; a failed extraction is logged only when unzip
		// was requested.
		downloadObject.extractZipArchive();
		synchronized (downloadObject.lock) {
		    if ((downloadObject.error != DownloadObject.ERROR_SUCCESS) &&
			(((downloadObject.request & DownloadObject.REQUEST_UNZIP) != 0)))
			try {
			    downloadObject.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_NOTEXTRACTED"),
						      downloadObject.currentURL.getHost(),
						      downloadObject.currentFile.getName());
			} catch (Exception sw) {} // ignore any log file exception
		}
	    } else {
		try {	
			// Failure path: the loop ran out of attempts or stopped on an error that ends the
			// download.
			downloadObject.log.writeErrorEntry(SDMRes.getMsg("LOGMSG_E_DOWNLOADING"),downloadObject.currentURL.getHost(),downloadObject.currentFile.getName());
		} catch (Exception sw) {} // ignore any log file exception		
		// remove an empty file left by the failed download
		try {
		    // The file is opened only to read its length; a zero-length file left by the failed
		    // attempt is deleted, while a partial download is kept.
		    if (downloadObject.currentFile.exists()) {
			RandomAccessFile randomAccessFile = null;
			randomAccessFile = new RandomAccessFile(downloadObject.currentFile, "rw");
			long length = randomAccessFile.length();
			randomAccessFile.close();
			if (length == 0L)
			    downloadObject.currentFile.delete();
		    }
		    
		} catch (Exception e) {
		    // ignore it since removing the empty file is not mandatory
		}
	    }

	    // The downloaded archive is deleted only when REQUEST_RMZIP is set and everything so far
	    // has succeeded, including extraction.
	    synchronized (downloadObject.lock) {
		if ((downloadObject.error == DownloadObject.ERROR_SUCCESS) &&
		    ((downloadObject.request & DownloadObject.REQUEST_RMZIP) != 0)) {
		    downloadObject.setCurrentStatus(downloadObject.state, DownloadObject.RUNTIME_EXTRACTING, DownloadObject.ERROR_SUCCESS);
		    try {
			if (downloadObject.currentFile.exists())
			    if (!downloadObject.currentFile.delete())
				downloadObject.setCurrentStatus(downloadObject.state,downloadObject.runtime, DownloadObject.ERROR_ARCREMOVE);
		    } catch (Exception e) {
			// A failed delete sets ERROR_ARCREMOVE, which then becomes the final error passed to
			// the status at 456.
			downloadObject.setCurrentStatus(downloadObject.state,downloadObject.runtime, DownloadObject.ERROR_ARCREMOVE);
		    }
		    if (downloadObject.error == DownloadObject.ERROR_ARCREMOVE) {
			try {
			    downloadObject.log.writeWarningEntry(SDMRes.getMsg("LOGMSG_W_ARCREMOVE"),
							  downloadObject.currentFile.getPath());
			} catch (Exception sw) {} // ignore any log file exception
		    }
		}
	    }
	    // Every path through the loop ends here in STATE_FINISHED, carrying whatever error is
	    // left.
	    downloadObject.setCurrentStatus(DownloadObject.STATE_FINISHED, DownloadObject.RUNTIME_NONE, downloadObject.error);
	    downloadObject.thread = null;
	} catch (Throwable thr) {
	    try {
		// Errors while logging are ignored here too, so the status below is set even if logging
		// fails.
		downloadObject.errorReason = thr.getMessage();
		downloadObject.log.writeErrorEntry(SDMRes.getMsg("LOGMSG_E_FATAL"),downloadObject.errorReason);
	    } catch (Exception sw) {} // ignore any log file exception
	    // Any uncaught failure, including Errors, ends the download as ERROR_FATAL.
	    downloadObject.setCurrentStatus(DownloadObject.STATE_FINISHED, DownloadObject.RUNTIME_NONE, DownloadObject.ERROR_FATAL);
	    downloadObject.thread = null;
	}
    }

}
