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

    private final DownloadObject downloadObject;

    DownloadRunner(DownloadObject obj) {
	downloadObject = obj;
    }

    /**
     * Main downloader thread.
     *
     */

    public void run() {
	try {
	    // reset all progress values
	    File downloadFile = downloadObject.currentFile;
	    downloadObject.setCurrentStatus(downloadObject.state, 1, 0);
	    try {
		downloadObject.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_STARTINGUP"),
					      downloadObject.currentFile.getName(),
					      downloadObject.currentURL.getHost());
	    } catch (Exception sw) {} // ignore any log file exception
	    downloadObject.curAttempt = 0;
	    downloadObject.errorReason = null;
	    downloadObject.connection = (URLConnection) null;
	    downloadObject.connected = false;
	    downloadObject.offset = 0;
	    downloadObject.extractionCurrent = 0;
	    downloadObject.extractionMaximum = 0;

	    // get verification file properties object, if necesssary
	    synchronized (downloadObject.iolk) {
		downloadObject.iofg = false;
		interrupted();
	    }
	    boolean newVerifierExists = false;
	    if (downloadObject.verifier != null)
		newVerifierExists = downloadObject.verifier.newVerifierExists(downloadObject.startupFile.getName(),
									      downloadObject.currentFile.getParent(),
									      (new SDMOnlineProperties()).getVerificationBaseURL());
	    if (newVerifierExists)
		downloadObject.verifier = null;
	    if (downloadObject.verification && (downloadObject.verifier == null)) {
		// file is new and has not been verified yet
		try {
		    SDMOnlineProperties onlineProperties = new SDMOnlineProperties();
		    downloadObject.setCurrentStatus(downloadObject.state, 2, 0);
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
			downloadObject.verifier = new DownloadVerifier(downloadObject.startupFile.getName(),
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
		    if (downloadObject.verifier != null)
			downloadObject.retryVerification = false;
		    else
			downloadObject.retryVerification = true;
		} catch (Exception e) { // skip error if verification properties file cannot be read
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
		if ((downloadObject.request & 1) != 0) {
		    downloadObject.request &= ~1;
		    downloadObject.setCurrentStatus(1, downloadObject.runtime, downloadObject.error);
		    try {
			downloadObject.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_STARTDOWNLOAD"),
						      downloadObject.currentFile.getName(),
						      downloadObject.currentURL.getHost());
		    } catch (Exception sw) {} // ignore any log file exception
		} else if ((downloadObject.request & 4) != 0) {
		    downloadObject.request &= ~4;
		    downloadObject.setCurrentStatus(3, downloadObject.runtime, downloadObject.error);
		    try {
			downloadObject.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_RESUMEDOWNLOAD"),
						      downloadObject.currentFile.getName(),
						      downloadObject.currentURL.getHost());
		    } catch (Exception sw) {} // ignore any log file exception
		} else {
		    downloadObject.setCurrentStatus(downloadObject.state, 0, downloadObject.error);
		    try {
			downloadObject.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_FINISHING"),
						      downloadObject.currentFile.getName(),
						      downloadObject.currentURL.getHost());
		    } catch (Exception sw) {} // ignore any log file exception
		    downloadObject.thread = null;
		    return;
		}
	    }

	    // reallocate buffer and file
	    try {
		if ((downloadObject.buffer == null) ||
		    (downloadObject.buffer.length != (int)downloadObject.segSize)) {
		    downloadObject.setCurrentStatus(downloadObject.state, 3, 0);
		    try {
			downloadObject.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_GETTINGBUFFER"),
						      String.valueOf(downloadObject.segSize));
		    } catch (Exception sw) {} // ignore any log file exception
		    downloadObject.buffer = new byte[(int)downloadObject.segSize];
		}
	    } catch (Exception e) {
		downloadObject.errorReason = e.getMessage();
		downloadObject.setCurrentStatus(5, 0, 3);
		try {
		    downloadObject.log.writeErrorEntry(SDMRes.getMsg("LOGMSG_E_GETTINGBUFFER"),
						  downloadObject.errorReason);
		} catch (Exception sw) {} // ignore any log file exception
		downloadObject.thread = null;
		return;
	    }
	    downloadObject.initFile();
	    if (downloadObject.error != 0) {
		downloadObject.setCurrentStatus(5, 0, downloadObject.error);
		downloadObject.thread = null;
		return;
	    }

	    // check whether there is something to download
	    if ((downloadObject.urlSize <= 0) ||
		(downloadObject.urlSize != downloadObject.fileSize)) {
		downloadObject.setCurrentStatus(downloadObject.state, 6, 0);
		try {
		    downloadObject.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_CONNECTING"),
						  "http","GET",
						  String.valueOf(downloadObject.fileSize),
						  downloadObject.currentURL.getHost());
		} catch (Exception sw) {} // ignore any log file exception
	    } else { // complete
		downloadObject.setCurrentStatus(downloadObject.state, 10, 0);
		try {
		    downloadObject.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_COMPLETED"),
						  downloadObject.currentFile.getPath());
		} catch (Exception sw) {} // ignore any log file exception
		try {
		    String nameZip = new String(downloadObject.currentFile.getName()).toLowerCase();
		    if (!nameZip.endsWith(".zip")) {
			synchronized (downloadObject.lock) {
			    downloadObject.request &= ~0x30000;
			}
		    }
		} catch (Exception e) {
		    synchronized (downloadObject.lock) {
			downloadObject.request &= ~0x30000;
		    }
		}
	    }
	    
	    if ((downloadObject.urlSize <= 0) ||
		(downloadObject.urlSize != downloadObject.fileSize)) {
		
		// download loop
		for (downloadObject.curAttempt = 0; downloadObject.curAttempt < downloadObject.maxRetries; downloadObject.curAttempt++) {
		    
		    // check whether the user has stopped or paused the download
		    synchronized (downloadObject.lock) {
			if ((downloadObject.request & 8) != 0) {
			    downloadObject.request &= ~8;
			    downloadObject.setCurrentStatus(4, 5, downloadObject.error);
			    try {
				downloadObject.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_STOPDOWNLOAD"),
							      downloadObject.currentFile.getName(),
							      downloadObject.currentURL.getHost());
			    } catch (Exception sw) {} // ignore any log file exception
			} else if ((downloadObject.request & 2) != 0) {
			    downloadObject.request &= ~2;
			    downloadObject.setCurrentStatus(2, 4, downloadObject.error);
			    try {
				downloadObject.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_PAUSEDOWNLOAD"),
							      downloadObject.currentFile.getName(),
							      downloadObject.currentURL.getHost());
			    } catch (Exception sw) {} // ignore any log file exception
			}
		    }
		    if ((downloadObject.state == 4)
			|| (downloadObject.state == 2)) {
			// user has stopped/paused download
			synchronized (downloadObject.lock) {
			    if ((downloadObject.state == 4) 
				&& ((downloadObject.request & 0x40000) != 0)) {
				try {
				    if (downloadObject.currentFile.exists())
					if (!downloadObject.currentFile.delete())
					    downloadObject.setCurrentStatus(downloadObject.state,downloadObject.runtime, 7);
				} catch (Exception e) {
				    downloadObject.setCurrentStatus(downloadObject.state,downloadObject.runtime, 7);
				}
				if (downloadObject.error == 7) {
				    try {
					downloadObject.log.writeErrorEntry(SDMRes.getMsg("LOGMSG_E_FILEREMOVE"),
								      downloadObject.currentFile.getPath());
				    } catch (Exception sw) {} // ignore any log file exception
				}
				downloadObject.fileSize = 0;
			    }
			}
			downloadObject.disconnectHttp();
			downloadObject.setCurrentStatus(downloadObject.state, 0, downloadObject.error);
			downloadObject.thread = null;
			return;
		    }
		    // connect and download file
		    File orignalFile = downloadObject.currentFile;
		    downloadObject.connectHttp("GET", downloadObject.fileSize);
		    if ((downloadObject.error == 12) || 
			(downloadObject.error == 13) || 
			(downloadObject.error == 14))
			break;
		    if (downloadObject.error != 0) { // connection failed
			downloadObject.setCurrentStatus(downloadObject.state, 7, downloadObject.error);
			try {
			    downloadObject.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_RECONNECTING"),
						      "http","GET",
						      String.valueOf(downloadObject.fileSize),
						      downloadObject.currentURL.getHost());
			} catch (Exception sw) {} // ignore any log file exception
		    }
		    else {
			if (downloadObject.retryVerification && downloadObject.fileSize == 0
			    && (downloadObject.verifier == null) && (!orignalFile.equals(downloadObject.currentFile))) {
			    try {
				SDMOnlineProperties onlineProperties = new SDMOnlineProperties();
				downloadObject.setCurrentStatus(downloadObject.state, 2, 0);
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
			    try {
				if ((downloadObject.buffer == null) ||
				    (downloadObject.buffer.length != (int)downloadObject.segSize)) {
				    downloadObject.setCurrentStatus(downloadObject.state, 3, 0);
				    try {
					downloadObject.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_GETTINGBUFFER"),
								      String.valueOf(downloadObject.segSize));
				    } catch (Exception sw) {} // ignore any log file exception
				    downloadObject.buffer = new byte[(int)downloadObject.segSize];
				}
			    } catch (Exception e) {
				downloadObject.errorReason = e.getMessage();
				downloadObject.setCurrentStatus(downloadObject.state, downloadObject.runtime, 3);
				try {
				    downloadObject.log.writeErrorEntry(SDMRes.getMsg("LOGMSG_E_GETTINGBUFFER"),
							      downloadObject.errorReason);
				} catch (Exception sw) {} // ignore any log file exception
			    break;
			    }
			}
			// download
			downloadObject.downloadHttp();
			switch(downloadObject.error) {
			    case 6:
				// turn the error into a pause request
				synchronized (downloadObject.lock) {
				    downloadObject.request |= 2;
				}
				break;
			    case 11:
			    case 15:
			    case 16:
				// download failed, restart
				downloadObject.disconnectHttp();
				downloadObject.setCurrentStatus(downloadObject.state, 7, downloadObject.error);
				try {
				    downloadObject.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_RECONNECTING"),
							      "http","GET",
							      String.valueOf(downloadObject.fileSize),
							      downloadObject.currentURL.getHost());
				} catch (Exception sw) {} // ignore any log file exception
				try {
				    sleep(1000 * downloadObject.curAttempt);
				} catch (Exception e) {}
				// skip decrement of attempts
				continue;
			}
			synchronized (downloadObject.lock) {
			    if (((downloadObject.request & 8) != 0) ||
				((downloadObject.request & 2) != 0)) {
				downloadObject.disconnectHttp();
				downloadObject.setCurrentStatus(downloadObject.state, 7, downloadObject.error);
				try {
				    downloadObject.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_RECONNECTING"),
							      "http","GET",
							      String.valueOf(downloadObject.fileSize),
							      downloadObject.currentURL.getHost());
				} catch (Exception sw) {} // ignore any log file exception
				downloadObject.curAttempt--;
				continue;
			    }
			}
			downloadObject.disconnectHttp();
			break;
		    }
		}
	    }

	    if (downloadObject.error == 0) {
		if (downloadObject.verification) { // finished, no more verification later,  delete
		    if (downloadObject.verifier != null) {	
			try { // remove the verification properties file if the download is complete
			    downloadObject.verifier.delPropFile();
			    downloadObject.verifier = null;
			} catch (Exception e) {} // ignore exception while deleting the verification file	
		    }
		}
		
		downloadObject.extractZipArchive();
		synchronized (downloadObject.lock) {
		    if ((downloadObject.error != 0) &&
			(((downloadObject.request & 0x10000) != 0)))
			try {
			    downloadObject.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_NOTEXTRACTED"),
						      downloadObject.currentURL.getHost(),
						      downloadObject.currentFile.getName());
			} catch (Exception sw) {} // ignore any log file exception
		}
	    } else {
		try {	
			downloadObject.log.writeErrorEntry(SDMRes.getMsg("LOGMSG_E_DOWNLOADING"),downloadObject.currentURL.getHost(),downloadObject.currentFile.getName());
		} catch (Exception sw) {} // ignore any log file exception		
		// remove an empty file left by the failed download
		try {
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

	    synchronized (downloadObject.lock) {
		if ((downloadObject.error == 0) &&
		    ((downloadObject.request & 0x20000) != 0)) {
		    downloadObject.setCurrentStatus(downloadObject.state, 12, 0);
		    try {
			if (downloadObject.currentFile.exists())
			    if (!downloadObject.currentFile.delete())
				downloadObject.setCurrentStatus(downloadObject.state,downloadObject.runtime, 20);
		    } catch (Exception e) {
			downloadObject.setCurrentStatus(downloadObject.state,downloadObject.runtime, 20);
		    }
		    if (downloadObject.error == 20) {
			try {
			    downloadObject.log.writeWarningEntry(SDMRes.getMsg("LOGMSG_W_ARCREMOVE"),
							  downloadObject.currentFile.getPath());
			} catch (Exception sw) {} // ignore any log file exception
		    }
		}
	    }
	    downloadObject.setCurrentStatus(5, 0, downloadObject.error);
	    downloadObject.thread = null;
	} catch (Throwable thr) {
	    try {
		downloadObject.errorReason = thr.getMessage();
		downloadObject.log.writeErrorEntry(SDMRes.getMsg("LOGMSG_E_FATAL"),downloadObject.errorReason);
	    } catch (Exception sw) {} // ignore any log file exception
	    downloadObject.setCurrentStatus(5, 0, 1);
	    downloadObject.thread = null;
	}
    }

}
