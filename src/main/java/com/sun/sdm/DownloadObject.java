/*
 * Manages one download of a URL into a local file. The constructor checks and rewrites the URL,
 * chooses the local file and reads the settings. The start, resume, pause, stop and retry methods
 * drive a worker thread, and the per-protocol connect, download and disconnect methods, together
 * with initFile and extractZipArchive, do the work. Requests pass through the request bit field
 * and progress through state, runtime and error, all changed under the lock object so that a
 * controller thread and the worker can share them. iofg, guarded by iolk, marks when the worker is
 * inside blocking I/O, so that pause and stop know when to interrupt. Data is fetched in segments
 * of segSize bytes, optionally verified, and written after the kept part of the file, so a partial
 * file resumes on a segment boundary.
 */
package com.sun.sdm;

/**
 * Besides inherited fields such as request, state, runtime, error, currentURL, currentFile,
 * fileSize, urlSize and segSize, this class keeps the worker thread, the open connection and
 * connected flag, the byte offset where the current answer's body starts, and extraction counters
 * for progress. The transient fields are not serialized, so a restored object has no log,
 * verifier, buffer, thread or connection until they are set again. lock and iolk are built with
 * new String, which gives each object its own monitor; a string literal is one interned object and
 * would make every download contend on the same lock.
 */
public class DownloadObject extends com.sun.sdm.DownloadObjectState implements java.io.Serializable {

  /** Log. */
  transient com.sun.sdm.SDMLog log = null;

  /** Verifier. */
  transient com.sun.sdm.DownloadVerifier verifier = null;

  /** Data segment buffer. */
  transient byte buffer[] = null;

  /** Thread of protocol. */
  transient Thread thread = null;

  /** Lock object. */
  String lock = null;

  /** Lock for input/output flag. */
  String iolk = null;

  /** Flag that thread is in input/output. */
  boolean iofg = false;

  /** Connection. */
  transient java.net.URLConnection connection = null;

  /** Flag is set when connection is already established. */
  transient boolean connected = false;

  /** Offset of first segment of file to download. */
  transient long offset = 0;

  /** Current extraction segment. */
  transient long extractionCurrent = 0;

  /** Maximum extraction file size. */
  transient long extractionMaximum = 0;

  /** Retry verification. */
  transient boolean retryVerification = false;

  /**********************************************************************/

  /** Constructor for new download object. */
  public DownloadObject(String url, com.sun.sdm.SDMConfigurationProperties config, com.sun.sdm.SDMLog l, int writeMode) throws com.sun.sdm.SDMException {
    /** Lock object. */
    lock = new String("lock");

    /** Lock for input/output flag. */
    iolk = new String("IO lock");
    /** Retry verification. */
    retryVerification = false;

    /** Eliminate unsupported protocol: http/https + sdlc_lic. */
    {
      // Two configured message texts describe a URL form that is refused. The first text is looked
      // for, ignoring case, in the first eight characters, and the second in the first forty. The
      // test is skipped when either text is empty or when the URL is null or shorter than eight
      // characters.
      String tmpPrtcl = com.sun.sdm.SDMRes.getMsg("CONFIG_SDLC_LIC_CHECK_1");
      String tmpFl = com.sun.sdm.SDMRes.getMsg("CONFIG_SDLC_LIC_CHECK_2");
      if (tmpPrtcl.length()>0 && tmpFl.length()>0 && url!=(String)null &&
          url.length()>7 && url.substring(0,8).toLowerCase().indexOf(tmpPrtcl.toLowerCase())!=-1 &&
          url.substring(0,Math.min(40,url.length())).indexOf(tmpFl)!=-1) {
        throw new com.sun.sdm.SDMException("UNSUPPORTED_PROTOCOL_SDLC_LIC", "https");
      }
    }

    /** Eliminate unsupported protocols: https */
    if (!com.sun.sdm.SunDownloadManager.supportHttps() && url!=null &&
        url.length()>7 && url.substring(0,8).compareTo("https://")==0) {
      throw new com.sun.sdm.SDMException("UNSUPPORTED_PROTOCOL", "https");
    }

    // Rebuilds the URL so that each % either stays an escape or becomes a literal percent sign.
    // Text is copied piece by piece into fixed, and after each % either nothing or 25 is inserted.
    // Any failure in this block, including a null url or a URL that java.net.URL rejects, becomes
    // WRONG_URL_MSG.
    try {
      String fixed=new String();
      int i=0;
      // i marks the start of the next uncopied text and j the position of the next %. After each
      // piece the search resumes just past that %. With no % the body never runs and the whole url
      // is used unchanged.
      for (int j=0;(j=url.indexOf("%", i))!=-1; i=j+1) {
        String s="25";
        // Two characters must follow the %, otherwise s keeps 25. Those two characters are parsed
        // as hex, and a parse failure such as %zq also keeps 25, which turns the % into %25.
        if (j+2<url.length()) {
          try {
            int v=Integer.parseInt(url.substring(j+1,j+3),16);
            // Printable codes 33 to 122 keep their escape only for the listed reserved or unsafe
            // characters; any other printable code gets 25. For example, %41 is copied as %2541,
            // so the text %41 survives literally and is not decoded, while %2F stays %2F.
            if (v>32 && v<123) {
              switch(v) {
                case 34:  // "
                case 35:  // #
                case 36:  // $
                case 37:  // %
                case 38:  // &
                case 43:  // +
                case 44:  // ,
                case 47:  // /
                case 58:  // :
                case 59:  // ;
                case 60:  // <
                case 61:  // =
                case 62:  // >
                case 63:  // ?
                case 64:  // @
                case 91:  // [
                case 92:  // backslash
                case 93:  // ]
                case 94:  // ^
                case 96:  // `
                  s="";
              }
            } else if (v>=0 && v<=255) {
              s="";
            }
          } catch(Exception e1) {}
        }
        // Appends the text up to and including this % and then the chosen insertion. For a%zzb
        // this gives a%25, and the rest, zzb, is appended after the loop.
        fixed=fixed+url.substring(i,j+1)+s;
      }
      // The remainder after the last % is appended before parsing. java.net.URL throws on bad
      // input rather than returning null, so parse failures reach the catch below.
      startupURL = new java.net.URL(fixed+url.substring(i));
      if (startupURL == null) {
        throw new com.sun.sdm.SDMException("WRONG_URL_MSG", url);
      }
    } catch(Exception e) {
      startupURL = null;
      throw new com.sun.sdm.SDMException("WRONG_URL_MSG", url);
    }

    /** Eliminate unsupported protocols */
    if (!startupURL.getProtocol().equals("http") && !startupURL.getProtocol().equals("https") &&
        !startupURL.getProtocol().equals("ftp") && !startupURL.getProtocol().equals("file")) {
      // java.net.URL stores the protocol in lower case, and it must be one of the four that
      // runProtocol dispatches. Anything else, such as jar or mailto, is refused before a file is
      // chosen.
      throw new com.sun.sdm.SDMException("UNSUPPORTED_PROTOCOL", startupURL.getProtocol());
    }

    /* Possible NULL value handling */
    try {
      // A null config is replaced by a fresh SDMConfigurationProperties. If that constructor
      // throws, config stays null: each setting read below falls back to its default, while the
      // file path step throws CANT_CREATE_FILE.
      if (config==null) {
        config = new com.sun.sdm.SDMConfigurationProperties();
      }
    } catch(Exception e0) {}

    /** Check for ftp:// and possibly adjust current URL with login:password */
    if (startupURL.getProtocol().equals("ftp")) {
      try {
        String login = null;
        String password = null;
        String d1 = null;
        String port = null;
        java.net.PasswordAuthentication pa = null;

        // Looks up stored FTP credentials by host and port. getPort returns -1 when the URL names
        // no port, and that becomes a null port for the lookup.
        String d = startupURL.getHost();
        int p = startupURL.getPort();
        port = (p<0)?(null):(Integer.toString(p));
        pa = com.sun.sdm.SDMAuthenticator.getPasswordAuthentication("ftp", d, port);
        if (pa!=null) {
          login = pa.getUserName();
          password = new String(pa.getPassword());
        }
        // A complete pair is put into the URL as login:password@host[:port] followed by the
        // original file part, and REQUEST_LOOKUP is set. retryUrlProcessing later reads that bit
        // to know the URL carries credentials. Without a pair, or on any failure, currentURL is
        // the startup URL.
        if (login!=null && password!=null) {
          if (port!=null) {
            d=d+":"+port;
          }
          currentURL = new java.net.URL("ftp://"+login+":"+password+"@"+d+startupURL.getFile());
          request |= REQUEST_LOOKUP;
        } else {
          currentURL = startupURL;
        }
      } catch(Exception e2) {
        currentURL = startupURL;
      }
    } else {
      currentURL = startupURL;
    }

    /** Create file. */
    try {
      // The local name is the last path element of url as passed in, parsed again without the
      // percent rewriting. getFile includes any query, so a query can end up in the name. A path
      // ending in pkg.zip;jsessionid=ABC gives pkg.zip after the cut below.
      String n = (new java.io.File(new java.net.URL(url).getFile())).getName();
      if (n!=null) {
        int i = n.lastIndexOf(";jsessionid=");
        if (i!=-1) {
          n=n.substring(0,i);
        }
      }
      // An empty name, as for a URL with no path, falls back to default.dat.
      if (n==null || n.length()==0) {
        n="default.dat";
      }
      // The file is only named here, not created; the download methods create it when it is
      // missing.
      startupFile = new java.io.File(config.getDownloadDirectory()+java.io.File.separator+n);
    } catch(Exception e5) {
      try {
        // Reached when the name could not be derived. If the download directory cannot be read
        // either, for example because config is null, the constructor throws CANT_CREATE_FILE.
        startupFile = new java.io.File(config.getDownloadDirectory()+java.io.File.separator+"default.dat");
      } catch(Exception e6) {
        startupFile = null;
        throw new com.sun.sdm.SDMException("CANT_CREATE_FILE", e6);
      }
    }
    // currentFile starts equal to startupFile. Later, redirects, Content-Disposition handling and
    // retry may replace currentFile, while startupFile keeps this first choice.
    currentFile = startupFile;

    // With a null log argument, a log is built from config.
    setDownloadingLog(l, config);

    setWriteMode(writeMode);

    /** Set parameters. */
    try {
      // Each setting is read in its own try, so one failing getter loses only that value. The
      // fallbacks are a limit of 1<<20 (1,048,576) bytes for downloads of unknown length,
      // verification on, and 10 retries.
      maxSize = config.getMaximumZeroSize();
    } catch(Exception e7) {
      maxSize=(1<<20);
    }
    try {
      verification = config.getUseVerification();
    } catch(Exception e8) {
      verification = true;
    }
    try {
      maxRetries = config.getMaxRetries();
    } catch(Exception e9) {
      maxRetries=10;
    }
    // Unlike retryUrlProcessing, the constructor only sets the UNZIP, RMZIP and RMSTOP bits and
    // never clears them. A failing getter also turns the feature on.
    try {
      if (config.getArchiveExtraction()) {
        request |= REQUEST_UNZIP;
      }
    } catch(Exception e10) {
      request |= REQUEST_UNZIP;
    }
    try {
      if (config.getArchiveRemoving()) {
        request |= REQUEST_RMZIP;
      }
    } catch(Exception e11) {
      request |= REQUEST_RMZIP;
    }
    try {
      if (config.getDeleteStoppedFiles()) {
        request |= REQUEST_RMSTOP;
      }
    } catch(Exception ee) {
      request |= REQUEST_RMSTOP;
    }
  }

  /** Return true if URL processing thread is working. */
  public boolean isUrlProcessing() {
    // A non-null thread is the only test of a live run used in this class. The run methods set it
    // just before starting the runner.
    return (thread!=null);
  }

  /**
   * Wait for URL processing.
   * If URL Processing has not started yet, return at once.
   * If URL processing is started, wait for URL processing end.
   */
  public void waitUrlProcessing() {
    /** Wait for thread synchronization. */
    synchronized(this) {
      // The wait holds this object's monitor. The start, resume, pause, stop and retry methods
      // synchronize on it too, so none of them can act until the wait ends.
      joinUrlProcessing();
    }
  }

  /**
   * Start URL processing.
   * If URL Processing has not started yet, start processing.
   * If URL processing is started, wait for URL processing end, then start processing.
   * At end of URL pocessing thread will set thread to null.
   */
  public void startUrlProcessing() {
    /** Wait for thread synchronization. */
    synchronized(this) {
      /** Terminate any processing thread preparing run. */
      joinUrlProcessing();

      /** Reset request value. */
      synchronized(lock) {
        // Clears every request bit outside REQUEST_MASK, so bits of that kind left by an earlier
        // run do not carry over. This variant adds no start bit of its own.
        request &= REQUEST_MASK;
      }

      /** Set current status. */
      setCurrentStatus(state, RUNTIME_NONE, ERROR_SUCCESS);
      /** Execute protocol. */
      try {
        // runProtocol only creates and starts the worker, so this call returns without waiting.
        // Just before it, state was kept while runtime and error were reset.
        runProtocol();
      } catch(Exception e) {
        // Any exception while launching is logged as fatal, and the object becomes finished and
        // failed with no worker, so isUrlProcessing is false afterwards.
        try {
          errorReason = e.getMessage();
          log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_FATAL"), errorReason);
        } catch(Exception e1) {}
        synchronized(lock) {
          request &= REQUEST_MASK;
        }
        setCurrentStatus(STATE_FINISHED, RUNTIME_NONE, ERROR_FATAL);
        thread = null;
      }
    }
  }

  /** Start URL downloading. */
  public void startUrlDownloading() {
    /** Wait for thread synchronization. */
    synchronized(this) {
      /** Terminate any processing thread preparing run. */
      joinUrlProcessing();

      /** Reset request value. */
      synchronized(lock) {
        // The only difference from startUrlProcessing is that REQUEST_START is set together with
        // the masked bits.
        request = (request & REQUEST_MASK) | REQUEST_START;
      }

      /** Set current status. */
      setCurrentStatus(state, RUNTIME_NONE, ERROR_SUCCESS);
      /** Execute protocol. */
      try {
        runProtocol();
      } catch(Exception e) {
        try {
          errorReason = e.getMessage();
          log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_FATAL"), errorReason);
        } catch(Exception e1) {}
        synchronized(lock) {
          request &= REQUEST_MASK;
        }
        setCurrentStatus(STATE_FINISHED, RUNTIME_NONE, ERROR_FATAL);
        thread = null;
      }
    }
  }

  /**
   * Pause URL downloading.
   * If URL Processing has not started yet, do nothing.
   * If URL processing is started, add PAUSE request.
   */
  public void pauseUrlDownloading() {
    /** Wait for thread synchronization. */
    synchronized(this) {
      // Only a live run is affected. The PAUSE bit is set under lock first, and the segment loops
      // test STOP and PAUSE before every read, so a worker between reads stops at its next check.
      if(isUrlProcessing()) {
        synchronized(lock) {
          request |= REQUEST_PAUSE;
        }
        // Testing iofg while holding iolk means the interrupt is sent only while the worker has
        // declared itself inside a connect or read call, where the download methods check and
        // clear the interrupt flag. Outside that window only the request bit is used, so an
        // interrupt does not reach the worker elsewhere.
        synchronized(iolk) {
          if (iofg) {
            try {
              thread.interrupt();
            } catch(Exception e) {}
          }
        }
      }
    }
  }

  /**
   * Resume URL downloading.
   * If URL processing is started, wait for URL processing end, then start processing.
   */
  public void resumeUrlDownloading() {
    /** Wait for thread synchronization. */
    synchronized(this) {
      /** Terminate any processing thread preparing run. */
      joinUrlProcessing();

      /** Reset request value. */
      synchronized(lock) {
        // Same flow as startUrlProcessing, with REQUEST_RESUME added after the mask.
        request = (request & REQUEST_MASK) | REQUEST_RESUME;
      }

      /** Set current status. */
      setCurrentStatus(state, RUNTIME_NONE, ERROR_SUCCESS);
      /** Execute protocol. */
      try {
        runProtocol();
      } catch(Exception e) {
        try {
          errorReason = e.getMessage();
          log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_FATAL"), errorReason);
        } catch(Exception e1) {}
        synchronized(lock) {
          request &= REQUEST_MASK;
        }
        setCurrentStatus(STATE_FINISHED, RUNTIME_NONE, ERROR_FATAL);
        thread = null;
      }
    }
  }

