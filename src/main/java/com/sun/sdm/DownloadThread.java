package com.sun.sdm;

import java.io.RandomAccessFile;
import java.net.URLConnection;

class DownloadThread extends Thread {

	private final DownloadObject download;

	DownloadThread(DownloadObject download) {
	    this.download = download;
    }

	public void run() {
		try {
			/** BEGIN: Communication with external thread is required **/

			download.setCurrentStatus(download.state, DownloadObject.RUNTIME_STARTINGUP, DownloadObject.ERROR_SUCCESS);
			try { download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_STARTINGUP"), download.currentFile.getName(), download.currentURL.getHost()); } catch(Exception ex) {}
			download.curAttempt = 0;
			download.errorReason = null;
			download.connection = null;
			download.connected = false;
			download.offset = 0;
			download.extractionCurrent = 0;
			download.extractionMaximum = 0;
			synchronized (download.iolk) {
				download.iofg = false;
				interrupted();
			}
			/** END: Communication with external thread is required **/

			// If there is a file playing the role of EDV, but is not an EDV but for another EDV, forget about this file as such.
			if (((download.verifier == null) ? false : download.verifier.newVerifierExists(
			download.startupFile.getName(), download.currentFile.getParent(), new SDMOnlineProperties().getVerificationBaseURL()))) {
				download.verifier = null;
			}

			if (download.verification && (download.verifier == null)) {
				try {
					/** BEGIN: Communication with external thread is required **/
					SDMOnlineProperties onProp = new SDMOnlineProperties();
					download.setCurrentStatus(download.state, DownloadObject.RUNTIME_GETTINGPROPERTIES, DownloadObject.ERROR_SUCCESS);
					try { download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_GETTINGPROPERTIES"), download.currentFile.getName()); } catch(Exception ex) {}
					synchronized (download.iolk) {
						download.iofg = true;
						if (interrupted()) download.iofg = false;
					}
					/** END: Communication with external thread is required **/

					if (download.iofg) {
						download.verifier = new DownloadVerifier(download.startupFile.getName(), download.currentFile.getParent(), onProp.getVerificationBaseURL());
						download.urlSize = download.verifier.getFileSize();
						download.segSize = download.verifier.getSegmentSize();
					} else download.verifier = null;

					/** BEGIN: Communication with external thread is required **/
					synchronized (download.iolk) {
						download.iofg = false;
						interrupted();
					}
					/** END: Communication with external thread is required **/

					download.retryVerification = (download.verifier != null) ? false : true;
				} catch (Exception edvex) {
					/** BEGIN: Communication with external thread is required **/
					synchronized (download.iolk) {
						download.iofg = false;
						interrupted();
					}
					/** END: Communication with external thread is required **/

					download.verification = false;
					download.verifier = null;
					download.retryVerification = true;
					try { download.log.writeWarningEntry(SDMRes.getMsg("LOGMSG_W_GETTINGPROPERTIES"), download.currentFile.getName()); } catch(Exception ex) {}
				}
			// If the verifier already exists, take the sizes from it
			} else if (download.verification) {
				try {
					download.urlSize = download.verifier.getFileSize();
					download.segSize = download.verifier.getSegmentSize();
					download.retryVerification = false;
				} catch (Exception edvex) {
					download.verification = false;
					download.verifier = null;
					download.retryVerification = true;
					try { download.log.writeWarningEntry(SDMRes.getMsg("LOGMSG_W_GETTINGPROPERTIES"), download.currentFile.getName()); } catch(Exception exe) {}
				}
			} else {
				download.verifier = null;
			}

			/** BEGIN: Communication with external thread is required **/
			synchronized(download.lock) {
				// request bit 1: run, bit 4: resume
				if ((download.request & DownloadObject.REQUEST_START) != 0) {
					download.request &= (~1);
					download.setCurrentStatus(DownloadObject.STATE_STARTED, download.runtime, download.error);
					try { download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_STARTDOWNLOAD"), download.currentFile.getName(), download.currentURL.getHost()); } catch(Exception ex) {}
				} else if ((download.request & DownloadObject.REQUEST_RESUME) != 0) {
					download.request &= (~4);
					download.setCurrentStatus(DownloadObject.STATE_RESUMED, download.runtime, download.error);
					try { download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_RESUMEDOWNLOAD"), download.currentFile.getName(), download.currentURL.getHost()); } catch(Exception ex) {}
				} else {
					download.setCurrentStatus(download.state, DownloadObject.RUNTIME_NONE, download.error);
					try { download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_FINISHING"), download.currentFile.getName(), download.currentURL.getHost()); } catch(Exception ex) {}
					download.thread = null;
					return;
				}
			}
			/** END: Communication with external thread is required **/

			try {
				if (download.buffer == null || download.buffer.length != (int)download.segSize) {
					/** BEGIN: Communication with external thread is required **/
					download.setCurrentStatus(download.state, DownloadObject.RUNTIME_GETTINGBUFFER, DownloadObject.ERROR_SUCCESS);
					try { download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_GETTINGBUFFER"), String.valueOf(download.segSize)); } catch(Exception ex) {}
					/** END: Communication with external thread is required **/
					download.buffer = new byte[(int)download.segSize];
				}
			} catch (Exception ex) {
				download.errorReason = ex.getMessage();

				/** BEGIN: Communication with external thread is required **/
				download.setCurrentStatus(DownloadObject.STATE_FINISHED, DownloadObject.RUNTIME_NONE, DownloadObject.ERROR_MEMORY);
				try { download.log.writeErrorEntry(SDMRes.getMsg("LOGMSG_E_GETTINGBUFFER"), download.errorReason); } catch(Exception eex) {}
				/** END: Communication with external thread is required **/

				download.thread = null;
				return;
			}

			download.initFile();

			/** BEGIN: Communication with external thread is required **/
			if (download.error != DownloadObject.ERROR_SUCCESS) {
				download.setCurrentStatus(DownloadObject.STATE_FINISHED, DownloadObject.RUNTIME_NONE, download.error);
				download.thread = null;
				return;
			}
			/** END: Communication with external thread is required **/

			if ((download.urlSize <= 0) || (download.urlSize != download.fileSize)) {
				/** BEGIN: Communication with external thread is required **/
				download.setCurrentStatus(download.state, DownloadObject.RUNTIME_CONNECTING, DownloadObject.ERROR_SUCCESS);
				try {
					String host = download.currentURL.getHost();
					int atPos = host.indexOf('@');
					if (atPos > -1) {
						host = "<authentication-hidden>@" + host.substring(atPos + 1);
					}

					download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_CONNECTING"), "ftp", "GET", String.valueOf(download.fileSize), host);
				}
				catch(Exception ex) {}
				/** END: Communication with external thread is required **/
			}

			if ((download.urlSize <= 0) || (download.urlSize != download.fileSize)) {
				download.curAttempt = 0;
				while (download.curAttempt < download.maxRetries) {

					/** BEGIN: Communication with external thread is required **/
					// taking into account stopping (bit 8) and pausing (bit 2) before connection
					synchronized(download.lock) {
						if ((download.request & DownloadObject.REQUEST_STOP) != 0) {
							download.request &= (~8);
							download.setCurrentStatus(DownloadObject.STATE_STOPPED, DownloadObject.RUNTIME_STOPPING, download.error);
							try { download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_STOPDOWNLOAD"), download.currentFile.getName(), download.currentURL.getHost()); } catch(Exception ex) {}
						} else if ((download.request & DownloadObject.REQUEST_PAUSE) != 0) {
							download.request &= (~2);
							download.setCurrentStatus(DownloadObject.STATE_PAUSED, DownloadObject.RUNTIME_PAUSING, download.error);
							try { download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_PAUSEDOWNLOAD"), download.currentFile.getName(), download.currentURL.getHost()); } catch(Exception ex) {}
						}
					}
					/** END: Communication with external thread is required **/

					if ((download.state == DownloadObject.STATE_STOPPED) || (download.state == DownloadObject.STATE_PAUSED)) {
						synchronized(download.lock) {
							if (download.state == DownloadObject.STATE_STOPPED) {
								// stopped with a request to delete the file
								if ((download.request & DownloadObject.REQUEST_RMSTOP) != 0) {
									try {
										if (download.currentFile.exists() && (!download.currentFile.delete())) {
											download.setCurrentStatus(download.state, download.runtime, DownloadObject.ERROR_FILEREMOVE);
										}
									} catch (Exception exrm) {
										download.setCurrentStatus(download.state, download.runtime, DownloadObject.ERROR_FILEREMOVE);
									}

									if (download.error == DownloadObject.ERROR_FILEREMOVE) {
										try { download.log.writeErrorEntry(SDMRes.getMsg("LOGMSG_E_FILEREMOVE"), download.currentFile.getPath()); } catch(Exception ex) {}
									}

									download.fileSize = 0;
								}
							}
						}

						download.disconnectFtp();
						download.setCurrentStatus(download.state, DownloadObject.RUNTIME_NONE, download.error);
						download.thread = null;
						return;
					}

					download.connectFtp();
					if (download.error == DownloadObject.ERROR_URLCONTENT) break;
					if (download.error == DownloadObject.ERROR_SUCCESS) {
						download.downloadFtp();
						switch (download.error) {
							case DownloadObject.ERROR_FILEWRITE: {
								// pause download
								synchronized (download.lock) {
									download.request |= DownloadObject.REQUEST_PAUSE;
								}
								break;
							}
							case DownloadObject.ERROR_URLCONNECT:
							case DownloadObject.ERROR_URLDOWNLOAD:
							case DownloadObject.ERROR_URLVERIFY: {
								download.disconnectFtp();
								download.setCurrentStatus(download.state, DownloadObject.RUNTIME_RECONNECTING, download.error);
								try { download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_RECONNECTING"), "ftp", "GET", String.valueOf(download.fileSize), download.currentURL.getHost()); } catch(Exception ex) {}
								try { download.thread.sleep(1000*download.curAttempt); } catch(Exception ex) {}
								download.curAttempt++;
								continue;
							}
						}
						synchronized (download.lock) {
							if (((download.request & DownloadObject.REQUEST_STOP) != 0)
								|| ((download.request & DownloadObject.REQUEST_PAUSE) != 0)) {
								download.disconnectFtp();
								download.setCurrentStatus(download.state, DownloadObject.RUNTIME_RECONNECTING, download.error);
								try { download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_RECONNECTING"), "ftp", "GET", String.valueOf(download.fileSize), download.currentURL.getHost()); } catch(Exception ex) {}
								// a stop or pause request doesn't count as an attempt
								continue;
							}
						}
						download.disconnectFtp();
						break;
					} else {
						download.setCurrentStatus(download.state, DownloadObject.RUNTIME_RECONNECTING, download.error);
						try { download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_RECONNECTING"), "ftp", "GET", String.valueOf(download.fileSize), download.currentURL.getHost()); } catch(Exception ex) {}
					}
					download.curAttempt++;
				}
			} else {
				download.setCurrentStatus(download.state, DownloadObject.RUNTIME_VERIFYING, DownloadObject.ERROR_SUCCESS);
				try { download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_COMPLETED"), download.currentFile.getPath()); } catch(Exception ex) {}
				try {
					String fName = null;
					if (!(new String(download.currentFile.getName()).toLowerCase().endsWith(".zip"))) {
						synchronized(download.lock) {
							// no extraction for files that are not zip archives
							download.request &= ~(DownloadObject.REQUEST_UNZIP | DownloadObject.REQUEST_RMZIP);
						}
					}
				} catch (Exception excze) {
					synchronized(download.lock) {
						download.request &= ~(DownloadObject.REQUEST_UNZIP | DownloadObject.REQUEST_RMZIP);
					}
				}
			}

			if (download.error != DownloadObject.ERROR_SUCCESS) {
				try { download.log.writeErrorEntry(SDMRes.getMsg("LOGMSG_E_DOWNLOADING"), download.currentURL.getHost(), download.currentFile.getName()); } catch(Exception ex) {}

				try {
					if (download.currentFile.exists()) {
						RandomAccessFile raf = null;
						raf = new RandomAccessFile(download.currentFile, "rw");
						long length = raf.length();
						raf.close();
						if (length == 0) download.currentFile.delete();
					}
				} catch(Exception excnz) {}
			} else {
				try {
					if (download.verification && (download.verifier != null)) {
						download.verifier.delPropFile();
						download.verifier = null;
					}
				} catch(Exception edvex) {}

				download.extractZipArchive();

				/** BEGIN: Communication with external thread is required **/
				synchronized(download.lock) {
					if ((download.error != DownloadObject.ERROR_SUCCESS) && ((download.request & DownloadObject.REQUEST_UNZIP) != 0)) {
						try { download.log.writeInfoEntry(SDMRes.getMsg("LOGMSG_I_NOTEXTRACTED"), download.currentURL.getHost(), download.currentFile.getName()); } catch(Exception ex) {}
					}
				}
				/** END: Communication with external thread is required **/
			}

			/** BEGIN: Communication with external thread is required **/
			synchronized(download.lock) {
				// remove the archive after extraction
				if ((download.error == DownloadObject.ERROR_SUCCESS) && ((download.request & DownloadObject.REQUEST_RMZIP) != 0)) {
					download.setCurrentStatus(download.state, DownloadObject.RUNTIME_EXTRACTING, DownloadObject.ERROR_SUCCESS);
					try {
						if (download.currentFile.exists() && (!download.currentFile.delete())) {
							download.setCurrentStatus(download.state, download.runtime, DownloadObject.ERROR_ARCREMOVE);
						}
					} catch (Exception exrm) {
						download.setCurrentStatus(download.state, download.runtime, DownloadObject.ERROR_ARCREMOVE);
					}

					if (download.error == DownloadObject.ERROR_ARCREMOVE) {
						try { download.log.writeWarningEntry(SDMRes.getMsg("LOGMSG_W_ARCREMOVE"), download.currentFile.getPath()); } catch(Exception ex) {}
					}
				}
			}
			/** END: Communication with external thread is required **/

			// after this moment no tries can be made
			/** BEGIN: Communication with external thread is required **/
			download.setCurrentStatus(DownloadObject.STATE_FINISHED, DownloadObject.RUNTIME_NONE, download.error);
			download.thread = null;
			/** END: Communication with external thread is required **/
		} catch(Throwable ffex) {
			/** BEGIN: The errorReason might be needed by external thread **/
			try {
				download.errorReason = ffex.getMessage();
				download.log.writeErrorEntry(SDMRes.getMsg("LOGMSG_E_FATAL"), download.errorReason);
			} catch(Exception exog) {}
			/** END: The errorReason might be needed by external thread **/

			/** BEGIN: Communication with external thread is required **/
			download.setCurrentStatus(DownloadObject.STATE_FINISHED, DownloadObject.RUNTIME_NONE, DownloadObject.ERROR_FATAL);
			download.thread = null;
			/** END: Communication with external thread is required **/
		}
	}
}
