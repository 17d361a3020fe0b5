package com.sun.sdm;

import java.io.File;
import java.io.Serializable;
import java.net.URL;

/**
 * This class represents all download operations definitions.
 */

public class DownloadObjectState
    implements Serializable
{
  //
  // Constants
  //

  /** Constant for overwriting a file */
  public static final int FILE_MODE_OVERWRITE = 0;

  /** Constant for renaming a file */
  public static final int FILE_MODE_RENAME = 1;

  /** Constant for appending to the existing file */
  public static final int FILE_MODE_APPEND = 2;

  /** Constant that represents HTTP scheme */
  public static final String URL_PROTOCOL_HTTP = "http";

  /** Constant that represents HTTPS scheme */
  public static final String URL_PROTOCOL_HTTPS = "https";

  /** Constant that represents FTP scheme */
  public static final String URL_PROTOCOL_FTP = "ftp";

  /** Constant that represents FILE scheme */
  public static final String URL_PROTOCOL_FILE = "file";

  //
  // Fields
  //

  /** URL location in a form of <code>java.net.URL</code> object */
  protected URL startupURL = null;

  /** URL location in a form of <code>java.net.URL</code> object */
  protected URL currentURL = null;

  /** The maximum number of download retries */
  protected static final long DEFAULT_MAXIMUM_RETRIES = 10;

  /** The maximum number of download retries */
  protected long maxRetries = DEFAULT_MAXIMUM_RETRIES;

  /** The maximum number of download redirects */
  protected static final long DEFAULT_MAXIMUM_REDIRECTS = 10;

  /** The maximum number of download redirects */
  protected long maxRedirects = DEFAULT_MAXIMUM_REDIRECTS;

  /** Size of the URL content */
  protected long urlSize = -1;

  /** The default file name for file download */
  protected static final String DEFAULT_FILE_NAME = "default.dat";

  /** File location in a form of <code>java.io.File</code> object */
  protected File startupFile = null;

  /** File location in a form of <code>java.io.File</code> object */
  protected File currentFile = null;

  /** Size of the file containing the download content */
  protected long fileSize = 0;

  /** File write mode (overwrite, rename, append) */
  protected int mode = FILE_MODE_OVERWRITE;

  /** Flag to enable/disable verification */
  protected boolean verification = true;

  /** The default maximum size */
  protected static final long DEFAULT_MAXIMUM_SIZE = 1048576; // 1024 * 1024 bytes

  /** The maximum size */
  protected long maxSize = DEFAULT_MAXIMUM_SIZE;

  /** The number of milliseconds between download portion failure and start of the new attempt */
  protected static final long DEFAULT_RETRY_INTERVAL = 1000; // 1 second

  /** Number of current download retries */
  protected long curAttempt = 0;

  /** Number of current errors */
  protected long curErrors = 0;

  /** The default download segment size */
  protected static final long DEFAULT_SEGMENT_SIZE = 262144; // 256 * 1024 bytes

  /** Download segment size */
  protected long segSize = DEFAULT_SEGMENT_SIZE;

  /** Common enumeration sources */

  protected static final int REQUEST_NONE     = 0;        /** No requests */
  /**
   * The low bits are one-shot commands that the worker thread clears when it acts on them. Each is
   * a distinct bit, so several can be pending at once.
   */
  protected static final int REQUEST_START    = 1;        /** Download start request */
  protected static final int REQUEST_PAUSE    = 2;        /** Download pause request */
  protected static final int REQUEST_RESUME   = 4;        /** Download resume request */
  protected static final int REQUEST_STOP     = 8;        /** Download stop request */
  /**
   * REQUEST_MASK covers the upper 16 bits, where the option flags below live.
   */
  protected static final int REQUEST_MASK     = 0xFFFF0000;   /** Download mask for request flags */

  /**
   * These options are not cleared by start, pause or stop handling. The worker clears UNZIP and
   * RMZIP for files whose names do not end in .zip.
   */
  protected static final int REQUEST_UNZIP    = 0x00010000;   /** Archive extraction request flag */
  protected static final int REQUEST_RMZIP    = 0x00020000;   /** Archive removal request flag */
  protected static final int REQUEST_RMSTOP   = 0x00040000;   /** File removal at stop flag */
  protected static final int REQUEST_LOOKUP   = 0x00080000;   /** Search file over network flag */

  /**
   * The worker reads and changes this while holding the download lock.
   */
  protected int request = REQUEST_NONE;           // Thread request flag

  /** State enumeration sources */

  protected static final int STATE_INITIALIZED  = 0;      /** Idle download state */
  protected static final int STATE_STARTED    = 1;        /** Start download state */
  protected static final int STATE_PAUSED     = 2;        /** Pause download state */
  protected static final int STATE_RESUMED    = 3;        /** Resume download state */
  protected static final int STATE_STOPPED    = 4;        /** Stop download state */
  protected static final int STATE_FINISHED   = 5;        /** Download finish state */
  protected static final int STATE_RETRIED    = 6;        /** Download retry state */

  /**
   * STATE_STARTED and STATE_RESUMED have no case in getCurrentStatus, so both report 501.
   */
  protected int state = STATE_INITIALIZED;        // Download thread state flag

  /** Runtime enumeration sources */

  protected static final int RUNTIME_NONE        = 0;       /** No runtime descriptions */
  protected static final int RUNTIME_STARTINGUP      = 1;       /** Download starting up */
  protected static final int RUNTIME_GETTINGPROPERTIES  = 2;       /** Download getting properties */
  protected static final int RUNTIME_GETTINGBUFFER    = 3;       /** Download getting buffers */
  protected static final int RUNTIME_PAUSING        = 4;       /** Download pausing */
  protected static final int RUNTIME_STOPPING        = 5;       /** Download stopping */
  protected static final int RUNTIME_CONNECTING      = 6;       /** Download connecting */
  protected static final int RUNTIME_RECONNECTING    = 7;       /** Download reconnecting */
  protected static final int RUNTIME_INITIALIZINGFILE   = 8;       /** Download file initialization */
  protected static final int RUNTIME_DOWNLOADING      = 9;       /** Download downloading */
  protected static final int RUNTIME_VERIFYING      = 10;      /** Download verifying */
  protected static final int RUNTIME_WRITING        = 11;      /** Download writing */
  protected static final int RUNTIME_EXTRACTING      = 12;      /** Download extracting */

  /**
   * runtime names the current step within a state.
   */
  protected int runtime = RUNTIME_NONE;          // Download thread runtime flag

  /** Error status enumeration sources */

  protected static final int ERROR_SUCCESS    = 0;        /** No errors */
  /**
   * A nonzero error shapes the status only while state is STATE_FINISHED, or when paused with
   * ERROR_FILEWRITE. In other states it is not reported.
   */
  protected static final int ERROR_FATAL      = 1;        /** Fatal error positive status */
  protected static final int ERROR_INVALDATA    = 2;        /** Invalid data positive status */
  protected static final int ERROR_MEMORY     = 3;        /** Memory related errors */
  protected static final int ERROR_FILEOPEN   = 4;        /** File open positive status */
  protected static final int ERROR_FILECREATE   = 5;        /** File creation positive status */
  protected static final int ERROR_FILEWRITE    = 6;        /** File writing positive status */
  protected static final int ERROR_FILEREMOVE   = 7;        /** File removal positive status */
  protected static final int ERROR_FILERENAME   = 8;        /** File renaming positive status */
  protected static final int ERROR_FILECLOSE    = 9;        /** File close positive status */
  protected static final int ERROR_FILESIZE   = 10;        /** File size positive status */
  protected static final int ERROR_URLCONNECT   = 11;        /** URL connection positive status */
  protected static final int ERROR_URLREDIRECT  = 12;        /** URL redirection positive status */
  protected static final int ERROR_URLRESPONSE  = 13;        /** URL response positive status */
  protected static final int ERROR_URLCONTENT   = 14;        /** URL content type positive status */
  protected static final int ERROR_URLDOWNLOAD  = 15;        /** URL download sequence positive status */
  protected static final int ERROR_URLVERIFY    = 16;        /** URL verify sequence positive status */
  protected static final int ERROR_ARCSTOPPED   = 17;        /** ZIP archive extraction interrupted positive status */
  protected static final int ERROR_ARCEXTRACT   = 18;        /** ZIP archive extraction error positive status */
  protected static final int ERROR_ARCCONFLICT  = 19;        /** ZIP archive collision positive status */
  protected static final int ERROR_ARCREMOVE    = 20;        /** ZIP-file removal positive status */

  /**
   * Zero means success; the worker compares against ERROR_SUCCESS after each step.
   */
  protected int error = ERROR_SUCCESS;            // Download error reason flag

  /**
   * Null makes getErrorReason return a generic localized message.
   */
  protected String errorReason = null;          // Download thread error reason description

  /** The maximum progress value */
  protected static final int DEFAULT_MAXIMUM_PROGRESS = 100;

  /** The default maximum suffix */
  protected static final int DEFAULT_MAXIMUM_SUFFIX = 1024;

  //
  // Public Methods
  //

  /**
   * Sets the write mode for downloaded file.
   *
   * @param writeMode the write mode for downloaded file
   */

  public void setWriteMode (int writeMode)
  {
    // Store new value, unknown values fall back to overwrite mode

    switch (writeMode)
    {
      case FILE_MODE_OVERWRITE:
      {
        // Set file overwrite download mode

        this.mode = FILE_MODE_OVERWRITE;
        break;
      }
      case FILE_MODE_RENAME:
      {
        // Set renamed file download mode

        this.mode = FILE_MODE_RENAME;
        break;
      }
      case FILE_MODE_APPEND:
      {
        // Set file append download mode

        this.mode = FILE_MODE_APPEND;
        break;
      }
      default:
      {
        // Set file overwrite download mode as default

        this.mode = FILE_MODE_OVERWRITE;
        break;
      }
    }
  }

  /**
   * Returns <code>true</code> if download is resumable. In other words, checks whether URL can be downloaded in several parts.
   *
   * @return the <code>boolean</code> status of the operation
   */

  public boolean isResumable ()
  {
    try
    {
      // Only FTP is reported as not resumable. Every other scheme, including file, counts as
      // resumable, and a null URL yields false.
      if (!currentURL.getProtocol().equals(URL_PROTOCOL_FTP))
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    catch (Exception exception)
    {
      // Return false as default

      return false;
    }
  }

  /**
   * Returns active verification status.
   *
   * @return verification status
   */

  public boolean isVerificationWorking ()
  {
    return verification;
  }

  /**
   * Returns error reason.
   *
   * @return the <code>String</code> error reason description
   * @see SDMRes
   */

  public String getErrorReason()
  {
    if (errorReason == null)
    {
      return SDMRes.getMsg("MISC_UNKNOWN_ERROR_REASON");
    }
    else
    {
      return errorReason;
    }
  }

  /**
   * Returns URL size, or the file size if the URL size is unknown.
   *
   * @return URL size in bytes.
   */

  public long getUrlSize ()
  {
    // A urlSize of -1 (the initial value) or 0 means unknown, so the bytes already on disk are
    // reported instead.
    if ((urlSize <= 0) && (fileSize >= 0))
    {
      return fileSize;
    }
    else
    {
      return urlSize;
    }
  }

  /**
   * Returns URL name as string.
   *
   * @return string representation of the URL
   */

  public String getUrlName()
  {
    String urlString = null;

    try
    {
      // The result is null when startupURL is unset, because the exception is swallowed.
      urlString = startupURL.toString();
    }
    catch (Exception exception)
    {
    }

    return urlString;
  }

  /**
   * Returns protocol for download URL.
   *
   * @return URL protocol
   */

  public String getUrlProtocol()
  {
    try
    {
      return startupURL.getProtocol();
    }
    catch (Exception exception)
    {
      return null;
    }
  }

  /**
   * Returns host for download URL.
   *
   * @return URL host or local file system name
   */

  public String getUrlHost()
  {
    String host = null;

    try
    {
      // The file scheme has no host, so the localized local-filesystem label is returned instead.
      if (startupURL.getProtocol().equals(URL_PROTOCOL_FILE))
      {
        return SDMRes.getMsg("LOGMSG_L_LOCALFS");
      }
      else
      {
        host = startupURL.getHost();
      }
    }
    catch (Exception exception)
    {
    }

    return host;
  }

  /**
   * Returns current downloaded file size.
   *
   * @return number of downloaded bytes
   */

  public long getFileSize ()
  {
    return fileSize;
  }

  /**
   * Returns startup saved file name.
   *
   * @return startup saved file name
   */

  public String getStartupFileName()
  {
    String fileName = null;

    try
    {
      fileName = startupFile.getName();
    }
    catch (Exception exception)
    {
    }

    return fileName;
  }

  /**
   * Returns current downloaded file name.
   *
   * @return current file on disk
   */

  public String getCurrentFileName()
  {
    String fileName = null;

    try
    {
      fileName = currentFile.getName();
    }
    catch (Exception exception)
    {
    }

    return fileName;
  }

  /**
   * Returns flag of the file name change.
   *
   * @return true or false - renamed file or not
   */

  public boolean isRenamed ()
  {
    try
    {
      // Only names are compared, not directories. A null file yields false.
      return !(startupFile.getName().equals(currentFile.getName()));
    }
    catch (Exception exception)
    {
      return false;
    }
  }

  /**
   * Returns current download file directory name.
   *
   * @return directory name of the downloaded file
   */

  public String getDirName()
  {
    String dirName = null;

    try
    {
        dirName = currentFile.getParent();
    }
    catch (Exception exception)
    {
    }

    return dirName;
  }

  /**
   * Returns flag that checks whether file exists in download location.
   *
   * @return true or false - file exists or not
   */

  public boolean fileExists ()
  {
    try
    {
      return currentFile.exists();
    }
    catch (Exception exception)
    {
      // An exception, such as a null currentFile, reports the file as present rather than absent.
      return true;
    }
  }

  /**
   * Returns flag that checks whether file exists in default download location.
   *
   * @return true or false - file exists or not
   */

  public boolean fileExists (SDMConfigurationProperties props)
  {
    try
    {
      // Use default properties if none are given

      if (props == null)
      {
        // If this constructor throws, props stays null, the lookup below fails, and the method
        // returns true.
        props = new SDMConfigurationProperties();
      }
    }
    catch (Exception exception)
    {
    }

    try
    {
      // Create object referring to some file location

      File file = null;

      // Create links to specific locations

      file = new File(props.getDownloadDirectory() + File.separator + currentFile.getName());

      // The path checked is the configured download directory plus the current file name, not
      // currentFile's own directory.
      return file.exists();
    }
    catch (Exception exception)
    {
      return true;
    }
  }

  /**
   * Returns size of the file to be downloaded.
   *
   * @return remaining file size in bytes
   */

  public long getRemainingSize()
  {
    long remainingSize = -1;

    // -1 signals an unknown size. For example, urlSize 1048576 and fileSize 262144 give 786432. A
    // file larger than urlSize gives 0, never a negative.
    if (urlSize > 0)
    {
      long fileRemainingSize = urlSize - fileSize;
      remainingSize = (fileRemainingSize > 0) ? fileRemainingSize : 0;
    }

    return remainingSize;
  }

  /**
   * Returns number of associated errors.
   *
   * @return number of associated errors
   */

  public long getCurrentErrors()
  {
    return curErrors;
  }

  /**
   * Returns download attempt.
   *
   * @return download attempt
   */

  public long getCurrentAttempt()
  {
    return curAttempt;
  }

  /**
   * Returns current download status.
   *
   * @return current download status
   */

  public int getCurrentStatus ()
  {
    // 501 covers states without a case here (STARTED, RESUMED) and any unlisted error while
    // finished.
    int status = SDMStatus.STATUS_UNKNOWN;

    // Set download status from state and error values

    switch (state)
    {
      case STATE_INITIALIZED:
      {
        status = SDMStatus.STATUS_QUEUED;
        break;
      }
      case STATE_PAUSED:
      {
        // Set download status for file writing error

        if (error == ERROR_FILEWRITE)
        {
          // A write failure pauses the download, and 214 tells it apart from an ordinary pause
          // (213).
          status = SDMStatus.STATUS_EFILEWRITE;
        }
        else
        {
          status = SDMStatus.STATUS_PAUSED;
        }
        break;
      }
      case STATE_STOPPED:
      {
        status = SDMStatus.STATUS_STOPPED;
        break;
      }
      case STATE_FINISHED:
      {
        // Set download status from runtime error values

        switch (error)
        {
          case ERROR_SUCCESS:
          {
            // Report archive status if extraction was requested

            if ((request & REQUEST_UNZIP) != 0x00000000)
            {
              status = SDMStatus.STATUS_ARCEXTRACTED;
            }
            else
            {
              status = SDMStatus.STATUS_DOWNLOADED;
            }
            break;
          }
          case ERROR_FATAL:
          {
            status = SDMStatus.STATUS_EFATAL;
            break;
          }
          case ERROR_INVALDATA:
          {
            status = SDMStatus.STATUS_EINVALDATA;
            break;
          }
          case ERROR_MEMORY:
          {
            status = SDMStatus.STATUS_EMEMORY;
            break;
          }
          case ERROR_FILEOPEN:
          {
            status = SDMStatus.STATUS_EFILEOPEN;
            break;
          }
          case ERROR_FILECREATE:
          {
            status = SDMStatus.STATUS_EFILECREATE;
            break;
          }
          case ERROR_FILEREMOVE:
          {
            status = SDMStatus.STATUS_EFILEREMOVE;
            break;
          }
          case ERROR_FILERENAME:
          {
            status = SDMStatus.STATUS_EFILERENAME;
            break;
          }
          case ERROR_FILECLOSE:
          {
            status = SDMStatus.STATUS_EFILECLOSE;
            break;
          }
          case ERROR_FILESIZE:
          {
            status = SDMStatus.STATUS_EFILESIZE;
            break;
          }
          case ERROR_URLCONNECT:
          {
            status = SDMStatus.STATUS_EURLCONNECT;
            break;
          }
          case ERROR_URLREDIRECT:
          {
            status = SDMStatus.STATUS_EURLREDIRECT;
            break;
          }
          case ERROR_URLRESPONSE:
          {
            status = SDMStatus.STATUS_EURLRESPONSE;
            break;
          }
          case ERROR_URLCONTENT:
          {
            status = SDMStatus.STATUS_EURLCONTENT;
            break;
          }
          case ERROR_URLDOWNLOAD:
          {
            status = SDMStatus.STATUS_EURLDOWNLOAD;
            break;
          }
          case ERROR_URLVERIFY:
          {
            status = SDMStatus.STATUS_EURLVERIFY;
            break;
          }
          case ERROR_ARCSTOPPED:
          {
            status = SDMStatus.STATUS_EXTRACTIONSTOPPED;
            break;
          }
          case ERROR_ARCEXTRACT:
          {
            status = SDMStatus.STATUS_EXTRACTIONFAILED;
            break;
          }
          // Archive codes do not follow error order: conflict is 404 and extract is 405.
          case ERROR_ARCCONFLICT:
          {
            status = SDMStatus.STATUS_EARCNAMECONFLICT;
            break;
          }
          case ERROR_ARCREMOVE:
          {
            status = SDMStatus.STATUS_EARCREMOVING;
            break;
          }
          default:
          {
            break;
          }
        }
        break;
      }
      case STATE_RETRIED:
      {
        status = SDMStatus.STATUS_REQUEUED;
        break;
      }
      default:
      {
        break;
      }
    }

    // Return status

    return status;
  }

  /**
   * Returns current download status message.
   *
   * @return current download status
   */

  public String getStatusMessage ()
  {
    return SDMStatus.getMsg(getCurrentStatus());
  }

  /**
   * Returns current download progress value in the range 0 - 100. Used for displaying as percentage.
   *
   * @return download progress value
   */

  public int getProgressValue ()
  {
    int progressValue = 0;

    // Update progress value

    if (urlSize > 0)
    {
      try
      {
        // Out progress depending on URL size

        progressValue = (int)((DEFAULT_MAXIMUM_PROGRESS * fileSize) / urlSize);
      }
      catch (Exception exception)
      {
        progressValue = 0;
      }

      if (progressValue < 0)
      {
        progressValue = 0;
      }
      if (progressValue > DEFAULT_MAXIMUM_PROGRESS)
      {
        progressValue = DEFAULT_MAXIMUM_PROGRESS;
      }
    }
    else if (urlSize == 0)
    {
      // Out 100 for 0-sized files

      progressValue = DEFAULT_MAXIMUM_PROGRESS;
    }
    else
    {
      // Out 0 if no progress or unknown state
    }

    // An empty resource (urlSize 0) reports 100, and an unknown size reports 0.
    return progressValue;
  }

  /**
   * Returns maximum progress value in the range 0 - 100. Used for displaying as percentage.
   *
   * @return maximum progress value
   */

  public int getMaximumProgress ()
  {
    // This is fixed, matching the clamp in getProgressValue.
    return DEFAULT_MAXIMUM_PROGRESS;
  }
}