  /**
   * Stop URL downloading.
   * If URL Processing has not started yet, stop at once.
   * If URL processing is started, add STOP request.
   */
  public void stopUrlDownloading() {
    /** Wait for thread synchronization. */
    synchronized(this) {
      // While a worker runs, stopping is only requested: the STOP bit is set, plus an interrupt if
      // the worker is in I/O, as in pauseUrlDownloading.
      if (isUrlProcessing()) {
        synchronized(lock) {
          request |= REQUEST_STOP;
        }
        synchronized(iolk) {
          if (iofg) {
            try {
              thread.interrupt();
            } catch(Exception e) {}
          }
        }
      } else {
        // Without a worker, only a paused download is turned into a stopped one; any other idle
        // state is left as it is.
        if (state == STATE_PAUSED) {
          try {
            synchronized(lock) {
              // With REQUEST_RMSTOP the partial file is deleted and fileSize is zeroed. A failed
              // delete or an exception records ERROR_FILEREMOVE, but the object still ends
              // STOPPED. Without the bit, the file and its size are kept.
              if ((request & REQUEST_RMSTOP)!=0) {
                if (currentFile.exists() && !currentFile.delete()) {
                  setCurrentStatus(state, runtime, ERROR_FILEREMOVE);
                }
                fileSize = 0;
              }
            }
          } catch(Exception e) {
            setCurrentStatus(state, runtime, ERROR_FILEREMOVE);
            fileSize = 0;
          }
          if (error == ERROR_FILEREMOVE) {
            try {
              log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_FILEREMOVE"), currentFile.getPath());
            } catch(Exception e) {}
          }
          synchronized(lock) {
            request &= REQUEST_MASK;
          }
          // The final status keeps the error already in effect, such as ERROR_FILEWRITE from a
          // paused write failure, unless a removal failure replaced it.
          setCurrentStatus(STATE_STOPPED, RUNTIME_NONE, error);
        }
      }
    }
  }

  /**
   * Reset URL for retry.
   * Wait for URL processing end, then reset download values from configuration.
   */
  public void retryUrlProcessing(com.sun.sdm.SDMConfigurationProperties config) {
    /** Wait for thread synchronization. */
    synchronized(this) {
      /** Terminate any processing thread preparing run. */
      joinUrlProcessing();

      /** Reset info value. */
      fileSize = 0;
      // Counters and connection data go back to their start values, so the next run connects from
      // scratch. urlSize is left as it was.
      curAttempt = 0;
      curErrors = 0;
      errorReason = null;
      connection = null;
      connected = false;
      offset = 0;
      extractionCurrent = 0;
      extractionMaximum = 0;

      /* Possible NULL value handling */
      try {
        // As in the constructor. config can still be null afterwards, and then the reads below
        // fall back to their defaults.
        if (config==null) {
          config = new com.sun.sdm.SDMConfigurationProperties();
        }
      } catch(Exception e0) {}

      /** Check for ftp:// and possibly adjust current URL with new login:password */
      if (currentURL.getProtocol().equals("ftp")) {
        try {
          String login = null;
          String password = null;
          // Starts with the URL's own port, or null when the URL names none.
          String port = (currentURL.getPort()<0)?(null):(Integer.toString(currentURL.getPort()));
          String host = null;
          java.net.PasswordAuthentication pa = null;

          host = currentURL.getHost();
          // strip all possible login/password which have been before
          {
            // Removes anything up to an @ and splits off a :port, so the authenticator sees a bare
            // host with a separate port.
            int at = host.indexOf('@');
            if (at>-1) {
              host = host.substring(at+1);
            }
          }
          // strip port number before Authenticator
          {
            int colon = host.indexOf(':');
            if (colon>-1) {
              port = host.substring(colon+1);
              host = host.substring(0,colon);
            }
          }
          // Stored credentials are looked up first. When config says not to use anonymous FTP, the
          // configured login and password replace them, even when those are null.
          pa = com.sun.sdm.SDMAuthenticator.getPasswordAuthentication("ftp",host,port);
          if (pa!=null) {
            login = pa.getUserName();
            password = new String(pa.getPassword());
          }
          if (!config.getUseAnonFtp()) {
            login = config.getLoginFtp();
            password = config.getPasswordFtp();
          }
          if (port!=null) {
            host=host+":"+port;
          }
          // With a full pair, the URL is rebuilt with it and REQUEST_LOOKUP is set. Without a
          // pair, a URL that earlier received credentials (LOOKUP set) is rebuilt without them;
          // otherwise currentURL is kept. Errors leave currentURL unchanged.
          if (login!=null && password!=null) {
            currentURL = new java.net.URL("ftp://"+login+":"+password+"@"+host+currentURL.getFile());
            request |= REQUEST_LOOKUP;
          } else if ((request&REQUEST_LOOKUP)!=0) {
            currentURL = new java.net.URL("ftp://"+host+currentURL.getFile());
          }
        } catch(Exception e2) {}
      }

      /** Adjust current file according to configuration. */
      try {
        java.io.File nf = null;
        // Keeps the file name but places it in the configured download directory, so a changed
        // directory setting takes effect on retry. The old file is neither moved nor deleted here.
        nf = new java.io.File(config.getDownloadDirectory()+java.io.File.separator+currentFile.getName());
        if (nf!=null) {
          currentFile = nf;
        }
      } catch(Exception e) {}

      /** Set parameters. */
      try {
        maxSize = config.getMaximumZeroSize();
      } catch(Exception e7) {
        maxSize=(1<<20);
      }
      try {
        verification = config.getUseVerification();
      } catch(Exception e8) {
        verification = true;
      }
      // verification is read again, and the verifier is dropped, so nothing from the previous
      // attempt's verifier is reused.
      verifier = null;
      try {
        maxRetries = config.getMaxRetries();
      } catch(Exception e9) {
        maxRetries=10;
      }
      // Here each flag follows the configuration both ways, set when on and cleared when off, and
      // is changed under lock like the other request updates. A failing getter sets the flag.
      synchronized(lock) {
        try {
          if (config.getArchiveExtraction()) {
            request |= REQUEST_UNZIP;
          } else {
            request &= ~REQUEST_UNZIP;
          }
        } catch(Exception e10) {
          request |= REQUEST_UNZIP;
        }
        try {
          if (config.getArchiveRemoving()) {
            request |= REQUEST_RMZIP;
          } else {
            request &= ~REQUEST_RMZIP;
          }
        } catch(Exception e11) {
          request |= REQUEST_RMZIP;
        }
        try {
          if (config.getDeleteStoppedFiles()) {
            request |= REQUEST_RMSTOP;
          } else {
            request &= ~REQUEST_RMSTOP;
          }
        } catch(Exception e) {
          request |= REQUEST_RMSTOP;
        }

        /** Reset request value. */
        request &= REQUEST_MASK;
      }

      /** Set current status. */
      setCurrentStatus(STATE_RETRIED, RUNTIME_NONE, ERROR_SUCCESS);
      // The object ends in STATE_RETRIED with no runtime and ERROR_SUCCESS, ready for a new start
      // call.
      thread = null;
    }
  }

  /** Set new downloading log. */
  public synchronized void setDownloadingLog(com.sun.sdm.SDMLog l, com.sun.sdm.SDMConfigurationProperties config) {
    // A given log replaces the current one. With null, a log is built from config and
    // SDMLog.initLog is called with it; any failure keeps the previous log, which may be null. Log
    // calls in this class are wrapped in try/catch, so a null or failing log only loses messages.
    if (l!=null) {
      log = l;
    } else {
      /* Refresh log object for changed configuration */
      try {
        /* Possible NULL value handling */
        if (config==null) {
          config = new com.sun.sdm.SDMConfigurationProperties();
        }
        log = new com.sun.sdm.SDMLog(config);
        com.sun.sdm.SDMLog.initLog(config, null);
      } catch(Exception e) {}
    }
  }

  /*
   * In case of download object restart from STOP status file verification
   * is to be set up.
   */
  public synchronized void setUseVerification(com.sun.sdm.SDMConfigurationProperties config) {
    // Verification can only be switched on here. When it is already on, nothing changes; otherwise
    // it takes the configured value, or true if reading the configuration fails.
    if (!verification) {
      try {
        /* Possible NULL value handling */
        if (config==null) {
          config = new com.sun.sdm.SDMConfigurationProperties();
        }
        verification = config.getUseVerification();
      } catch(Exception e) {
        verification = true;
      }
    }
  }

  /** Return true if download is running. */
  public boolean isDownloadRunning() {
    // Counts as running only while a worker exists and runtime is downloading, verifying or
    // writing. Connecting, initializing the file and extracting do not count.
    return (isUrlProcessing() && (runtime==RUNTIME_DOWNLOADING ||
                                  runtime==RUNTIME_VERIFYING ||
                                  runtime==RUNTIME_WRITING));
  }

  /** Return true if extraction is running. */
  public boolean isExtractionRunning() {
    // True only while a worker exists and runtime is RUNTIME_EXTRACTING, which extractZipArchive
    // sets.
    return (isUrlProcessing() && runtime==RUNTIME_EXTRACTING);
  }

  /** Return true if download is successfull. */
  public boolean isDownloadSuccessful() {
    // Success needs no worker, STATE_FINISHED, and either no error or one of the errors named for
    // the archive stage. So a download whose extraction was stopped, refused or failed still
    // counts as downloaded.
    return (!isUrlProcessing() &&
            state==STATE_FINISHED &&
            (error==ERROR_SUCCESS ||
             error==ERROR_ARCSTOPPED ||
             error==ERROR_ARCEXTRACT ||
             error==ERROR_ARCCONFLICT ||
             error==ERROR_ARCREMOVE));
  }

  /** Return true if write error. */
  public boolean isWriteError() {
    // A write failure is reported only after the worker has ended with the object paused.
    return (!isUrlProcessing() &&
            state==STATE_PAUSED &&
            error==ERROR_FILEWRITE);
  }

  /**********************************************************************/

  /** Return current status. */
  public int getCurrentStatus() {
    // While a worker exists, each runtime phase maps to its SDMStatus value, and a runtime with no
    // case, such as RUNTIME_NONE, gives STATUS_UNKNOWN. Without a worker, the superclass reports
    // from the stored state.
    int current = SDMStatus.STATUS_UNKNOWN;
    if (isUrlProcessing()) {
      switch(runtime) {
        case RUNTIME_STARTINGUP:
          current = SDMStatus.STATUS_STARTINGUP;
          break;
        case RUNTIME_GETTINGPROPERTIES:
          current = SDMStatus.STATUS_GETTINGPROPERTIES;
          break;
        case RUNTIME_GETTINGBUFFER:
          current = SDMStatus.STATUS_ALLOCATINGMEMORY;
          break;
        case RUNTIME_PAUSING:
          current = SDMStatus.STATUS_PAUSINGDOWNLOAD;
          break;
        case RUNTIME_STOPPING:
          current = SDMStatus.STATUS_STOPPINGDOWNLOAD;
          break;
        case RUNTIME_CONNECTING:
          current = SDMStatus.STATUS_CONNECTING;
          break;
        case RUNTIME_RECONNECTING:
          current = SDMStatus.STATUS_RECONNECTING;
          break;
        case RUNTIME_INITIALIZINGFILE:
          current = SDMStatus.STATUS_INITIALIZINGFILE;
          break;
        case RUNTIME_DOWNLOADING:
          current = SDMStatus.STATUS_DOWNLOADING;
          break;
        case RUNTIME_VERIFYING:
          current = SDMStatus.STATUS_VERIFYING;
          break;
        case RUNTIME_WRITING:
          current = SDMStatus.STATUS_WRITING;
          break;
        case RUNTIME_EXTRACTING:
          current = SDMStatus.STATUS_EXTRACTING;
          break;
      }
    } else {
      current = super.getCurrentStatus();
    }
    return current;
  }

  /** Return current progress. */
  public int getProgressValue() {
    // Progress is scaled to 0..DEFAULT_MAXIMUM_PROGRESS. During file initialization it comes from
    // the verifier when isVerificationWorking() is true, clamped to that range; a throwing call,
    // for example on a null verifier, gives 0.
    int pvalue = 0;
    if (isUrlProcessing() && runtime==RUNTIME_INITIALIZINGFILE) {
      if (isVerificationWorking()) {
        try {
          pvalue = verifier.getProgressValue();
        } catch(Exception e) {
          pvalue = 0;
        }
      } else {
        pvalue = 0;
      }
      if (pvalue<0) {
        pvalue = 0;
      }
      if (pvalue>DEFAULT_MAXIMUM_PROGRESS) {
        pvalue = DEFAULT_MAXIMUM_PROGRESS;
      }
    } else if (isExtractionRunning()) {
      // During extraction the share of the current entry is computed in long arithmetic,
      // multiplying before dividing. For example, 250 of 1000 bytes gives a quarter of
      // DEFAULT_MAXIMUM_PROGRESS, where dividing first would give 0. A zero maximum (a directory,
      // an entry of unknown size, or the gap between entries) reports full progress.
      if (extractionMaximum>0) {
        try {
          pvalue = (int)(DEFAULT_MAXIMUM_PROGRESS*extractionCurrent/extractionMaximum);
        } catch(Exception e) {
          pvalue = 0;
        }
        if (pvalue<0) {
          pvalue = 0;
        }
        if (pvalue>DEFAULT_MAXIMUM_PROGRESS) {
          pvalue = DEFAULT_MAXIMUM_PROGRESS;
        }
      } else if (extractionMaximum==0) {
        pvalue = DEFAULT_MAXIMUM_PROGRESS;
      } else {
        pvalue = 0;
      }
    } else {
      // In every other phase, including downloading, the superclass computes the value.
      pvalue = super.getProgressValue();
    }
    return pvalue;
  }

  /** Release download object, clearing verification. */
  public boolean releaseDownloadObject() {
    // Release succeeds exactly when clearVerification does, which is when no worker exists.
    boolean result = false;
    if (clearVerification()) {
      result = true;
    }
    return result;
  }

  /** Clear verification, removing the verifier property file. */
  public boolean clearVerification() {
    boolean result = false;
    synchronized(this){
      // A running worker may still use the verifier, so nothing is deleted and false is returned.
      // Otherwise the verifier's property file is deleted, ignoring errors, the verifier is
      // dropped, and true is returned even when there was no verifier.
      if (isUrlProcessing()) {
        result = false;
      } else {
        if (verifier!=null) {
          try {
            verifier.delPropFile();
          } catch(Exception e) {}
          verifier=null;
        }
        result = true;
      }
    }
    return result;
  }

  /** Wait for processing thread. */
  private void joinUrlProcessing() {
    /** Join working thread. */
    while(isUrlProcessing()) {
      // The wait repeats while thread is non-null, because join returns when the worker ends but
      // the field is cleared separately. If join throws, for example because the calling thread
      // was interrupted, the worker is interrupted and the field cleared, so the caller does not
      // block again.
      try {
        thread.join();
      } catch(Exception e) {
        try {
          thread.interrupt();
        } catch(Exception e1) {}
        thread = null;
        break;
      }
    }
  }

  /** Set current status. */
  final void setCurrentStatus(int st, int rt, int er) {
    // Sets state, runtime and error in one step synchronized on lock, not on this, which a joiner
    // of the worker holds. Passing the current state and runtime changes only the error.
    synchronized(lock) {
      state = st;
      runtime = rt;
      error = er;
    }
  }

  /**
   * Run protocol thread for current URL.
   */
  private void runProtocol() {
    // A second launch while a worker exists is ignored, so this path starts at most one worker per
    // object.
    if (isUrlProcessing()) {
      return;
    }

    /** Check preconditions. */
    if (currentFile == null || currentURL==null) {
      // Without a file or URL, the run finishes at once with ERROR_INVALDATA and no worker.
      synchronized(lock) {
        request &= REQUEST_MASK;
      }
      setCurrentStatus(STATE_FINISHED, RUNTIME_NONE, ERROR_INVALDATA);
      return;
    }

    /** Set runtime to starting state. */
    setCurrentStatus(state, RUNTIME_STARTINGUP, ERROR_SUCCESS);

    /** Execute protocol procedures. */
    if (currentURL.getProtocol().equals("http")) {
      // RUNTIME_STARTINGUP was set just before, so a status query right after launch sees the
      // starting phase. Each branch creates its protocol's runner with this object and starts it.
      runHttp();
    } else if (currentURL.getProtocol().equals("https")) {
      runHttps();
    } else if (currentURL.getProtocol().equals("ftp")) {
      runFtp();
    } else if (currentURL.getProtocol().equals("file")) {
      runFile();
    } else {
      // An unexpected protocol finishes the object as fatal without starting a worker.
      try {
        errorReason = com.sun.sdm.SDMRes.getMsg("UNSUPPORTED_PROTOCOL", currentURL.getProtocol());
        log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_FATAL"), errorReason);
      } catch(Exception e) {}
      setCurrentStatus(STATE_FINISHED, RUNTIME_NONE, ERROR_FATAL);
      thread = null;
    }
  }

  /**
   * Initialize file.
   * Evaluate size of file already downloaded.
   */
  final void initFile() {
    /** Initialize runtime. */
    setCurrentStatus(state, RUNTIME_INITIALIZINGFILE, ERROR_SUCCESS);

    /** Info. */
    try {
      // Works out, from the local file and mode, how many bytes are already kept, and leaves that
      // count in fileSize with the file cut to it. Wherever the kept count drops to 0 without
      // verification, urlSize is reset to -1 so the next connect reads the size again; with
      // verification, urlSize is left alone.
      log.writeInfoEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_I_INITIALIZINGFILE"),
                         currentFile.getPath());
    } catch(Exception e) {}

    /** Initialize. */
    fileSize = 0;
    try {
      // A missing file means a fresh start from byte 0. An exception from exists() is treated the
      // same way.
      if (!currentFile.exists()) {
        mode = FILE_MODE_APPEND;
        fileSize = 0;
        if (!verification)
          urlSize=-1;
        return;
      }
    } catch(Exception e) {
      mode = FILE_MODE_APPEND;
      fileSize = 0;
      if (!verification)
        urlSize=-1;
      return;
    }
    try {
      // When the source is a file URL naming this very file, urlSize and fileSize both become its
      // length, so the whole file counts as already kept.
      if (currentURL.getProtocol().equals("file") &&
          currentURL.sameFile(currentFile.toURL())) {
        java.io.RandomAccessFile saveFile = null;

        mode = FILE_MODE_APPEND;
        saveFile = new java.io.RandomAccessFile(currentFile, "rw");
        urlSize = saveFile.length();
        fileSize = urlSize;
        saveFile.close();
        return;
      }
    } catch(Exception e) {
      // A failure here records ERROR_FILEOPEN, and the method returns with a restart from 0,
      // without touching the file.
      setCurrentStatus(state, runtime, ERROR_FILEOPEN);
      /** Info. */
      try {
        log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_FILEOPEN"),
                            currentFile.getPath());
      } catch(Exception e2) {}
      mode = FILE_MODE_APPEND;
      fileSize = 0;
      if (!verification)
        urlSize=-1;
      return;
    }
    switch(mode) {
      // Overwrite mode does not throw away a verified prefix: with verification on and
      // isResumable() true, the kept size comes from the verifier. maxSegmentVerified gives the
      // zero-based index of the last good segment. With segSize 1000 and 5 segments, index 2 keeps
      // 3000 bytes, index 4 or more keeps the verifier's full file size, and -1 keeps nothing.
      // Otherwise the file restarts at 0.
      case FILE_MODE_OVERWRITE:
        mode = FILE_MODE_APPEND;
        if (verification && isResumable()) {
          try {
            long i = verifier.maxSegmentVerified(currentFile);
            if (verifier.getNumberOfSegments()<=i+1) {
              fileSize = verifier.getFileSize();
            } else if (i>=0) {
              fileSize = (i+1)*segSize;
            } else {
              fileSize = 0;
            }
          } catch(Exception e3) {
            fileSize = 0;
          }
        } else {
          fileSize = 0;
          if (!verification)
            urlSize=-1;
        }
        break;
      // Rename mode moves the existing file aside to the first free name among .bak, .bak2, .bak3
      // and so on, then creates an empty file in its place. With .bak and .bak2 taken, the loop
      // ends at .bak3 with i at 4. Once i reaches 1024 no rename is tried and ERROR_FILERENAME is
      // recorded.
      case FILE_MODE_RENAME:
        mode = FILE_MODE_APPEND;
        try {
          int i = 2;
          java.io.File f0 = new java.io.File(currentFile.getPath()+".bak");
          while (f0.exists() && i<1024) {
            f0 = new java.io.File(currentFile.getPath()+".bak"+i);
            i++;
          }
          /** Info. */
          try {
            log.writeInfoEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_I_FILERENAME"),
                               currentFile.getName(), f0.getName());
          } catch(Exception e3) {}
          // Renaming and recreating are separate steps, and either failing records
          // ERROR_FILERENAME. In every case the download then starts from 0.
          if (i<1024 && currentFile.renameTo(f0)) {
            if (!currentFile.createNewFile()) {
              setCurrentStatus(state, runtime, ERROR_FILERENAME);
              /** Info. */
              try {
                log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_FILERENAME"),
                                    currentFile.getPath());
              } catch(Exception e4) {}
            }
          } else {
            setCurrentStatus(state, runtime, ERROR_FILERENAME);
            /** Info. */
            try {
              log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_FILERENAME"),
                                  currentFile.getPath());
            } catch(Exception e4) {}
          }
          fileSize = 0;
          if (!verification)
            urlSize=-1;
        } catch(Exception e4) {
          setCurrentStatus(state, runtime, ERROR_FILERENAME);
          /** Info. */
          try {
            log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_FILERENAME"),
                                currentFile.getPath());
          } catch(Exception e3) {}
          fileSize = 0;
          if (!verification)
            urlSize=-1;
        }
        break;
      default:
        // Append mode keeps as much of the existing file as it can. A length that is not a
        // multiple of segSize is resolved through the verifier when verification is on, and a
        // length equal to the known urlSize counts as complete. Otherwise a source for which
        // isResumable() is true keeps whole segments only (2500 bytes with segSize 1000 keeps
        // 2000), and any other source restarts at 0.
        try {
          java.io.RandomAccessFile saveFile = null;
          long length = 0;
          saveFile = new java.io.RandomAccessFile(currentFile, "rw");
          length = saveFile.length();
          saveFile.close();
          if (verification && isResumable() && (length%segSize)!=0) {
            try {
              long i = verifier.maxSegmentVerified(currentFile);
              if (verifier.getNumberOfSegments()<=i+1) {
                fileSize = verifier.getFileSize();
              } else if (i>=0) {
                fileSize = (i+1)*segSize;
              } else {
                fileSize = 0;
              }
            } catch(Exception e3) {
              fileSize = 0;
            }
          } else if (urlSize>=0 && length==urlSize) {
            fileSize = length;
          } else if(isResumable()) {
            fileSize = (length/segSize)*segSize;
          } else {
            fileSize = 0;
            if (!verification)
              urlSize=-1;
          }
        } catch(Exception e3) {
          setCurrentStatus(state, runtime, ERROR_FILEOPEN);
          /** Info. */
          try {
            log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_FILEOPEN"),
                                currentFile.getPath());
          } catch(Exception e2) {}
          fileSize = 0;
          if (!verification)
            urlSize=-1;
        }
    }

    // An error recorded above leaves fileSize at 0 and the file untouched. Otherwise the file is
    // reopened and, when its length differs from fileSize, cut to fileSize; a fileSize larger than
    // the file first drops to 0, so the file is emptied.
    if (error!=ERROR_SUCCESS &&
        error!=ERROR_FILEWRITE) {
      fileSize = 0;
    } else {
      java.io.RandomAccessFile saveFile = null;
      long length = 0;
      try {
        saveFile = new java.io.RandomAccessFile(currentFile, "rw");
        length = saveFile.length();
        if (fileSize!=length) {
          if (fileSize>length) {
            fileSize = 0;
            if (!verification)
              urlSize=-1;
          }
          if (error==ERROR_FILEWRITE &&
              fileSize>=segSize) {
            fileSize = fileSize-segSize;
          }
          saveFile.setLength(fileSize);
        }
      } catch(Exception e2) {
        setCurrentStatus(state, runtime, ERROR_FILEOPEN);
        /** Info. */
        try {
          log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_FILEOPEN"),
                              currentFile.getPath());
        } catch(Exception e3) {}
        fileSize = 0;
        if (!verification)
          urlSize=-1;
      }
      // A failed close records ERROR_FILECLOSE and zeroes fileSize.
      try {
        saveFile.close();
      } catch(Exception e2) {
        setCurrentStatus(state, runtime, ERROR_FILECLOSE);
        try {
          log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_FILECLOSE"),
                              currentFile.getPath());
        } catch(Exception e3) {}
        fileSize = 0;
      }
    }
  }

  /**
   * Extract zip archive, to download directory.
   */
  final void extractZipArchive() {
    // Unpacks the downloaded file into getDirName() entry by entry and pushes each created path
    // onto a stack; if anything goes wrong, the created paths are removed again, newest first.
    // Progress of the current entry is kept in extractionCurrent and extractionMaximum for
    // getProgressValue. A STOP request is honored between entries and between reads.
    java.util.Stack fileStack = null;
    /** Check if required. */
    synchronized(lock) {
      /** zip extaction required. */
      if ((request & REQUEST_UNZIP)==0) {
        /** Set no remove option. */
        request &= ~REQUEST_RMZIP;
        /** Info no extraction required. */
        try {
          // Without REQUEST_UNZIP, RMZIP is cleared as well, so no archive removal stays requested
          // without extraction. The finished download is only logged, naming the local path for
          // file URLs or the host otherwise.
          if (currentURL.getProtocol().equals("file")) {
            log.writeInfoEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_I_DOWNLOADED"),
                               com.sun.sdm.SDMRes.getMsg("LOGMSG_L_LOCALFS")+":"
                               +currentURL.getFile(),
                               currentFile.getPath());
          } else {
            log.writeInfoEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_I_DOWNLOADED"),
                               currentURL.getHost(),
                               currentFile.getPath());
          }
        } catch(Exception e0) {}
        return;
      }
    }
    /** Set status for extraction. */
    setCurrentStatus(state, RUNTIME_EXTRACTING, ERROR_SUCCESS);
    /** Info extracting. */
    try {
      log.writeInfoEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_I_EXTRACTING"),
                         currentFile.getName());
    } catch(Exception e0) {}
    /** Initialize extraction sizes. */
    extractionCurrent = 0;
    extractionMaximum = 0;
    try {
      fileStack = new java.util.Stack();
    } catch(Exception e0) {
      setCurrentStatus(state, runtime, ERROR_ARCEXTRACT);
      /** Info. */
      try {
        log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_ARCEXTRACT"),
                           currentFile.getName());
      } catch(Exception ignore) {}
      return;
    }
    /** Extract files. */
    java.util.zip.ZipInputStream zis = null;
    java.io.OutputStream out = null;
    try {
      // Reads the downloaded file as a zip stream. buffer, which otherwise holds one download
      // segment, is reused for copying.
      zis = new java.util.zip.ZipInputStream(new java.io.FileInputStream(currentFile.getPath()));
      java.util.zip.ZipEntry ze = null;
      do {
        extractionCurrent = 0;
        extractionMaximum = 0;
        /** Check if stopped. */
        synchronized(lock) {
          // A stop request is consumed here: the STOP bit is cleared and ERROR_ARCSTOPPED is
          // recorded, which leads to the cleanup below. When the inner copy loop sees STOP,
          // control comes back to this check, so the same path runs.
          if ((request&REQUEST_STOP)!=0) {
            /** Reset request value. */
            request &= ~REQUEST_STOP;
            /** Set current status. */
            setCurrentStatus(state, runtime, ERROR_ARCSTOPPED);
            /** Info. */
            try {
              log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_ARCSTOPPED"),
                                 currentFile.getName());
            } catch(Exception ignore) {}
            break;
          }
        }
        ze = zis.getNextEntry();
        if (ze != null) {
          java.io.File f = null;
          // Entry names are joined to the extraction directory as given. The check below appends a
          // separator to the directory, so a sibling such as out2 does not pass as inside out, and
          // an entry like ../x that resolves elsewhere stops extraction with ERROR_ARCEXTRACT.
          f = new java.io.File(getDirName()+java.io.File.separator+ze.getName());
          /** Refuse entries that point outside the extraction directory. */
          if (!f.getCanonicalPath().startsWith(
                new java.io.File(getDirName()).getCanonicalPath()+java.io.File.separator)) {
            setCurrentStatus(state, runtime, ERROR_ARCEXTRACT);
            /** Info. */
            try {
              log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_ARCEXTRACT"),
                                 f.getPath());
            } catch(Exception ignore) {}
            break;
          }
          // Existing files are never overwritten. A name clash stops extraction with
          // ERROR_ARCCONFLICT, and the cleanup removes only paths this run created.
          if (f.exists()) {
            setCurrentStatus(state, runtime, ERROR_ARCCONFLICT);
            /** Info. */
            try {
              log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_ARCCONFLICT"),
                                 f.getPath());
            } catch(Exception ignore) {}
            break;
          }
          if (!ze.isDirectory()) {
            long cnt = 0;

            // ZipEntry.getSize returns -1 when the archive records no size. It is kept as 0, so
            // progress shows full and the size check below is skipped.
            extractionMaximum = ze.getSize();
            if (extractionMaximum<0) {
              extractionMaximum = 0;
            }
            // The path is pushed right after the file is opened, so a partly written file is
            // removed by the cleanup too. Directory entries use mkdir, not mkdirs, so a file or
            // directory is created only when its parent already exists; otherwise the open or
            // mkdir fails.
            out = (java.io.OutputStream)new java.io.FileOutputStream(f);
            fileStack.push(f.getPath());
            while(true) {
              /** Check if stopped. */
              synchronized(lock) {
                if ((request&REQUEST_STOP)!=0)
                  break;
              }
              // Copies until read returns -1 at the end of the entry; any non-positive count ends
              // the copy.
              cnt = zis.read(buffer);
              if (cnt>0) {
                out.write(buffer, 0, (int)cnt);
                extractionCurrent = extractionCurrent + cnt;
              }
              if (cnt<=0) {
                break;
              }
            }
            out.close();
            /** Check if not stopped. */
            synchronized(lock) {
              // After a stop, the size check and log are skipped. continue goes to the do-while
              // test, where ze is still non-null, so the next pass consumes the STOP bit at its
              // top check.
              if ((request&REQUEST_STOP)!=0)
                continue;
            }
            /** Check if extracted file size matches. */
            if (extractionMaximum>0 &&
                extractionMaximum!=extractionCurrent) {
              /** Info. */
              try {
                // A size mismatch is only logged as a warning; the entry is kept and extraction
                // goes on.
                log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_ARCSIZE"),
                                      String.valueOf(extractionCurrent),
                                      String.valueOf(extractionMaximum),
                                      f.getPath());
              } catch(Exception ignore) {}
            } else {
              /** Info. */
              try {
                log.writeInfoEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_I_ARCEXTRACT"),
                                   f.getPath());
              } catch(Exception ignore) {}
            }
          } else {
            // A path that already existed was refused above, so a failing mkdir here means the
            // directory could not be made.
            if (!f.mkdir()) {
              setCurrentStatus(state, runtime, ERROR_ARCEXTRACT);
              /** Info. */
              try {
                log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_ARCDIRECTORY"),
                                      f.getPath());
              } catch(Exception ignore) {}
              break;
            }
            fileStack.push(f.getPath());
            /** Info. */
            try {
              log.writeInfoEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_I_ARCEXTRACT"),
                                 f.getPath());
            } catch(Exception ignore) {}
          }
        }
      } while (ze != null);
      // An exception skips this close; the catch closes both streams.
      zis.close();
      // error was set to ERROR_SUCCESS when extraction began, so only codes recorded in this
      // method block the success log.
      if (error==ERROR_SUCCESS) {
        /** Info extracted. */
        try {
          log.writeInfoEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_I_EXTRACTED"),
                             currentFile.getName());
        } catch(Exception e0) {}
      }
    } catch(Exception e) {
      // Any exception, such as a file that is not a valid zip or a failed write, closes both
      // streams and records ERROR_ARCEXTRACT. Each close sits in its own try, so a stream that was
      // never opened is skipped.
      try {
        zis.close();
      } catch(Exception e1) {}
      try {
        out.close();
      } catch(Exception e1) {}
      setCurrentStatus(state, runtime, ERROR_ARCEXTRACT);
      /** Info. */
      try {
        log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_ARCEXTRACT"),
                           currentFile.getName());
      } catch(Exception e0) {}
    }
    // Cleanup pops the stack so the newest paths go first. A file inside a directory is therefore
    // removed before that directory, whose delete would fail while it still had content. Missing
    // paths are skipped, and failed deletes are only logged.
    if (error != ERROR_SUCCESS) {
      /** Info. */
      try {
        log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_ARCCLEAR"),
                           currentFile.getName());
      } catch(Exception ignore) {}
      try {
        while (!fileStack.empty()) {
          java.io.File f = new java.io.File((String)fileStack.pop());
          if (f.exists()) {
            if (!f.delete()) {
              /** Info. */
              try {
                log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_FILEREMOVE"),
                                      f.getPath());
              } catch(Exception e1) {}
            }
          }
        }
        /** Info. */
        try {
          log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_ARCCLREND"),
                             currentFile.getName());
        } catch(Exception ignore) {}
      } catch(Exception e) {
        /** Info. */
        try {
          log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_ARCCLRBAD"),
                             currentFile.getName());
        } catch(Exception e1) {}
      }
    }
  }

  /*********************************************************************/

  /* Protocol HTTP. */

  private void runHttp() {
    // thread is assigned before start, so isUrlProcessing is already true when the launching
    // method returns.
    thread = new com.sun.sdm.DownloadRunner(this);
    thread.start();
  }

  /**
   * Opens an HTTP connection to currentURL with the given method and, when start is 0 or more, a
   * Range from start, following up to maxRedirects 302 answers to http locations. On a 2xx answer
   * it stays connected with offset set, reads urlSize if still unknown, may rename currentFile
   * from Content-Disposition, and checks the content type against the file name. Every other
   * outcome leaves connected false with an error code. It returns at once when already connected.
   */
  final void connectHttp(String method, long start) {
    java.net.HttpURLConnection http = (java.net.HttpURLConnection)connection;
    // code is set back to 404 on each pass, so the size adjustment after the loop sees 206 only
    // when the server actually sent it.
    int code = 404;
    long redir = 0;

    /** Check if already connected. */
    if (connected) {
      return;
    }

    /** Set current status. */
    setCurrentStatus(state, runtime, ERROR_SUCCESS);
    errorReason = null;

    /** Connect with redirection. */
    while (redir<maxRedirects) {
      /** Reset status. */
      setCurrentStatus(state, runtime, ERROR_SUCCESS);
      errorReason = null;
      code = 404;

      /** Open connection and send request. */
      try {
        try {
          // setFollowRedirects is static, so calling it through http works even while http is
          // still null, and it turns off automatic redirects for every HttpURLConnection in the
          // JVM; 302 answers are handled by hand below. A SecurityException only counts an error.
          http.setFollowRedirects(false);
        } catch(SecurityException se) {
          /** Error. */
          curErrors=curErrors+1;
        }
        // Each pass opens a new connection, since a redirect changes currentURL. connection is
        // updated at once, so disconnectHttp and downloadHttp use this one.
        http = (java.net.HttpURLConnection)currentURL.openConnection();
        connection = http;
        http.setDoInput(true);
        /** Send request. */
        http.setRequestMethod(method);
        // With start 2000 the header reads bytes=2000- and offset becomes 2000. A negative start
        // sends no Range, and the body is taken to start at 0.
        if (start>=0) {
          http.setRequestProperty("Range", "bytes="+start+"-");
          offset = start;
        } else {
          offset = 0;
        }
        http.setRequestProperty("User-Agent", "Sun Download Manager/2.0");
      } catch(Exception e) {
        errorReason = e.getMessage();
        /** Error. */
        curErrors=curErrors+1;
        setCurrentStatus(state, runtime, ERROR_URLCONNECT);
        break;
      }

      /** Connect. */
      try {
        // iofg marks that the worker is about to block in I/O. Thread.interrupted is static: it
        // reads and clears the interrupt flag of the calling thread. If an interrupt from pause or
        // stop is already pending, the connect is skipped and ERROR_URLCONNECT is recorded.
        synchronized(iolk) {
          iofg = true;
          if (thread.interrupted()) {
            iofg = false;
          }
        }
        if (!iofg) {
          /** Error. */
          curErrors=curErrors+1;
          setCurrentStatus(state, runtime, ERROR_URLCONNECT);
          break;
        }
        http.connect();
        // After the blocking call, iofg is cleared and any interrupt that arrived meanwhile is
        // cleared too, both under iolk, so pause and stop cannot interrupt the worker once it has
        // left the call.
        synchronized(iolk) {
          iofg = false;
          thread.interrupted();
        }
      } catch(Exception ie) {
        synchronized(iolk) {
          iofg = false;
          thread.interrupted();
        }
        errorReason = ie.getMessage();
        /** Error. */
        curErrors=curErrors+1;
        setCurrentStatus(state, runtime, ERROR_URLCONNECT);
        break;
      }
      // connected is set before the response code is read, so disconnectHttp, which does nothing
      // when not connected, closes this connection on the failure paths below.
      connected = true;

      /** Get response code. */
      try {
        code = http.getResponseCode();
      } catch(Exception e) {
        errorReason = e.getMessage();
        /** Error. */
        curErrors=curErrors+1;
        /** Disconnect. */
        disconnectHttp();
        /** Set error. */
        setCurrentStatus(state, runtime, ERROR_URLCONNECT);
        break;
      }

      /** Process response and error. */
      if (code==302) {
        // A 302 is followed only to an http Location. Another protocol is logged and, like a
        // missing or malformed Location, ends the loop with ERROR_URLREDIRECT.
        boolean redirected = false;
        try {
          /** Get new URL. */
          String loc = http.getHeaderField("Location");
          java.net.URL nu=null;
          if (loc!=null && (nu = new java.net.URL(loc))!=null &&
              nu.getProtocol().equals("http")) {
            currentURL = nu;
            /** Disconnect. */
            disconnectHttp();
            /** Retry. */
            setCurrentStatus(state, runtime, ERROR_URLREDIRECT);
            /** Info: new url. */
            try {
              log.writeInfoEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_I_REDIRECTION"),
                                 currentFile.getName(), currentURL.getHost());
            } catch(Exception e3) {}
            /** Rename file if not exists. */
            boolean exists = false;
            // When no local file exists yet, the local name follows the new URL's last path
            // element. The path is cut at ? when java.version starts with 1.2, and getPath is used
            // otherwise.
            try {
              exists = currentFile.exists();
            } catch(Exception e4) {}
            if (!exists) {
              try {
                String newname = null;
                if (System.getProperty("java.version").indexOf("1.2")==0) {
                  String str=currentURL.getFile();
                  str=str.substring(0,str.indexOf("?"));
                  newname = (new java.io.File(str)).getName();
                } else {
                  newname = (new java.io.File(currentURL.getPath())).getName();
                }
                if (newname!=null && !newname.equals("") &&
                    !newname.equals(currentFile.getName())) {
                  // Taken names get .1, .2 and so on appended to the growing name. With a.zip and
                  // a.zip.1 present, the result is a.zip.1.2. Once i reaches 1024 the name is left
                  // as it was and a warning is logged.
                  int i = 1;
                  java.io.File f = null;
                  f = new java.io.File(currentFile.getParent()+java.io.File.separator+newname);
                  while (i<1024 && f.exists()) {
                    String t = f.getPath()+"."+i;
                    f = new java.io.File(t);
                    i++;
                  }
                  /** Info. */
                  try {
                    log.writeInfoEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_I_FILERENAME"),
                                       currentFile.getName(), f.getName());
                  } catch(Exception e3) {}
                  if (i>=1024) {
                    try {
                      log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_FILERENAME"),
                                         currentFile.getPath());
                    } catch(Exception ignore) {}
                  } else {
                    currentFile = f;
                  }
                }
              } catch(Exception tmp) {
                /** Info error, continue. */
                try {
                  log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_FILERENAME"),
                                     currentFile.getPath());
                } catch(Exception ignore) {}
                /** Error. */
                curErrors=curErrors+1;
              }
            }
            redirected = true;
          } else if (nu!=null) {
            /* Invalid Redirection Link */
            try {
              log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_LINKPROTOCOL"), nu.getProtocol(), currentURL.getProtocol());
            } catch(Exception e4) {}
          }
        } catch(Exception tmp) {
          errorReason = tmp.getMessage();
        }
        // Without a followed redirect, the loop ends with ERROR_URLREDIRECT. With one, redir
        // counts it, and the next pass resets the error and connects to currentURL. After
        // maxRedirects followed redirects, the loop ends still holding ERROR_URLREDIRECT.
        if (!redirected) {
          /** Error. */
          curErrors=curErrors+1;
          /** Disconnect. */
          disconnectHttp();
          setCurrentStatus(state, runtime, ERROR_URLREDIRECT);
          break;
        }
        /** Go next. */
        redir=redir+1;
      } else if (code/100==2) {
        // Only a 206 answer starts at the Range start; any other 2xx body starts at 0.
        if (code!=206) offset = 0;
        /** Info response code. */
        try {
          // A 2xx answer ends the loop while connected. errorReason holds the response message
          // only long enough to log it and is then cleared.
          log.writeInfoEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_I_RESPONSECODE"),
                             currentURL.getHost(), String.valueOf(code),
                             currentFile.getName());
        } catch(Exception e) {}
        try {
          /** Info response message. */
          errorReason = http.getResponseMessage();
          try {
            log.writeInfoEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_I_RESPONSEMSG"),
                               currentURL.getHost(), errorReason,
                               currentFile.getName());
          } catch(Exception e) {}
          errorReason = null;
        } catch(Exception e) {
          errorReason = e.getMessage();
          /** Error. */
          curErrors=curErrors+1;
        }
        break;
      } else {
        /** Error. */
        curErrors=curErrors+1;
        /** Info. */
        try {
          // Any other code, including other 3xx codes such as 301, counts an error and
          // disconnects. 400, 401, 403, 404 and 405 become ERROR_URLRESPONSE; every other code,
          // for example 500 or 503, becomes ERROR_URLCONNECT.
          log.writeInfoEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_I_RESPONSECODE"),
                             currentURL.getHost(), String.valueOf(code),
                             currentFile.getName());
        } catch(Exception e) {}
        try {
          /** Info response message. */
          errorReason = http.getResponseMessage();
          try {
            log.writeInfoEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_I_RESPONSEMSG"),
                               currentURL.getHost(), errorReason,
                               currentFile.getName());
          } catch(Exception e) {}
          errorReason = null;
        } catch(Exception e) {
          errorReason = e.getMessage();
          /** Error. */
          curErrors=curErrors+1;
        }
        /** Disconnect. */
        disconnectHttp();
        /** Set error. */
        switch(code) {
          /** No force retry regardless of retry count. */
          case 400: /* Bad request */
          case 401: /* Unauthorized */
          case 403: /* Forbidden */
          case 404: /* Page Not Found */
          case 405: /* Method not allowed. */
            setCurrentStatus(state, runtime, ERROR_URLRESPONSE);
            break;
          /** Try to Retry. */
          default:
            setCurrentStatus(state, runtime, ERROR_URLCONNECT);
            break;
        }
        break;
      }
    }
    /** If not after redirect and connection. */
    if (connected) {
      /** Get content size, before setting error. */
      if (urlSize<0) {
        // getContentLength returns an int and gives -1 both for unknown lengths and for lengths
        // above Integer.MAX_VALUE. A 206 answer with 3000 remaining bytes from offset 2000 makes
        // urlSize 5000.
        try {
          // The size is read only while still unknown. It is -1 when the response gives no length.
          // A 206 answer gives the length of the rest, so the Range start is added.
          urlSize = http.getContentLength();
          if (code==206 && urlSize>=0) urlSize = urlSize+offset;
        } catch(Exception e8) {
          /** Error. */
          curErrors=curErrors+1;
          urlSize=-1;
        }
        /** Info content size. */
        try {
          log.writeInfoEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_I_CONTENTLENGTH"),
                             currentURL.getHost(), String.valueOf(urlSize),
                             currentFile.getName());
        } catch(Exception e) {}
      }
      /** Check if content-disposition changes name of file. */
      try {
        String cdHeader = null;
        // Content-Disposition is read only when start is exactly 0, a ranged request from the
        // beginning; a resumed or unranged request keeps the current name.
        if (start==0) {
          cdHeader = http.getHeaderField("Content-Disposition");
        }
        /** Analyse header. */
        if (cdHeader!=null && !cdHeader.equals("")) {
          // For attachment; filename="pkg.zip", the part before the first ; contains attachment,
          // the rest is searched for filename and cut at the next ;, and the value after = is
          // taken between the first pair of quotes, giving pkg.zip. An unquoted filename=pkg.zip
          // also gives pkg.zip. A header without ;, without attachment before the ;, or without
          // filename gives no name.
          int i = 0;
          int j = 0;

          /** Content-Disposition scanner. */
          i = cdHeader.indexOf(';', 0);
          if (i>0) {
            if (cdHeader.substring(0,i).indexOf("attachment")<0) { cdHeader = null; }
            else {
              cdHeader = cdHeader.substring(i+1);
            }
          } else { cdHeader = null; }
          if (cdHeader!=null) {
            i = cdHeader.indexOf("filename", 0);
            if (i>-1) {
              j = cdHeader.indexOf(';', i);
              if (j>0) {
                cdHeader = cdHeader.substring(i,j);
              } else {
                cdHeader = cdHeader.substring(i);
              }
            } else { cdHeader = null; }
          }
          if (cdHeader!=null) {
            i = cdHeader.indexOf('=', 0);
            if (i>0) {
              j = cdHeader.indexOf('\"', i+1);
              if (j>0) {
                i = j+1;
                j = cdHeader.indexOf('\"', i);
                if (j>0) { cdHeader = cdHeader.substring(i,j); }
                else { cdHeader = cdHeader.substring(i); }
              } else {
                cdHeader = cdHeader.substring(i+1);
              }
            } else { cdHeader = null; }
          }
        }

        /** Keep only the file name part of the suggested name. */
        if (cdHeader!=null) {
          // File.getName drops directory parts, so a suggested ../../x.zip becomes x.zip and stays
          // in the current file's directory.
          cdHeader = (new java.io.File(cdHeader)).getName();
        }

        /** Rename file if different. */
        if (cdHeader!=null && !cdHeader.equals("") &&
            !cdHeader.equals(currentFile.getName())) {
          // Taken names get .1, .2 appended as for redirects. A file not yet on disk just switches
          // to the new name; an existing one is renamed. If the rename fails or no free name was
          // found, the old name stays and a warning is logged.
          try {
            int i = 1;
            java.io.File f = null;
            f = new java.io.File(currentFile.getParent()+java.io.File.separator+cdHeader);
            while (f.exists() && i<1024) {
              String t = f.getPath()+"."+i;
              f = new java.io.File(t);
              i++;
            }
            /** Info. */
            try {
              log.writeInfoEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_I_FILERENAME"),
                                 currentFile.getName(), f.getName());
            } catch(Exception e3) {}
            if (i<1024 && (!currentFile.exists() ||
                          (currentFile.renameTo(f))) ) {
              currentFile = f;
            } else {
              try {
                log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_FILERENAME"),
                                      currentFile.getPath());
              } catch(Exception ignore) {}
            }
          } catch(Exception tmp) {
            /** Info error, continue. */
            try {
              log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_FILERENAME"),
                                 currentFile.getPath());
            } catch(Exception ignore) {}
          }
        }
      } catch (Exception tmp) {
        /** Ignore tmp error. */
        curErrors=curErrors+1;
      }
      /** Check content type. */
      try {
        // The expected type is guessed from the file name's extension. Names not ending in .html,
        // .htm, .txt, .cgi, .php or .zip expect nothing in particular.
        String expectedType = null;
        String contentType = null;
        try {
          String currentName = new String(currentFile.getName()).toLowerCase();
          if (    currentName.endsWith(".html") ||
                  currentName.endsWith(".htm") ||
                  currentName.endsWith(".txt") ||
                  currentName.endsWith(".cgi") ||
                  currentName.endsWith(".php")
                  ) {
            expectedType = "text/html";
          } else if (
                  currentName.endsWith(".zip")
                  ) {
            expectedType = "application/zip";
          } else {
            expectedType = "don't care/unknown";
          }
        } catch(Exception ex) {
          expectedType = "exception/unknown";
        }
        contentType = http.getContentType();
        // A text/html answer for a name that does not expect HTML is refused with ERROR_URLCONTENT
        // and the connection is closed, so an HTML page is not saved under a name such as pkg.zip.
        if (expectedType!=null && contentType!=null) {
          if (!(expectedType.indexOf("text/html")>=0) &&
              (contentType.indexOf("text/html")>-1)) {
            /** Error. */
            curErrors=curErrors+1;
            /** Disconnect. */
            disconnectHttp();
            /** Error. */
            setCurrentStatus(state, runtime, ERROR_URLCONTENT);
            /** Info response message. */
            try {
              log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_CONTENTTYPE"),
                                  currentURL.getHost(), currentFile.getName());
            } catch(Exception e) {}
            return;
          }
          // Requested extraction is dropped unless the name ends in .zip and, for a body starting
          // at 0, the server reports exactly application/zip; a resumed body with offset above 0
          // keeps it whatever its type. A missing content type, or any exception in this check,
          // also drops extraction and archive removal.
          synchronized(lock) {
            if ((request&REQUEST_UNZIP)!=0) {
              if (!expectedType.equals("application/zip")) {
                request &= ~(REQUEST_UNZIP | REQUEST_RMZIP);
              } else {
                if (!contentType.equals("application/zip")) {
                  if (offset==0) {
                    request &= ~(REQUEST_UNZIP | REQUEST_RMZIP);
                  }
                }
              }
            }
          }
        } else {
          /** Error. */
          curErrors=curErrors+1;
          /** Postpone zip extraction. */
          synchronized(lock) {
            request &= ~(REQUEST_UNZIP | REQUEST_RMZIP);
          }
        }
      } catch(Exception e) {
        /** Error. */
        curErrors=curErrors+1;
        /** Postpone zip extraction. */
        synchronized(lock) {
          request &= ~(REQUEST_UNZIP | REQUEST_RMZIP);
        }
      }
    } else {
      /** Info error. */
      if (error==ERROR_URLCONNECT ||
          error==ERROR_URLRESPONSE) {
        // Without a connection, connect and response failures are logged along with the reason
        // when one was captured.
        try {
          log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_CONNECTION"),
                              currentURL.getHost(),
                              currentFile.getName());
          if (errorReason!=null)
            log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_ERRORREASON"),
                                errorReason);
        } catch(Exception e) {}
      } else if (error==ERROR_URLREDIRECT) {
        /** Info error. */
        if (redir<maxRedirects) {
          // ERROR_URLREDIRECT with redir still below maxRedirects means a redirect could not be
          // followed, and it is turned into ERROR_URLCONNECT. Reaching maxRedirects keeps
          // ERROR_URLREDIRECT and logs the redirect limit instead.
          setCurrentStatus(state, runtime, ERROR_URLCONNECT);
          try {
            log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_REDIRECTION"),
                                currentURL.getHost(),
                                currentFile.getName());
            if (errorReason!=null)
              log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_ERRORREASON"),
                                  errorReason);
          } catch(Exception e) {}
        } else {
          /** Info error. */
          try {
            log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_MAXREDIRECTION"),
                                currentURL.getHost(),
                                currentFile.getName());
            if (errorReason!=null)
              log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_ERRORREASON"),
                                  errorReason);
          } catch(Exception e) {}
        }
      }
    }
  }

  /**
   * Closes the current HTTP connection once. When not connected it does nothing; otherwise it
   * disconnects, counting but ignoring any failure, and clears connected and offset so the next
   * connectHttp starts over.
   */
  final void disconnectHttp() {
    java.net.HttpURLConnection http = (java.net.HttpURLConnection)connection;

    /** Check if already disconnected. */
    if (!connected) {
      return;
    }

    /** Info disconnected. */
    try {
      log.writeInfoEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_I_DISCONNECTING"),
                         "http", currentURL.getHost());
    } catch(Exception e) {}
    /** Disonnect. */
    try {
      http.disconnect();
    } catch(Exception e) {
      /** Error. */
      curErrors=curErrors+1;
    }
    connected = false;
    offset = 0;
  }

  /**
   * Copies the body of the connection opened by connectHttp into currentFile in segments of
   * segSize bytes, verifying each when verification is on and writing it after the kept part. The
   * file is kept on a segment boundary, and the answer's start, offset, must equal the kept size,
   * or the attempt ends so the caller can reconnect. The transfer ends at the expected size
   * (urlSize, or maxSize when unknown), at end of stream, on STOP or PAUSE, or at the first error.
   * fileSize is left equal to the bytes actually written.
   */
  final void downloadHttp() {
    java.net.HttpURLConnection http = (java.net.HttpURLConnection)connection;
    java.io.InputStream in = null;
    java.io.RandomAccessFile saveFile = null;
    /** Set current state. */
    setCurrentStatus(state, RUNTIME_DOWNLOADING, ERROR_SUCCESS);
    try {
      log.writeInfoEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_I_DOWNLOADING"),
                         currentURL.getHost(), currentFile.getName());
    } catch(Exception e) {}
    /** Check if do not connected. */
    if (!connected) {
      /** Retry download. */
      setCurrentStatus(state, runtime, ERROR_URLCONNECT);
      try {
        log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_CONNECTION"),
                           currentURL.getHost(), String.valueOf(offset));
      } catch(Exception e) {}
      return;
    }
    /** Check if file exists. */
    try {
      // A missing file is created empty. A failure records ERROR_FILECREATE and returns before
      // anything is opened.
      if (!currentFile.exists()) {
        try {
          log.writeInfoEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_I_FILECREATE"),
                             currentFile.getPath());
        } catch(Exception e) {}
        if (!currentFile.createNewFile()) {
          setCurrentStatus(state, runtime, ERROR_FILECREATE);
          try {
            log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_FILECREATE"),
                                currentFile.getPath());
          } catch(Exception e2) {}
          fileSize = 0;
          return;
        }
      }
    } catch(Exception e) {
      setCurrentStatus(state, runtime, ERROR_FILECREATE);
      try {
        log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_FILECREATE"),
                            currentFile.getPath());
      } catch(Exception e2) {}
      fileSize = 0;
      return;
    }
    /** Open pointer to file. */
    try {
      saveFile = new java.io.RandomAccessFile(currentFile, "rw");
    } catch(Exception e) {
      setCurrentStatus(state, runtime, ERROR_FILEOPEN);
      /** Info. */
      try {
        log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_FILEOPEN"),
                            currentFile.getPath());
      } catch(Exception e2) {}
      return;
    }
    /** Check file size, and set position to end of file. */
    long seq = 0;
    long fileLength = 0;
    try {
      fileLength = saveFile.length();
      // Trailing partial bytes are cut so the file ends on a segment boundary. With segSize 1000
      // and a 2500-byte file, seq is 2, fileSize is 2000 and the file is truncated to 2000. A body
      // that starts at 0 (offset 0) rewrites the file from the beginning.
      seq = (offset==0) ? 0 : fileLength/segSize;
      fileSize = seq*segSize;
      if (fileLength!=fileSize) {
        saveFile.setLength(fileSize);
        fileLength=fileSize;
      }
      // offset holds where the answer's body starts: the Range start for a 206, else 0. If the trimmed size differs, the bytes
      // would land at the wrong place, so the attempt ends with error 11 and the caller reconnects
      // from the right start.
      if (fileSize==offset) {
        /** Normal position to start downloading. */
      } else {
        /** Set error for reconnect. */
        curErrors=curErrors+1;
        try {
          saveFile.close();
        } catch(Exception e1) {}
        setCurrentStatus(state, runtime, ERROR_URLCONNECT);
        /** Info. */
        try {
          log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_CONNECTION"),
                             currentURL.getHost(), String.valueOf(offset));
        } catch(Exception e4) {}
        return;
      }
    } catch(Exception e) {
      /** Close file. */
      try {
        saveFile.close();
      } catch(Exception e4) {}
      setCurrentStatus(state, runtime, ERROR_FILEOPEN);
      /** Info. */
      try {
        log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_FILEOPEN"),
                            currentFile.getPath());
      } catch(Exception e3) {}
      return;
    }
    /** Input stream to read URL. */
    try {
      in = http.getInputStream();
    } catch(Exception e) {
      /** Error. */
      curErrors=curErrors+1;
      /** Set current status. */
      try {
        // A failure to get the body stream closes the file and records ERROR_URLDOWNLOAD; the file
        // stays as trimmed above.
        saveFile.close();
      } catch(Exception e1) {}
      setCurrentStatus(state, runtime, ERROR_URLDOWNLOAD);
      /** Info: disconnected. */
      try {
        log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_DOWNLOADING"),
                           currentURL.getHost(), currentFile.getName());
      } catch(Exception e1) {}
      return;
    }
    /** Copy data to saveFile. */
    long lengthTotal = 0;
    long counter = 0;
    // lengthTotal counts bytes written and counter is the index of the next segment, both starting
    // at the kept part. With fileSize 2000 and segSize 1000, writing resumes at byte 2000 with
    // segment 2.
    lengthTotal = fileSize;
    counter = seq;
    /** Loop to read, write and verify. */
    while (lengthTotal<(urlSize>0 ? urlSize : maxSize)) {
      /** Set current status. */
      setCurrentStatus(state, RUNTIME_DOWNLOADING, ERROR_SUCCESS);

      /** Get segment. */
      long segCounter=0;
      long segRead=0;
      // Fills buffer up to one full segment, since a single read may return fewer bytes, so buffer
      // must hold at least segSize bytes. fileSize grows with each read and runs ahead of
      // lengthTotal until the segment is written.
      while (segCounter<segSize) {
        // STOP and PAUSE are checked before every read, so a request takes effect within one read
        // call.
        synchronized(lock) {
          if ((request & (REQUEST_STOP|REQUEST_PAUSE))!=0)
            break;
        }
        try {
          // Same interrupt window as in connectHttp; a pending interrupt ends the segment with
          // ERROR_URLDOWNLOAD before reading.
          synchronized(iolk) {
            iofg = true;
            if (thread.interrupted()) {
              iofg = false;
            }
          }
          if (!iofg) {
            /** Error. */
            curErrors=curErrors+1;
            /** Set current status. */
            setCurrentStatus(state, runtime, ERROR_URLDOWNLOAD);
            break;
          }
          segRead = (long)in.read(buffer,(int)segCounter,(int)(segSize-segCounter));
          synchronized(iolk) {
            iofg = false;
            thread.interrupted();
          }
        } catch(Exception e) {
          synchronized(iolk) {
            iofg = false;
            thread.interrupted();
          }
          /** Error. */
          curErrors=curErrors+1;
          /** Set current status. */
          setCurrentStatus(state, runtime, ERROR_URLDOWNLOAD);
          break;
        }
        /** Check if read. */
        if (segRead>=0) {
          // A -1 from read marks end of stream. The partial segment gathered so far is still
          // verified and written below, and then the outer loop ends.
          segCounter=segCounter+segRead;
          fileSize=fileSize+segRead;
        } else {
          break;
        }
      }
      /** Check if stopped. */
      synchronized(lock) {
        // After STOP or PAUSE, the segment read so far is not written, and resetting fileSize to
        // lengthTotal after the loop drops it from the count.
        if ((request&(REQUEST_STOP|REQUEST_PAUSE))!=0)
          break;
      }
      /** Check error. */
      if (error != ERROR_SUCCESS) {
        /** Info: disconnected. */
        try {
          // A read failure likewise leaves the partial segment unwritten.
          log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_DOWNLOADING"),
                             currentURL.getHost(), currentFile.getName());
        } catch(Exception e1) {}
        break;
      }

      // The check compares both the expected size of segment counter and its content, so a short
      // last segment passes only when the verifier expects that size. Any verifier exception,
      // including a missing verifier, counts as a failed check.
      if (segCounter>0) {
        /** Verify. */
        boolean verified = true;
        if (verification) {
          setCurrentStatus(state, RUNTIME_VERIFYING, error);
          try {
            if(verifier.getSegmentSize(counter)!=segCounter) verified=false;
            if(!verifier.isSegmentVerified(buffer, counter)) verified=false;
          } catch(Exception e) {
            verified = false;
          }
        }
        // A failed check records ERROR_URLVERIFY and stops before writing, so the file never
        // receives an unverified segment.
        if (!verified) {
          /** Error. */
          curErrors=curErrors+1;
          /** Set current status. */
          setCurrentStatus(state, runtime, ERROR_URLVERIFY);
          /** Info. */
          try {
            log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_VERIFYING"),
                               String.valueOf(lengthTotal));
          } catch(Exception e0) {}
          break;
        } else {
          /** Write as long as vefification passes. */
          setCurrentStatus(state, RUNTIME_WRITING, error);
          /** Save file. */
          try {
            // The file is positioned at the end of the kept part before each write. At 0 no seek
            // is needed, since a newly opened RandomAccessFile starts there.
            if (lengthTotal>0)
              saveFile.seek(lengthTotal);
            saveFile.write(buffer,0,(int)segCounter);
            counter = counter + 1;
            lengthTotal = fileSize;
          } catch (java.io.IOException ie) {
            // An IOException from the file becomes ERROR_FILEWRITE, kept apart from network
            // errors; isWriteError reports it once the object is paused.
            errorReason = ie.getMessage();
            /** Info write error. */
            setCurrentStatus(state, runtime, ERROR_FILEWRITE);
            /** Info. */
            try {
              log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_FILEWRITE"),
                                 currentFile.getName(),
                                 String.valueOf(lengthTotal));
            } catch(Exception e2) {}
            break;
          } catch(Exception e) {
            /** Set current status. */
            setCurrentStatus(state, runtime, ERROR_URLDOWNLOAD);
            /** Info. */
            try {
              log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_DOWNLOADING"),
                                 currentURL.getHost(), currentFile.getName());
            } catch(Exception e1) {}
            break;
          }
        }
      }
      // End of stream ends the loop even below the expected size, and the check below then reports
      // the shortfall.
      if (segRead<0) {
        /* End of URL. */
        break;
      }
    }
    // fileSize is set back to the bytes actually written, dropping any part that was read but not
    // written.
    fileSize = lengthTotal;
    /** Info at end. */
    synchronized(lock) {
      // Only a run that ended with no error and no request is judged on size. A known urlSize must
      // be met exactly, so 4000 of 5000 bytes gives ERROR_FILESIZE. With an unknown size (urlSize
      // 0 or less), reaching maxSize counts as a size error.
      if (error == ERROR_SUCCESS &&
          ((request&(REQUEST_STOP|REQUEST_PAUSE))==0) &&
          ((urlSize > 0 && fileSize != urlSize) || (urlSize <= 0 && fileSize >= maxSize))) {
        /** Error incomplete file. */
        curErrors=curErrors+1;
        /** Set current status. */
        setCurrentStatus(state, runtime, ERROR_FILESIZE);
        /** Info. */
        try {
          if (urlSize>0) {
            log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_FILESIZE"),
                                String.valueOf(fileSize),
                                String.valueOf(urlSize),
                                currentFile.getName());
          } else {
            log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_FILESIZE"),
                                String.valueOf(fileSize),
                                "< "+String.valueOf(maxSize),
                                currentFile.getName());
          }
        } catch(Exception e1) {}
      }
    }
    /*
     * Closing file.
     */
    try {
      saveFile.close();
    } catch(Exception e1) {}
  }

  /*********************************************************************/

  /* Protocol HTTPS. */

  private void runHttps() {
    // Same launch as runHttp, with the HTTPS runner.
    thread = new com.sun.sdm.DownloadHttpsRunner(this);
    thread.start();
  }

  /**
   * Same flow as connectHttp, with two differences. SDMHttpsProperties prepares the connection
   * after the headers are set, and a failure there is only counted while the request goes on
   * without it. A 302 is followed only to an https Location.
   */
  final void connectHttps(String method, long start) {
    java.net.HttpURLConnection http = (java.net.HttpURLConnection)connection;
    com.sun.sdm.SDMHttpsProperties httpsProps = null;
    int code = 404;
    long redir = 0;

    /** Check if already connected. */
    if (connected) {
      return;
    }

    /** Set current status. */
    setCurrentStatus(state, runtime, ERROR_SUCCESS);
    errorReason = null;

    /** Connect with redirection. */
    while (redir<maxRedirects) {
      /** Reset status. */
      setCurrentStatus(state, runtime, ERROR_SUCCESS);
      errorReason = null;
      code = 404;

      /** Open connection and send request. */
      try {
        try {
          http.setFollowRedirects(false);
        } catch(SecurityException se) {
          /** Error. */
          curErrors=curErrors+1;
        }
        http = (java.net.HttpURLConnection)currentURL.openConnection();
        connection = http;
        http.setDoInput(true);
        /** Send request. */
        http.setRequestMethod(method);
        if (start>=0) {
          http.setRequestProperty("Range", "bytes="+start+"-");
          offset = start;
        } else {
          offset = 0;
        }
        http.setRequestProperty("User-Agent", "Sun Download Manager/2.0");
        try {
          // The properties are applied before connect, since a URLConnection's settings can no
          // longer be changed once it is connected.
          httpsProps = new com.sun.sdm.SDMHttpsProperties(http);
          httpsProps.setupProperties();
        } catch(Exception e) { /** Error. */ curErrors=curErrors+1; httpsProps = null;}
      } catch(Exception e) {
        errorReason = e.getMessage();
        /** Error. */
        curErrors=curErrors+1;
        setCurrentStatus(state, runtime, ERROR_URLCONNECT);
        break;
      }

      /** Connect. */
      try {
        synchronized(iolk) {
          iofg = true;
          if (thread.interrupted()) {
            iofg = false;
          }
        }
        if (!iofg) {
          /** Error. */
          curErrors=curErrors+1;
          setCurrentStatus(state, runtime, ERROR_URLCONNECT);
          break;
        }
        http.connect();
        synchronized(iolk) {
          iofg = false;
          thread.interrupted();
        }
      } catch(Exception ie) {
        synchronized(iolk) {
          iofg = false;
          thread.interrupted();
        }
        errorReason = ie.getMessage();
        /** Error. */
        curErrors=curErrors+1;
        setCurrentStatus(state, runtime, ERROR_URLCONNECT);
        break;
      }
      connected = true;

      /** Get response code. */
      try {
        code = http.getResponseCode();
      } catch(Exception e) {
        errorReason = e.getMessage();
        /** Error. */
        curErrors=curErrors+1;
        /** Disconnect. */
        disconnectHttps();
        /** Set error. */
        setCurrentStatus(state, runtime, ERROR_URLCONNECT);
        break;
      }

      /** Process response and error. */
      if (code==302) {
        boolean redirected = false;
        try {
          /** Get new URL. */
          String loc = http.getHeaderField("Location");
          java.net.URL nu=null;
          // Following only https locations means this download never moves to plain http.
          if (loc!=null && (nu = new java.net.URL(loc))!=null &&
              nu.getProtocol().equals("https")) {
            currentURL = nu;
            /** Disconnect. */
            disconnectHttps();
            /** Retry. */
            setCurrentStatus(state, runtime, ERROR_URLREDIRECT);
            /** Info: new url. */
            try {
              log.writeInfoEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_I_REDIRECTION"),
                                 currentFile.getName(), currentURL.getHost());
            } catch(Exception e3) {}
            /** Rename file if not exists. */
            boolean exists = false;
            try {
              exists = currentFile.exists();
            } catch(Exception e4) {}
            if (!exists) {
              try {
                String newname = null;
                if (System.getProperty("java.version").indexOf("1.2")==0) {
                  String str=currentURL.getFile();
                  str=str.substring(0,str.indexOf("?"));
                  newname = (new java.io.File(str)).getName();
                } else {
                  newname = (new java.io.File(currentURL.getPath())).getName();
                }
                if (newname!=null && !newname.equals("") &&
                    !newname.equals(currentFile.getName())) {
                  int i = 1;
                  java.io.File f = null;
                  f = new java.io.File(currentFile.getParent()+java.io.File.separator+newname);
                  while (i<1024 && f.exists()) {
                    String t = f.getPath()+"."+i;
                    f = new java.io.File(t);
                    i++;
                  }
                  /** Info. */
                  try {
                    log.writeInfoEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_I_FILERENAME"),
                                       currentFile.getName(), f.getName());
                  } catch(Exception e3) {}
                  if (i>=1024) {
                    try {
                      log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_FILERENAME"),
                                         currentFile.getPath());
                    } catch(Exception ignore) {}
                  } else {
                    currentFile = f;
                  }
                }
              } catch(Exception tmp) {
                /** Info error, continue. */
                try {
                  log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_FILERENAME"),
                                     currentFile.getPath());
                } catch(Exception ignore) {}
                /** Error. */
                curErrors=curErrors+1;
              }
            }
            redirected = true;
          } else if (nu!=null) {
            /* Invalid Redirection Link */
            try {
              log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_LINKPROTOCOL"), nu.getProtocol(), currentURL.getProtocol());
            } catch(Exception e4) {}
          }
        } catch(Exception tmp) {
          errorReason = tmp.getMessage();
        }
        if (!redirected) {
          /** Error. */
          curErrors=curErrors+1;
          /** Disconnect. */
          disconnectHttps();
          setCurrentStatus(state, runtime, ERROR_URLREDIRECT);
          break;
        }
        /** Go next. */
        redir=redir+1;
      } else if (code/100==2) {
        // Only a 206 answer starts at the Range start; any other 2xx body starts at 0.
        if (code!=206) offset = 0;
        /** Info response code. */
        try {
          log.writeInfoEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_I_RESPONSECODE"),
                             currentURL.getHost(), String.valueOf(code),
                             currentFile.getName());
        } catch(Exception e) {}
        try {
          /** Info response message. */
          errorReason = http.getResponseMessage();
          try {
            log.writeInfoEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_I_RESPONSEMSG"),
                               currentURL.getHost(), errorReason,
                               currentFile.getName());
          } catch(Exception e) {}
          errorReason = null;
        } catch(Exception e) {
          errorReason = e.getMessage();
          /** Error. */
          curErrors=curErrors+1;
        }
        break;
      } else {
        /** Error. */
        curErrors=curErrors+1;
        /** Info. */
        try {
          log.writeInfoEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_I_RESPONSECODE"),
                             currentURL.getHost(), String.valueOf(code),
                             currentFile.getName());
        } catch(Exception e) {}
        try {
          /** Info response message. */
          errorReason = http.getResponseMessage();
          try {
            log.writeInfoEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_I_RESPONSEMSG"),
                               currentURL.getHost(), errorReason,
                               currentFile.getName());
          } catch(Exception e) {}
          errorReason = null;
        } catch(Exception e) {
          errorReason = e.getMessage();
          /** Error. */
          curErrors=curErrors+1;
        }
        /** Disconnect. */
        disconnectHttps();
        /** Set error. */
        switch(code) {
          /** No force retry regardless of retry count. */
          case 400: /* Bad request */
          case 401: /* Unauthorized */
          case 403: /* Forbidden */
          case 404: /* Page Not Found */
          case 405: /* Method not allowed. */
            setCurrentStatus(state, runtime, ERROR_URLRESPONSE);
            break;
          /** Try to Retry. */
          default:
            setCurrentStatus(state, runtime, ERROR_URLCONNECT);
            break;
        }
        break;
      }
    }
    /** If not after redirect and connection. */
    if (connected) {
      /** Get content size, before setting error. */
      if (urlSize<0) {
        try {
          urlSize = http.getContentLength();
          // As for HTTP, the size of a 206 answer is the remaining length plus offset.
          if (code==206 && urlSize>=0) urlSize = urlSize+offset;
        } catch(Exception e8) {
          /** Error. */
          curErrors=curErrors+1;
          urlSize=-1;
        }
        /** Info content size. */
        try {
          log.writeInfoEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_I_CONTENTLENGTH"),
                             currentURL.getHost(), String.valueOf(urlSize),
                             currentFile.getName());
        } catch(Exception e) {}
      }
      /** Check if content-disposition changes name of file. */
      try {
        String cdHeader = null;
        if (start==0) {
          cdHeader = http.getHeaderField("Content-Disposition");
        }
        /** Analyse header. */
        if (cdHeader!=null && !cdHeader.equals("")) {
          int i = 0;
          int j = 0;

          /** Content-Disposition scanner. */
          i = cdHeader.indexOf(';', 0);
          if (i>0) {
            if (cdHeader.substring(0,i).indexOf("attachment")<0) { cdHeader = null; }
            else {
              cdHeader = cdHeader.substring(i+1);
            }
          } else { cdHeader = null; }
          if (cdHeader!=null) {
            i = cdHeader.indexOf("filename", 0);
            if (i>-1) {
              j = cdHeader.indexOf(';', i);
              if (j>0) {
                cdHeader = cdHeader.substring(i,j);
              } else {
                cdHeader = cdHeader.substring(i);
              }
            } else { cdHeader = null; }
          }
          if (cdHeader!=null) {
            i = cdHeader.indexOf('=', 0);
            if (i>0) {
              j = cdHeader.indexOf('\"', i+1);
              if (j>0) {
                i = j+1;
                j = cdHeader.indexOf('\"', i);
                if (j>0) { cdHeader = cdHeader.substring(i,j); }
                else { cdHeader = cdHeader.substring(i); }
              } else {
                cdHeader = cdHeader.substring(i+1);
              }
            } else { cdHeader = null; }
          }
        }

        /** Keep only the file name part of the suggested name. */
        if (cdHeader!=null) {
          // As in connectHttp, only the last element of the suggested name is used.
          cdHeader = (new java.io.File(cdHeader)).getName();
        }

        /** Rename file if different. */
        if (cdHeader!=null && !cdHeader.equals("") &&
            !cdHeader.equals(currentFile.getName())) {
          try {
            int i = 1;
            java.io.File f = null;
            f = new java.io.File(currentFile.getParent()+java.io.File.separator+cdHeader);
            while (f.exists() && i<1024) {
              String t = f.getPath()+"."+i;
              f = new java.io.File(t);
              i++;
            }
            /** Info. */
            try {
              log.writeInfoEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_I_FILERENAME"),
                                 currentFile.getName(), f.getName());
            } catch(Exception e3) {}
            if (i<1024 && (!currentFile.exists() ||
                          (currentFile.renameTo(f))) ) {
              currentFile = f;
            } else {
              try {
                log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_FILERENAME"),
                                      currentFile.getPath());
              } catch(Exception ignore) {}
            }
          } catch(Exception tmp) {
            /** Info error, continue. */
            try {
              log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_FILERENAME"),
                                 currentFile.getPath());
            } catch(Exception ignore) {}
          }
        }
      } catch (Exception tmp) {
        /** Ignore tmp error. */
        curErrors=curErrors+1;
      }
      /** Check content type. */
      try {
        String expectedType = null;
        String contentType = null;
        try {
          String currentName = new String(currentFile.getName()).toLowerCase();
          if (    currentName.endsWith(".html") ||
                  currentName.endsWith(".htm") ||
                  currentName.endsWith(".txt") ||
                  currentName.endsWith(".cgi") ||
                  currentName.endsWith(".php")
                  ) {
            expectedType = "text/html";
          } else if (
                  currentName.endsWith(".zip")
                  ) {
            expectedType = "application/zip";
          } else {
            expectedType = "don't care/unknown";
          }
        } catch(Exception ex) {
          expectedType = "exception/unknown";
        }
        contentType = http.getContentType();
        if (expectedType!=null && contentType!=null) {
          if (!(expectedType.indexOf("text/html")>=0) &&
              (contentType.indexOf("text/html")>-1)) {
            /** Error. */
            curErrors=curErrors+1;
            /** Disconnect. */
            disconnectHttps();
            /** Error. */
            setCurrentStatus(state, runtime, ERROR_URLCONTENT);
            /** Info response message. */
            try {
              log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_CONTENTTYPE"),
                                  currentURL.getHost(), currentFile.getName());
            } catch(Exception e) {}
            return;
          }
          synchronized(lock) {
            if ((request&REQUEST_UNZIP)!=0) {
              if (!expectedType.equals("application/zip")) {
                request &= ~(REQUEST_UNZIP | REQUEST_RMZIP);
              } else {
                if (!contentType.equals("application/zip")) {
                  if (offset==0) {
                    request &= ~(REQUEST_UNZIP | REQUEST_RMZIP);
                  }
                }
              }
            }
          }
        } else {
          /** Error. */
          curErrors=curErrors+1;
          /** Postpone zip extraction. */
          synchronized(lock) {
            request &= ~(REQUEST_UNZIP | REQUEST_RMZIP);
          }
        }
      } catch(Exception e) {
        /** Error. */
        curErrors=curErrors+1;
        /** Postpone zip extraction. */
        synchronized(lock) {
          request &= ~(REQUEST_UNZIP | REQUEST_RMZIP);
        }
      }
    } else {
      /** Info error. */
      if (error==ERROR_URLCONNECT ||
          error==ERROR_URLRESPONSE) {
        try {
          log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_CONNECTION"),
                              currentURL.getHost(),
                              currentFile.getName());
          if (errorReason!=null)
            log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_ERRORREASON"),
                                errorReason);
        } catch(Exception e) {}
      } else if (error==ERROR_URLREDIRECT) {
        /** Info error. */
        if (redir<maxRedirects) {
          setCurrentStatus(state, runtime, ERROR_URLCONNECT);
          try {
            log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_REDIRECTION"),
                                currentURL.getHost(),
                                currentFile.getName());
            if (errorReason!=null)
              log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_ERRORREASON"),
                                  errorReason);
          } catch(Exception e) {}
        } else {
          /** Info error. */
          try {
            log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_MAXREDIRECTION"),
                                currentURL.getHost(),
                                currentFile.getName());
            if (errorReason!=null)
              log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_ERRORREASON"),
                                  errorReason);
          } catch(Exception e) {}
        }
      }
    }
  }

  /**
   * Same as disconnectHttp, logged as https.
   */
  final void disconnectHttps() {
    java.net.HttpURLConnection http = (java.net.HttpURLConnection)connection;

    /** Check if already disconnected. */
    if (!connected) {
      return;
    }

    /** Info disconnected. */
    try {
      log.writeInfoEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_I_DISCONNECTING"),
                         "https", currentURL.getHost());
    } catch(Exception e) {}
    /** Disonnect. */
    try {
      http.disconnect();
    } catch(Exception e) {
      /** Error. */
      curErrors=curErrors+1;
    }
    connected = false;
    offset = 0;
  }

  /**
   * Same transfer as downloadHttp over the HTTPS connection, including the segment trim, the
   * offset match and the final size check.
   */
  final void downloadHttps() {
    java.net.HttpURLConnection http = (java.net.HttpURLConnection)connection;
    java.io.InputStream in = null;
    java.io.RandomAccessFile saveFile = null;
    /** Set current state. */
    setCurrentStatus(state, RUNTIME_DOWNLOADING, ERROR_SUCCESS);
    try {
      log.writeInfoEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_I_DOWNLOADING"),
                         currentURL.getHost(), currentFile.getName());
    } catch(Exception e) {}
    /** Check if do not connected. */
    if (!connected) {
      /** Retry download. */
      setCurrentStatus(state, runtime, ERROR_URLCONNECT);
      try {
        log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_CONNECTION"),
                           currentURL.getHost(), String.valueOf(offset));
      } catch(Exception e) {}
      return;
    }
    /** Check if file exists. */
    try {
      if (!currentFile.exists()) {
        try {
          log.writeInfoEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_I_FILECREATE"),
                             currentFile.getPath());
        } catch(Exception e) {}
        if (!currentFile.createNewFile()) {
          setCurrentStatus(state, runtime, ERROR_FILECREATE);
          try {
            log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_FILECREATE"),
                                currentFile.getPath());
          } catch(Exception e2) {}
          fileSize = 0;
          return;
        }
      }
    } catch(Exception e) {
      setCurrentStatus(state, runtime, ERROR_FILECREATE);
      try {
        log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_FILECREATE"),
                            currentFile.getPath());
      } catch(Exception e2) {}
      fileSize = 0;
      return;
    }
    /** Open pointer to file. */
    try {
      saveFile = new java.io.RandomAccessFile(currentFile, "rw");
    } catch(Exception e) {
      setCurrentStatus(state, runtime, ERROR_FILEOPEN);
      /** Info. */
      try {
        log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_FILEOPEN"),
                            currentFile.getPath());
      } catch(Exception e2) {}
      return;
    }
    /** Check file size, and set position to end of file. */
    long seq = 0;
    long fileLength = 0;
    try {
      fileLength = saveFile.length();
      // With offset 3000 and a 3400-byte file under segSize 1000, the file is cut to 3000 and
      // matches; with offset 0 it is cut to 0 and rewritten from the start.
      seq = (offset==0) ? 0 : fileLength/segSize;
      fileSize = seq*segSize;
      if (fileLength!=fileSize) {
        saveFile.setLength(fileSize);
        fileLength=fileSize;
      }
      if (fileSize==offset) {
        /** Normal position to start downloading. */
      } else {
        /** Set error for reconnect. */
        curErrors=curErrors+1;
        try {
          saveFile.close();
        } catch(Exception e1) {}
        setCurrentStatus(state, runtime, ERROR_URLCONNECT);
        /** Info. */
        try {
          log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_CONNECTION"),
                             currentURL.getHost(), String.valueOf(offset));
        } catch(Exception e4) {}
        return;
      }
    } catch(Exception e) {
      /** Close file. */
      try {
        saveFile.close();
      } catch(Exception e4) {}
      setCurrentStatus(state, runtime, ERROR_FILEOPEN);
      /** Info. */
      try {
        log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_FILEOPEN"),
                            currentFile.getPath());
      } catch(Exception e3) {}
      return;
    }
    /** Input stream to read URL. */
    try {
      in = http.getInputStream();
    } catch(Exception e) {
      /** Error. */
      curErrors=curErrors+1;
      /** Set current status. */
      try {
        saveFile.close();
      } catch(Exception e1) {}
      setCurrentStatus(state, runtime, ERROR_URLDOWNLOAD);
      /** Info: disconnected. */
      try {
        log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_DOWNLOADING"),
                           currentURL.getHost(), currentFile.getName());
      } catch(Exception e1) {}
      return;
    }
    /** Copy data to saveFile. */
    long lengthTotal = 0;
    long counter = 0;
    lengthTotal = fileSize;
    counter = seq;
    /** Loop to read, write and verify. */
    while (lengthTotal<(urlSize>0 ? urlSize : maxSize)) {
      /** Set current status. */
      setCurrentStatus(state, RUNTIME_DOWNLOADING, ERROR_SUCCESS);

      /** Get segment. */
      long segCounter=0;
      long segRead=0;
      while (segCounter<segSize) {
        synchronized(lock) {
          if ((request & (REQUEST_STOP|REQUEST_PAUSE))!=0)
            break;
        }
        try {
          synchronized(iolk) {
            iofg = true;
            if (thread.interrupted()) {
              iofg = false;
            }
          }
          if (!iofg) {
            /** Error. */
            curErrors=curErrors+1;
            /** Set current status. */
            setCurrentStatus(state, runtime, ERROR_URLDOWNLOAD);
            break;
          }
          segRead = (long)in.read(buffer,(int)segCounter,(int)(segSize-segCounter));
          synchronized(iolk) {
            iofg = false;
            thread.interrupted();
          }
        } catch(Exception e) {
          synchronized(iolk) {
            iofg = false;
            thread.interrupted();
          }
          /** Error. */
          curErrors=curErrors+1;
          /** Set current status. */
          setCurrentStatus(state, runtime, ERROR_URLDOWNLOAD);
          break;
        }
        /** Check if read. */
        if (segRead>=0) {
          segCounter=segCounter+segRead;
          fileSize=fileSize+segRead;
        } else {
          break;
        }
      }
      /** Check if stopped. */
      synchronized(lock) {
        if ((request&(REQUEST_STOP|REQUEST_PAUSE))!=0)
          break;
      }
      /** Check error. */
      if (error != ERROR_SUCCESS) {
        /** Info: disconnected. */
        try {
          log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_DOWNLOADING"),
                             currentURL.getHost(), currentFile.getName());
        } catch(Exception e1) {}
        break;
      }

      if (segCounter>0) {
        /** Verify. */
        boolean verified = true;
        if (verification) {
          setCurrentStatus(state, RUNTIME_VERIFYING, error);
          try {
            if(verifier.getSegmentSize(counter)!=segCounter) verified=false;
            if(!verifier.isSegmentVerified(buffer, counter)) verified=false;
          } catch(Exception e) {
            verified = false;
          }
        }
        if (!verified) {
          /** Error. */
          curErrors=curErrors+1;
          /** Set current status. */
          setCurrentStatus(state, runtime, ERROR_URLVERIFY);
          /** Info. */
          try {
            log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_VERIFYING"),
                               String.valueOf(lengthTotal));
          } catch(Exception e0) {}
          break;
        } else {
          /** Write as long as vefification passes. */
          setCurrentStatus(state, RUNTIME_WRITING, error);
          /** Save file. */
          try {
            if (lengthTotal>0)
              saveFile.seek(lengthTotal);
            saveFile.write(buffer,0,(int)segCounter);
            counter = counter + 1;
            lengthTotal = fileSize;
          } catch (java.io.IOException ie) {
            errorReason = ie.getMessage();
            /** Info write error. */
            setCurrentStatus(state, runtime, ERROR_FILEWRITE);
            /** Info. */
            try {
              log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_FILEWRITE"),
                                 currentFile.getName(),
                                 String.valueOf(lengthTotal));
            } catch(Exception e2) {}
            break;
          } catch(Exception e) {
            /** Set current status. */
            setCurrentStatus(state, runtime, ERROR_URLDOWNLOAD);
            /** Info. */
            try {
              log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_DOWNLOADING"),
                                 currentURL.getHost(), currentFile.getName());
            } catch(Exception e1) {}
            break;
          }
        }
      }
      if (segRead<0) {
        /* End of URL. */
        break;
      }
    }
    fileSize = lengthTotal;
    /** Info at end. */
    synchronized(lock) {
      if (error == ERROR_SUCCESS &&
          ((request&(REQUEST_STOP|REQUEST_PAUSE))==0) &&
          ((urlSize > 0 && fileSize != urlSize) || (urlSize <= 0 && fileSize >= maxSize))) {
        /** Error incomplete file. */
        curErrors=curErrors+1;
        /** Set current status. */
        setCurrentStatus(state, runtime, ERROR_FILESIZE);
        /** Info. */
        try {
          if (urlSize>0) {
            log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_FILESIZE"),
                                String.valueOf(fileSize),
                                String.valueOf(urlSize),
                                currentFile.getName());
          } else {
            log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_FILESIZE"),
                                String.valueOf(fileSize),
                                "< "+String.valueOf(maxSize),
                                currentFile.getName());
          }
        } catch(Exception e1) {}
      }
    }
    /*
     * Closing file.
     */
    try {
      saveFile.close();
    } catch(Exception e1) {}
  }

  /*********************************************************************/

  /* Protocol FTP. */

  private void runFtp() {
    // thread is assigned before start, as in runHttp.
    thread = new com.sun.sdm.DownloadThread(this);
    thread.start();
  }

  /**
   * Opens the FTP connection once, with no redirects or ranges, so offset is always 0 here. Each
   * failure path logs the host and reason itself, because there is no retry loop. Once connected,
   * it reads urlSize if unknown and applies the same content-type and extraction rules as
   * connectHttp.
   */
  final void connectFtp() {
    java.net.URLConnection ftp = connection;

    /** Check if already connected. */
    if (connected) {
      return;
    }

    /** Set current status. */
    setCurrentStatus(state, runtime, ERROR_SUCCESS);
    errorReason = null;

    /** Open connection and send request. */
    try {
      ftp = currentURL.openConnection();
      connection = ftp;
      ftp.setDoInput(true);
      /** No offset for ftp. */
      offset = 0;
      ftp.setRequestProperty("User-Agent", "Sun Download Manager/2.0");
    } catch(Exception e) {
      errorReason = e.getMessage();
      /** Error. */
      curErrors=curErrors+1;
      setCurrentStatus(state, runtime, ERROR_URLCONNECT);
      /** Info error. */
      try {
        log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_CONNECTION"),
                            currentURL.getHost(),
                            currentFile.getName());
        if (errorReason!=null)
          log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_ERRORREASON"),
                              errorReason);
      } catch(Exception e1) {}
      return;
    }

    /** Connect. */
    try {
      synchronized(iolk) {
        iofg = true;
        if (thread.interrupted()) {
          iofg = false;
        }
      }
      if (!iofg) {
        /** Error. */
        curErrors=curErrors+1;
        setCurrentStatus(state, runtime, ERROR_URLCONNECT);
        /** Info error. */
        try {
          log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_CONNECTION"),
                              currentURL.getHost(),
                              currentFile.getName());
        } catch(Exception e1) {}
        return;
      }
      // connect runs inside the iofg window, so pause and stop can interrupt it.
      ftp.connect();
      synchronized(iolk) {
        iofg = false;
        thread.interrupted();
      }
    } catch(Exception ie) {
      synchronized(iolk) {
        iofg = false;
        thread.interrupted();
      }
      errorReason = ie.getMessage();
      /** Error. */
      curErrors=curErrors+1;
      setCurrentStatus(state, runtime, ERROR_URLCONNECT);
      /** Info error. */
      try {
        log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_CONNECTION"),
                            currentURL.getHost(),
                            currentFile.getName());
        if (errorReason!=null)
          log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_ERRORREASON"),
                              errorReason);
      } catch(Exception e) {}
      return;
    }
    connected = true;

    /** Get content size, before setting error. */
    if (urlSize<0) {
      try {
        // getContentLength gives -1 when no size is known, and then only end of stream ends the
        // transfer.
        urlSize = ftp.getContentLength();
      } catch(Exception e8) {
        /** Error. */
        curErrors=curErrors+1;
        urlSize=-1;
      }
      /** Info content size. */
      try {
        log.writeInfoEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_I_CONTENTLENGTH"),
                           currentURL.getHost(), String.valueOf(urlSize),
                           currentFile.getName());
      } catch(Exception e) {}
    }
    /** Check content type. */
    try {
      String expectedType = null;
      String contentType = null;
      try {
        String currentName = new String(currentFile.getName()).toLowerCase();
        if (    currentName.endsWith(".html") ||
                currentName.endsWith(".htm") ||
                currentName.endsWith(".txt") ||
                currentName.endsWith(".cgi") ||
                currentName.endsWith(".php")
                ) {
          expectedType = "text/html";
        } else if (
                currentName.endsWith(".zip")
                ) {
          expectedType = "application/zip";
        } else {
          expectedType = "don't care/unknown";
        }
      } catch(Exception ex) {
        expectedType = "exception/unknown";
      }
      contentType = ftp.getContentType();
      if (expectedType!=null && contentType!=null) {
        if (!(expectedType.indexOf("text/html")>=0) &&
            (contentType.indexOf("text/html")>-1)) {
          /** Error. */
          curErrors=curErrors+1;
          /** Disconnect. */
          disconnectFtp();
          /** Error. */
          setCurrentStatus(state, runtime, ERROR_URLCONTENT);
          /** Info response message. */
          try {
            log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_CONTENTTYPE"),
                                currentURL.getHost(), currentFile.getName());
          } catch(Exception e) {}
          return;
        }
        synchronized(lock) {
          if ((request&REQUEST_UNZIP)!=0) {
            if (!expectedType.equals("application/zip")) {
              request &= ~(REQUEST_UNZIP | REQUEST_RMZIP);
            } else {
              if (!contentType.equals("application/zip")) {
                if (offset==0) {
                  request &= ~(REQUEST_UNZIP | REQUEST_RMZIP);
                }
              }
            }
          }
        }
      } else {
        /** Error. */
        curErrors=curErrors+1;
        /** Postpone zip extraction. */
        synchronized(lock) {
          request &= ~(REQUEST_UNZIP | REQUEST_RMZIP);
        }
      }
    } catch(Exception e) {
      /** Error. */
      curErrors=curErrors+1;
      /** Postpone zip extraction. */
      synchronized(lock) {
        request &= ~(REQUEST_UNZIP | REQUEST_RMZIP);
      }
    }
  }

  /**
   * Only clears connected and offset; no call is made on the connection. The stream is closed at
   * the end of downloadFtp.
   */
  final void disconnectFtp() {
    /** Check if already disconnected. */
    if (!connected) {
      return;
    }

    /** Info disconnected. */
    try {
      log.writeInfoEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_I_DISCONNECTING"),
                         "ftp", currentURL.getHost());
    } catch(Exception e) {}
    /** Disonnect. */
    connected = false;
    offset = 0;
  }

  /**
   * Resumes FTP transfers by reading the source from its start and skipping the kept bytes. The
   * local file is trimmed to whole segments, skipNBytes discards that many bytes of the stream,
   * and copying then proceeds as in downloadHttp. The loop ends at end of stream rather than at
   * the expected size.
   */
  final void downloadFtp() {
    java.net.URLConnection ftp = connection;
    java.io.InputStream in = null;
    java.io.RandomAccessFile saveFile = null;
    /** Set current state. */
    setCurrentStatus(state, RUNTIME_DOWNLOADING, ERROR_SUCCESS);
    try {
      log.writeInfoEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_I_DOWNLOADING"),
                         currentURL.getHost(), currentFile.getName());
    } catch(Exception e) {}
    /** Check if do not connected. */
    if (!connected) {
      /** Retry download. */
      setCurrentStatus(state, runtime, ERROR_URLCONNECT);
      try {
        log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_CONNECTION"),
                           currentURL.getHost(), String.valueOf(offset));
      } catch(Exception e) {}
      return;
    }
    /** Check if file exists. */
    try {
      if (!currentFile.exists()) {
        try {
          log.writeInfoEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_I_FILECREATE"),
                             currentFile.getPath());
        } catch(Exception e) {}
        if (!currentFile.createNewFile()) {
          setCurrentStatus(state, runtime, ERROR_FILECREATE);
          try {
            log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_FILECREATE"),
                                currentFile.getPath());
          } catch(Exception e2) {}
          fileSize = 0;
          return;
        }
      }
    } catch(Exception e) {
      setCurrentStatus(state, runtime, ERROR_FILECREATE);
      try {
        log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_FILECREATE"),
                            currentFile.getPath());
      } catch(Exception e2) {}
      fileSize = 0;
      return;
    }
    /** Open pointer to file. */
    try {
      saveFile = new java.io.RandomAccessFile(currentFile, "rw");
    } catch(Exception e) {
      setCurrentStatus(state, runtime, ERROR_FILEOPEN);
      /** Info. */
      try {
        log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_FILEOPEN"),
                            currentFile.getPath());
      } catch(Exception e2) {}
      return;
    }
    /** Check file size, and set position to end of file. */
    long seq = 0;
    long fileLength = 0;
    try {
      fileLength = saveFile.length();
      // Unlike HTTP, the trim is unconditional, since there is no Range answer to compare with;
      // 2500 bytes with segSize 1000 keep 2000.
      seq = fileLength/segSize;
      fileSize = seq*segSize;
      if (fileLength!=fileSize) {
        saveFile.setLength(fileSize);
        fileLength=fileSize;
      }
      /* No offset check for ftp, the stream is skipped instead. */
    } catch(Exception e) {
      /** Close file. */
      try {
        saveFile.close();
      } catch(Exception e4) {}
      setCurrentStatus(state, runtime, ERROR_FILEOPEN);
      /** Info. */
      try {
        log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_FILEOPEN"),
                            currentFile.getPath());
      } catch(Exception e3) {}
      return;
    }
    /** Input stream to read URL. */
    boolean eof = false;
    try {
      in = ftp.getInputStream();
      // offset is set to the kept size. skipNBytes throws EOFException when the stream is shorter,
      // which ends the attempt with ERROR_URLDOWNLOAD.
      offset = fileSize;
      in.skipNBytes(offset);
      eof = false;
    } catch(Exception e) {
      /** Error. */
      curErrors=curErrors+1;
      /** Set current status. */
      try {
        saveFile.close();
        // saveFile is closed first, so the file is released even when in is still null and its
        // close throws.
        in.close();
      } catch(Exception e1) {}
      setCurrentStatus(state, runtime, ERROR_URLDOWNLOAD);
      /** Info: disconnected. */
      try {
        log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_DOWNLOADING"),
                           currentURL.getHost(), currentFile.getName());
      } catch(Exception e1) {}
      return;
    }
    /** Copy data to saveFile. */
    long lengthTotal = 0;
    long counter = 0;
    lengthTotal = fileSize;
    // counter starts at seq, the index of the first segment after the kept part. The loop below
    // runs while eof is false, even past urlSize or maxSize, so only end of stream, a request or
    // an error ends it.
    counter = seq;
    /** Loop to read, write and verify until end of stream. */
    while (eof==false || lengthTotal<(urlSize>0 ? urlSize : maxSize)) {
      /** Set current status. */
      setCurrentStatus(state, RUNTIME_DOWNLOADING, ERROR_SUCCESS);

      /** Get segment. */
      long segCounter=0;
      long segRead=0;
      while (segCounter<segSize) {
        synchronized(lock) {
          if ((request & (REQUEST_STOP|REQUEST_PAUSE))!=0)
            break;
        }
        try {
          synchronized(iolk) {
            iofg = true;
            if (thread.interrupted()) {
              iofg = false;
            }
          }
          if (!iofg) {
            /** Error. */
            curErrors=curErrors+1;
            /** Set current status. */
            setCurrentStatus(state, runtime, ERROR_URLDOWNLOAD);
            break;
          }
          // eof is set as soon as read returns -1. It lets the loop end and keeps a stream that
          // ended from being judged by size.
          if ((segRead = (long)in.read(buffer,(int)segCounter,(int)(segSize-segCounter)))<0) {
            eof = true;
          }
          synchronized(iolk) {
            iofg = false;
            thread.interrupted();
          }
        } catch(Exception e) {
          synchronized(iolk) {
            iofg = false;
            thread.interrupted();
          }
          /** Error. */
          curErrors=curErrors+1;
          /** Set current status. */
          setCurrentStatus(state, runtime, ERROR_URLDOWNLOAD);
          break;
        }
        /** Check if read. */
        if (segRead>=0) {
          segCounter=segCounter+segRead;
          fileSize=fileSize+segRead;
        } else {
          break;
        }
      }
      /** Check if stopped. */
      synchronized(lock) {
        if ((request&(REQUEST_STOP|REQUEST_PAUSE))!=0)
          break;
      }
      /** Check error. */
      if (error != ERROR_SUCCESS) {
        /** Info: disconnected. */
        try {
          log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_DOWNLOADING"),
                             currentURL.getHost(), currentFile.getName());
        } catch(Exception e1) {}
        break;
      }

      if (segCounter>0) {
        /** Verify. */
        boolean verified = true;
        if (verification) {
          setCurrentStatus(state, RUNTIME_VERIFYING, error);
          try {
            if(verifier.getSegmentSize(counter)!=segCounter) verified=false;
            if(!verifier.isSegmentVerified(buffer, counter)) verified=false;
          } catch(Exception e) {
            verified = false;
          }
        }
        if (!verified) {
          /** Error. */
          curErrors=curErrors+1;
          /** Set current status. */
          setCurrentStatus(state, runtime, ERROR_URLVERIFY);
          /** Info. */
          try {
            log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_VERIFYING"),
                               String.valueOf(lengthTotal));
          } catch(Exception e0) {}
          break;
        } else {
          /** Write as long as vefification passes. */
          setCurrentStatus(state, RUNTIME_WRITING, error);
          /** Save file. */
          try {
            if (lengthTotal>0) {
              saveFile.seek(lengthTotal);
            }
            saveFile.write(buffer,0,(int)segCounter);
            counter = counter + 1;
            lengthTotal = fileSize;
          } catch (java.io.IOException ie) {
            errorReason = ie.getMessage();
            /** Info write error. */
            setCurrentStatus(state, runtime, ERROR_FILEWRITE);
            /** Info. */
            try {
              log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_FILEWRITE"),
                                 currentFile.getName(),
                                 String.valueOf(lengthTotal));
            } catch(Exception e2) {}
            break;
          } catch(Exception e) {
            /** Set current status. */
            setCurrentStatus(state, runtime, ERROR_URLDOWNLOAD);
            /** Info. */
            try {
              log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_DOWNLOADING"),
                                 currentURL.getHost(), currentFile.getName());
            } catch(Exception e1) {}
            break;
          }
        }
      }
      if (segRead<0) {
        /* End of URL. */
        break;
      }
    }
    fileSize = lengthTotal;
    /** Info at end. */
    synchronized(lock) {
      // eof false is required as well, so a stream that reached its end is accepted whatever its
      // length.
      if (error == ERROR_SUCCESS &&
          ((request&(REQUEST_STOP|REQUEST_PAUSE))==0) &&
          ((urlSize > 0 && fileSize != urlSize) || (urlSize <= 0 && fileSize >= maxSize)) &&
          eof == false) {
        /** Error incomplete file. */
        curErrors=curErrors+1;
        /** Set current status. */
        setCurrentStatus(state, runtime, ERROR_FILESIZE);
        /** Info. */
        try {
          if (urlSize>0) {
            log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_FILESIZE"),
                                String.valueOf(fileSize),
                                String.valueOf(urlSize),
                                currentFile.getName());
          } else {
            log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_FILESIZE"),
                                String.valueOf(fileSize),
                                "< "+String.valueOf(maxSize),
                                currentFile.getName());
          }
        } catch(Exception e1) {}
      }
    }
    /*
     * Closing file and the ftp stream with its connection.
     */
    try {
      saveFile.close();
      in.close();
    } catch(Exception e1) {}
  }

  /*********************************************************************/

  /* Protocol FILE. */

  private void runFile() {
    // thread is assigned before start, as in runHttp.
    thread = new com.sun.sdm.DownloadStartThread(this);
    thread.start();
  }

  /**
   * Opens a file URL connection once with offset 0, reads the size if unknown, and applies the
   * same content-type and extraction rules as the other protocols. Its log entries name the local
   * file system and path instead of a host.
   */
  final void connectFile() {
    java.net.URLConnection filecon = connection;

    /** Check if already connected. */
    if (connected) {
      return;
    }

    /** Set current status. */
    setCurrentStatus(state, runtime, ERROR_SUCCESS);
    errorReason = null;

    /** Open connection and send request. */
    try {
      filecon = currentURL.openConnection();
      connection = filecon;
      filecon.setDoInput(true);
      /** Send request. */
      offset = 0;
      filecon.setRequestProperty("User-Agent", "Sun Download Manager/2.0");
    } catch(Exception e) {
      errorReason = e.getMessage();
      /** Error. */
      curErrors=curErrors+1;
      setCurrentStatus(state, runtime, ERROR_URLCONNECT);
      /** Info error. */
      try {
        log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_CONNECTION"),
                            com.sun.sdm.SDMRes.getMsg("LOGMSG_L_LOCALFS"),
                            currentURL.getFile());
        if (errorReason!=null)
          log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_ERRORREASON"),
                              errorReason);
      } catch(Exception e1) {}
      return;
    }

    /** Connect. */
    try {
      synchronized(iolk) {
        iofg = true;
        if (thread.interrupted()) {
          iofg = false;
        }
      }
      if (!iofg) {
        /** Error. */
        curErrors=curErrors+1;
        setCurrentStatus(state, runtime, ERROR_URLCONNECT);
        /** Info error. */
        try {
          log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_CONNECTION"),
                              com.sun.sdm.SDMRes.getMsg("LOGMSG_L_LOCALFS"),
                              currentURL.getFile());
        } catch(Exception e1) {}
        return;
      }
      filecon.connect();
      synchronized(iolk) {
        iofg = false;
        thread.interrupted();
      }
    } catch(Exception ie) {
      synchronized(iolk) {
        iofg = false;
        thread.interrupted();
      }
      errorReason = ie.getMessage();
      /** Error. */
      curErrors=curErrors+1;
      setCurrentStatus(state, runtime, ERROR_URLCONNECT);
      /** Info error. */
      try {
        log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_CONNECTION"),
                            com.sun.sdm.SDMRes.getMsg("LOGMSG_L_LOCALFS"),
                            currentURL.getFile());
        if (errorReason!=null)
          log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_ERRORREASON"),
                              errorReason);
      } catch(Exception e1) {}
      return;
    }
    connected = true;

    /** Get content size, before setting error. */
    if (urlSize<0) {
      try {
        urlSize = filecon.getContentLength();
      } catch(Exception e8) {
        /** Error. */
        curErrors=curErrors+1;
        urlSize=-1;
      }
      /** Info content size. */
      try {
        log.writeInfoEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_I_CONTENTLENGTH"),
                           com.sun.sdm.SDMRes.getMsg("LOGMSG_L_LOCALFS"), String.valueOf(urlSize),
                           currentURL.getFile());
      } catch(Exception e) {}
    }
    /** Check content type. */
    try {
      String expectedType = null;
      String contentType = null;
      try {
        String currentName = new String(currentFile.getName()).toLowerCase();
        if (    currentName.endsWith(".html") ||
                currentName.endsWith(".htm") ||
                currentName.endsWith(".txt") ||
                currentName.endsWith(".cgi") ||
                currentName.endsWith(".php")
                ) {
          expectedType = "text/html";
        } else if (
                currentName.endsWith(".zip")
                ) {
          expectedType = "application/zip";
        } else {
          expectedType = "don't care/unknown";
        }
      } catch(Exception ex) {
        expectedType = "exception/unknown";
      }
      contentType = filecon.getContentType();
      if (expectedType!=null && contentType!=null) {
        if (!(expectedType.indexOf("text/html")>=0) &&
            (contentType.indexOf("text/html")>-1)) {
          /** Error. */
          curErrors=curErrors+1;
          /** Disconnect. */
          disconnectFile();
          /** Error. */
          setCurrentStatus(state, runtime, ERROR_URLCONTENT);
          /** Info response message. */
          try {
            log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_CONTENTTYPE"),
                                com.sun.sdm.SDMRes.getMsg("LOGMSG_L_LOCALFS"), currentURL.getFile());
          } catch(Exception e) {}
          return;
        }
        synchronized(lock) {
          if ((request&REQUEST_UNZIP)!=0) {
            if (!expectedType.equals("application/zip")) {
              request &= ~(REQUEST_UNZIP | REQUEST_RMZIP);
            } else {
              if (!contentType.equals("application/zip")) {
                if (offset==0) {
                  request &= ~(REQUEST_UNZIP | REQUEST_RMZIP);
                }
              }
            }
          }
        }
      } else {
        /** Error. */
        curErrors=curErrors+1;
        /** Postpone zip extraction. */
        synchronized(lock) {
          request &= ~(REQUEST_UNZIP | REQUEST_RMZIP);
        }
      }
    } catch(Exception e) {
      /** Error. */
      curErrors=curErrors+1;
      /** Postpone zip extraction. */
      synchronized(lock) {
        request &= ~(REQUEST_UNZIP | REQUEST_RMZIP);
      }
    }
  }

  /**
   * A URLConnection has no disconnect method, so the source stream is closed and the flags are
   * cleared.
   */
  final void disconnectFile() {
    /** Check if already disconnected. */
    if (!connected) {
      return;
    }

    /** Info disconnected. */
    try {
      log.writeInfoEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_I_DISCONNECTING"),
                         "file", com.sun.sdm.SDMRes.getMsg("LOGMSG_L_LOCALFS")+":"+currentURL.getFile());
    } catch(Exception e) {}
    /** Disonnect. */
    try {
      connection.getInputStream().close();
    } catch(Exception e) {}
    connected = false;
    offset = 0;
  }

  /**
   * Copies a local source in the same way as downloadFtp: the target is trimmed to whole segments
   * and the same number of source bytes is skipped. Segments are then read, verified and written
   * as in downloadHttp until the expected size or end of stream, and a shortfall with no error or
   * request gives ERROR_FILESIZE.
   */
  final void downloadFile() {
    java.net.URLConnection filecon = connection;
    java.io.InputStream in = null;
    java.io.RandomAccessFile saveFile = null;
    /** Set current state. */
    setCurrentStatus(state, RUNTIME_DOWNLOADING, ERROR_SUCCESS);
    try {
      log.writeInfoEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_I_DOWNLOADING"),
                         com.sun.sdm.SDMRes.getMsg("LOGMSG_L_LOCALFS")+":"+currentURL.getFile(),
                         currentFile.getName());
    } catch(Exception e) {}
    /** Check if do not connected. */
    if (!connected) {
      /** Set error. */
      setCurrentStatus(state, runtime, ERROR_URLCONNECT);
      try {
        log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_CONNECTION"),
                           com.sun.sdm.SDMRes.getMsg("LOGMSG_L_LOCALFS")+":"+currentURL.getFile(),
                           String.valueOf(offset));
      } catch(Exception e) {}
      return;
    }
    /** Check if file exists. */
    try {
      if (!currentFile.exists()) {
        try {
          log.writeInfoEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_I_FILECREATE"),
                             currentFile.getPath());
        } catch(Exception e) {}
        if (!currentFile.createNewFile()) {
          setCurrentStatus(state, runtime, ERROR_FILECREATE);
          try {
            log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_FILECREATE"),
                                currentFile.getPath());
          } catch(Exception e2) {}
          fileSize = 0;
          return;
        }
      }
    } catch(Exception e) {
      setCurrentStatus(state, runtime, ERROR_FILECREATE);
      try {
        log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_FILECREATE"),
                            currentFile.getPath());
      } catch(Exception e2) {}
      fileSize = 0;
      return;
    }
    /** Open pointer to file. */
    try {
      saveFile = new java.io.RandomAccessFile(currentFile, "rw");
    } catch(Exception e) {
      setCurrentStatus(state, runtime, ERROR_FILEOPEN);
      /** Info. */
      try {
        log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_FILEOPEN"),
                            currentFile.getPath());
      } catch(Exception e2) {}
      return;
    }
    /** Check file size, and set position to end of file. */
    long seq = 0;
    long fileLength = 0;
    try {
      fileLength = saveFile.length();
      seq = fileLength/segSize;
      fileSize = seq*segSize;
      if (fileLength!=fileSize) {
        saveFile.setLength(fileSize);
        fileLength=fileSize;
      }
    } catch(Exception e) {
      /** Close file. */
      try {
        saveFile.close();
      } catch(Exception e4) {}
      setCurrentStatus(state, runtime, ERROR_FILEOPEN);
      /** Info. */
      try {
        log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_FILEOPEN"),
                            currentFile.getPath());
      } catch(Exception e3) {}
      return;
    }
    /** Input stream to read URL. */
    try {
      in = filecon.getInputStream();
      // skipNBytes throws when the source is shorter than the kept part, and that ends the attempt
      // with ERROR_URLDOWNLOAD.
      offset = fileSize;
      in.skipNBytes(offset);
    } catch(Exception e) {
      /** Error. */
      curErrors=curErrors+1;
      /** Set current status. */
      try {
        saveFile.close();
      } catch(Exception e1) {}
      setCurrentStatus(state, runtime, ERROR_URLDOWNLOAD);
      /** Info: disconnected. */
      try {
        log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_DOWNLOADING"),
                           com.sun.sdm.SDMRes.getMsg("LOGMSG_L_LOCALFS")+":"+currentURL.getFile(),
                           currentFile.getName());
      } catch(Exception e1) {}
      return;
    }
    /** Copy data to saveFile. */
    long lengthTotal = 0;
    long counter = 0;
    lengthTotal = fileSize;
    counter = seq;
    /** Loop to read, write and verify. */
    while (lengthTotal<(urlSize>0 ? urlSize : maxSize)) {
      /** Set current status. */
      setCurrentStatus(state, RUNTIME_DOWNLOADING, ERROR_SUCCESS);

      /** Get segment. */
      long segCounter=0;
      long segRead=0;
      while (segCounter<segSize) {
        synchronized(lock) {
          if ((request & (REQUEST_STOP|REQUEST_PAUSE))!=0)
            break;
        }
        try {
          synchronized(iolk) {
            iofg = true;
            if (thread.interrupted()) {
              iofg = false;
            }
          }
          if (!iofg) {
            /** Error. */
            curErrors=curErrors+1;
            /** Set current status. */
            setCurrentStatus(state, runtime, ERROR_URLDOWNLOAD);
            break;
          }
          segRead = (long)in.read(buffer,(int)segCounter,(int)(segSize-segCounter));
          synchronized(iolk) {
            iofg = false;
            thread.interrupted();
          }
        } catch(Exception e) {
          synchronized(iolk) {
            iofg = false;
            thread.interrupted();
          }
          /** Error. */
          curErrors=curErrors+1;
          /** Set current status. */
          setCurrentStatus(state, runtime, ERROR_URLDOWNLOAD);
          break;
        }
        /** Check if read. */
        if (segRead>=0) {
          segCounter=segCounter+segRead;
          fileSize=fileSize+segRead;
        } else {
          break;
        }
      }
      /** Check if stopped. */
      synchronized(lock) {
        if ((request&(REQUEST_STOP|REQUEST_PAUSE))!=0)
          break;
      }
      /** Check error. */
      if (error != ERROR_SUCCESS) {
        /** Info: disconnected. */
        try {
          log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_DOWNLOADING"),
                             com.sun.sdm.SDMRes.getMsg("LOGMSG_L_LOCALFS")+":"+currentURL.getFile(),
                             currentFile.getName());
        } catch(Exception e1) {}
        break;
      }

      if (segCounter>0) {
        /** Verify. */
        boolean verified = true;
        if (verification) {
          setCurrentStatus(state, RUNTIME_VERIFYING, error);
          try {
            if(verifier.getSegmentSize(counter)!=segCounter) verified=false;
            if(!verifier.isSegmentVerified(buffer, counter)) verified=false;
          } catch(Exception e) {
            verified = false;
          }
        }
        if (!verified) {
          /** Error. */
          curErrors=curErrors+1;
          /** Set current status. */
          setCurrentStatus(state, runtime, ERROR_URLVERIFY);
          /** Info. */
          try {
            log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_VERIFYING"),
                               String.valueOf(lengthTotal));
          } catch(Exception e0) {}
          break;
        } else {
          /** Write as long as vefification passes. */
          setCurrentStatus(state, RUNTIME_WRITING, error);
          /** Save file. */
          try {
            if (lengthTotal>0)
              saveFile.seek(lengthTotal);
            saveFile.write(buffer,0,(int)segCounter);
            counter = counter + 1;
            lengthTotal = fileSize;
          } catch (java.io.IOException ie) {
            errorReason = ie.getMessage();
            /** Info write error. */
            setCurrentStatus(state, runtime, ERROR_FILEWRITE);
            /** Info. */
            try {
              log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_FILEWRITE"),
                                 currentFile.getName(),
                                 String.valueOf(lengthTotal));
            } catch(Exception e2) {}
            break;
          } catch(Exception e) {
            /** Set current status. */
            setCurrentStatus(state, runtime, ERROR_URLDOWNLOAD);
            /** Info. */
            try {
              log.writeWarningEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_W_DOWNLOADING"),
                                 com.sun.sdm.SDMRes.getMsg("LOGMSG_L_LOCALFS")+":"+currentURL.getFile(),
                                 currentFile.getName());
            } catch(Exception e1) {}
            break;
          }
        }
      }
      if (segRead<0) {
        /* End of URL. */
        break;
      }
    }
    fileSize = lengthTotal;
    /** Info at end. */
    synchronized(lock) {
      if (error == ERROR_SUCCESS &&
          ((request&(REQUEST_STOP|REQUEST_PAUSE))==0) &&
          ((urlSize > 0 && fileSize != urlSize) || (urlSize <= 0 && fileSize >= maxSize))) {
        /** Error incomplete file. */
        curErrors=curErrors+1;
        /** Set current status. */
        setCurrentStatus(state, runtime, ERROR_FILESIZE);
        /** Info. */
        try {
          if (urlSize>0) {
            log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_FILESIZE"),
                                String.valueOf(fileSize),
                                String.valueOf(urlSize),
                                currentFile.getName());
          } else {
            log.writeErrorEntry(com.sun.sdm.SDMRes.getMsg("LOGMSG_E_FILESIZE"),
                                String.valueOf(fileSize),
                                "< "+String.valueOf(maxSize),
                                currentFile.getName());
          }
        } catch(Exception e1) {}
      }
    }
    /*
     * Closing file.
     */
    try {
      saveFile.close();
    } catch(Exception e1) {}
  }

  /*********************************************************************/

  /** Test main. */
  public static void main(String[] args) {
    // A single URL argument runs one download in the foreground. The object gets a null log, so
    // one is built from the same configuration, and write mode 0. startUrlDownloading returns once
    // the worker is launched, so waitUrlProcessing is needed before the final status is printed.
    if (args.length == 1) {
      try {
        com.sun.sdm.SDMConfigurationProperties c = new com.sun.sdm.SDMConfigurationProperties();
        // The proxy system properties follow the configuration. When no proxy is configured, host
        // and port are removed so an earlier value does not remain.
        if (c.getUseProxy()) {
          java.lang.System.getProperties().put("proxySet", "true");
          java.lang.System.getProperties().put("proxyHost", c.getProxyAddress());
          java.lang.System.getProperties().put("proxyPort", c.getProxyPort());
        } else {
          java.lang.System.getProperties().put("proxySet", "false");
          java.lang.System.getProperties().remove("proxyHost");
          java.lang.System.getProperties().remove("proxyPort");
        }
        com.sun.sdm.DownloadObject d = new com.sun.sdm.DownloadObject(args[0], c, null, 0);
        d.startUrlDownloading();
        d.waitUrlProcessing();
        System.out.println("Download status: "+d.getStatusMessage());
      } catch(Exception e) {
        com.sun.sdm.SDMUtility.printStackTrace(e);
      }
    } else {
      System.out.println("Usage: java com.sun.sdm.DownloadObject URL");
    }
  }

}
