package com.sun.sdm;

/**
 * The possible values of <code>SDMDownloader</code>'s status.
 */
public class SDMStatus {
    /** Download has been created but has not yet been started. */
    public static final int CLASS_INITIALIZED = 0;

    /** Download is ready to start. */
    public static final int CLASS_READY = 1;

    /** Download is in an active state. */
    public static final int CLASS_RUNTIME = 2;

    /** Download has encountered an error. */
    public static final int CLASS_FAILED = 3;

    /** Download has finished. */
    public static final int CLASS_SUCCESS = 4;

    /** Download is invalid. */
    public static final int CLASS_INVALID = 5;

    /** Download has been created but has not yet been started. */
    public static final int STATUS_INITIALIZED = CLASS_INITIALIZED*100;

    /** Download is queued. */
    public static final int STATUS_QUEUED = CLASS_READY*100 + 1;

    /** The Download has been returned to the queue because its was stopped by
     *   user action.  All of the state associated with the download has been
     *   cleared.  The download file, if it was downloading has been removed.
     */
    public static final int STATUS_REQUEUED = CLASS_READY*100 + 2;

    /** Download is waiting for the startup thread to continue. */
    public static final int STATUS_STARTINGUP = CLASS_RUNTIME*100 + 1;

    /** Downloader is getting properties such as filesize,
     *	     modification date, etc.
     */
    public static final int STATUS_GETTINGPROPERTIES = CLASS_RUNTIME*100 + 2;

    /** Download is allocating memory to buffers. */
    public static final int STATUS_ALLOCATINGMEMORY = CLASS_RUNTIME*100 + 3;

    /**
     * Downloader is getting the pausing signal, the pause query is done
     * by the download thread to update status.
     */
    public static final int STATUS_PAUSINGDOWNLOAD = CLASS_RUNTIME*100 + 4;

    /**
     * Downloader is getting the stopping signal, the stop query is done
     * by the download thread to update status.
     */
    public static final int STATUS_STOPPINGDOWNLOAD = CLASS_RUNTIME*100 + 5;

    /** Downloader is creating and opening a connection to the download host. */
    public static final int STATUS_CONNECTING = CLASS_RUNTIME*100 + 6;

    /** Downloader is reinstating the connection to the download host. */
    public static final int STATUS_RECONNECTING = CLASS_RUNTIME*100 + 7;

    /** Downloader is setting fileSize and changing perms of the download
     *   file.
     */
    public static final int STATUS_INITIALIZINGFILE = CLASS_RUNTIME*100 + 8;

    /** Downloading which is actually moving bytes from start to
     *   finish.
     */
    public static final int STATUS_DOWNLOADING = CLASS_RUNTIME*100 + 9;

    /** Downloader is verifying the downloaded data. */
    public static final int STATUS_VERIFYING = CLASS_RUNTIME*100 + 10;

    /** Downloader is writing the data to the download file. */
    public static final int STATUS_WRITING = CLASS_RUNTIME*100 + 11;

    /** Extracting the *.arc file (Extended archive file type). */
    public static final int STATUS_EXTRACTING = CLASS_RUNTIME*100 + 12;

    /** Download is paused. */
    public static final int STATUS_PAUSED = CLASS_RUNTIME*100 + 13;

    /**
     * Filesystem fills up during download but after data has been
     * written at least once (See STATUS_EFILEOPEN).  This error 
     * also occurs when there is a permissions problem, or the 
     * file direvtory is not there.
     */
    public static final int STATUS_EFILEWRITE = CLASS_RUNTIME*100 + 14;

    /** The download has been stopped by user action. */
    public static final int STATUS_STOPPED = CLASS_FAILED*100 + 1;

    /** Fatal Error */
    public static final int STATUS_EFATAL = CLASS_FAILED*100 + 2;

    /** The download has stopped because one or more arguments to a method are 
     * invalid. */
    public static final int STATUS_EINVALDATA = CLASS_FAILED*100 + 3;

    /** The download has failed because creation of more memory for buffers
     *   has failed.  Perhaps there either insufficient heap to create new
     *   threads or there is not enough internal memory to be allocated for
     *   a new buffer.
     */
    public static final int STATUS_EMEMORY = CLASS_FAILED*100 + 4;

    /** The file which is being downloaded cannot be opened to check its
     *   state.
     */
    public static final int STATUS_EFILEOPEN = CLASS_FAILED*100 + 5;

    /** Download failed due to the file not being created. */
    public static final int STATUS_EFILECREATE = CLASS_FAILED*100 + 6;

    /** The file, due to error, cannot be removed when it is supposed to be
     *   removed.
     */
    public static final int STATUS_EFILEREMOVE = CLASS_FAILED*100 + 7;

    /** The download cannot rename the downloaded file. */
    public static final int STATUS_EFILERENAME = CLASS_FAILED*100 + 8;

    /** The download cannot close the downloaded file. */
    public static final int STATUS_EFILECLOSE = CLASS_FAILED*100 + 9;

    /** The download file size does not match expectations. */
    public static final int STATUS_EFILESIZE = CLASS_FAILED*100 + 10;

    /** The download cannot connect to the host. */
    public static final int STATUS_EURLCONNECT = CLASS_FAILED*100 + 11;

    /** There is a redirect error while a download auto redirects. */
    public static final int STATUS_EURLREDIRECT = CLASS_FAILED*100 + 12;

    /** The response from the host was not acceptable. */
    public static final int STATUS_EURLRESPONSE = CLASS_FAILED*100 + 13;

    /** The download was unable to read the content from the host. */
    public static final int STATUS_EURLCONTENT = CLASS_FAILED*100 + 14;

    /** The downloader was unable to download the file from the given URL.
     *   Perhaps the connection failed, or the retry count was exeeded.
     */
    public static final int STATUS_EURLDOWNLOAD = CLASS_FAILED*100 + 15;

    /** The file which was downloaded cannot be verified correctly. */
    public static final int STATUS_EURLVERIFY = CLASS_FAILED*100 + 16;

    /** Download as finished successfully. */
    public static final int STATUS_DOWNLOADED = CLASS_SUCCESS*100 + 1;

    /** Extraction of an extended install file, *.arc is complete. */
    public static final int STATUS_ARCEXTRACTED = CLASS_SUCCESS*100 + 2;

    /** Extraction of an extended install file, *.arc has been stopped before
     *   completion as requested by the user.
     */
    public static final int STATUS_EXTRACTIONSTOPPED = CLASS_SUCCESS*100 + 3;

    /** Extraction of an extended install file, *.arc has been failed because
     *   the target file already exists.
     */
    public static final int STATUS_EARCNAMECONFLICT = CLASS_SUCCESS*100 + 4;

    /** Files could not be extracted. */
    public static final int STATUS_EXTRACTIONFAILED = CLASS_SUCCESS*100 + 5;

    /** A file is being removed from the host because of a DirectoryCollision */
    public static final int STATUS_EARCREMOVING = CLASS_SUCCESS*100 + 6;

    /** Download status is Unknown. */
    public static final int STATUS_UNKNOWN = CLASS_INVALID*100 + 1;

    /** The integer range which starts a class of download status. */
    private static final int CLASS_MASK = 100;


    /** Does nothing; a static method, not a constructor. */
    public static void SDMStatus() {
    }

    /**
     * Get the class of the specified status.
     *
     * @param status     A specific status.
     */
    public static int getStatusClass(int status) {
        // Status codes are built as class*100 plus an offset, so integer division recovers the
        // class: STATUS_DOWNLOADING is 2*100+9 = 209, and 209/100 = 2, which is CLASS_RUNTIME.
        // Offsets must stay between 0 and 99, or a code would be reported under the next class.
        // Division truncates toward zero, so a negative status such as -5 yields 0, which is
        // CLASS_INITIALIZED.
        return status/CLASS_MASK;
    }

    /**
     * Get the text message corresponding to the specified status.
     *
     * This can be used by external downloaders to get the same
     * messages as SDM.
     *
     * @param status     A specific status.
     */
    public static String getMsg(int status) {
        try {
            // Every case label must be one of the constants above. A new status added without its
            // own case here falls through to the unknown text. Each resource key is the constant's
            // name followed by _TEXT, and SDMRes must supply that key.
            switch (status) {
            // STATUS_INITIALIZED is 0*100 = 0, the only code with no offset.
            case STATUS_INITIALIZED:
                return SDMRes.getMsg("STATUS_INITIALIZED_TEXT");
            case STATUS_QUEUED:
                return SDMRes.getMsg("STATUS_QUEUED_TEXT");
            case STATUS_REQUEUED:
                return SDMRes.getMsg("STATUS_REQUEUED_TEXT");
            case STATUS_STARTINGUP:
                return SDMRes.getMsg("STATUS_STARTINGUP_TEXT");
            case STATUS_GETTINGPROPERTIES:
                return SDMRes.getMsg("STATUS_GETTINGPROPERTIES_TEXT");
            case STATUS_ALLOCATINGMEMORY:
                return SDMRes.getMsg("STATUS_ALLOCATINGMEMORY_TEXT");
            case STATUS_PAUSINGDOWNLOAD:
                return SDMRes.getMsg("STATUS_PAUSINGDOWNLOAD_TEXT");
            case STATUS_STOPPINGDOWNLOAD:
                return SDMRes.getMsg("STATUS_STOPPINGDOWNLOAD_TEXT");
            case STATUS_CONNECTING:
                return SDMRes.getMsg("STATUS_CONNECTING_TEXT");
            case STATUS_RECONNECTING:
                return SDMRes.getMsg("STATUS_RECONNECTING_TEXT");
            case STATUS_INITIALIZINGFILE:
                return SDMRes.getMsg("STATUS_INITIALIZINGFILE_TEXT");
            case STATUS_DOWNLOADING:
                return SDMRes.getMsg("STATUS_DOWNLOADING_TEXT");
            case STATUS_VERIFYING:
                return SDMRes.getMsg("STATUS_VERIFYING_TEXT");
            case STATUS_WRITING:
                return SDMRes.getMsg("STATUS_WRITING_TEXT");
            case STATUS_EXTRACTING:
                return SDMRes.getMsg("STATUS_EXTRACTING_TEXT");

            // STATUS_PAUSED (213) and STATUS_EFILEWRITE (214) both sit in CLASS_RUNTIME, so
            // getStatusClass reports a write error as a runtime state, not as CLASS_FAILED.
            case STATUS_PAUSED:
                return SDMRes.getMsg("STATUS_PAUSED_TEXT");
            case STATUS_EFILEWRITE:
                return SDMRes.getMsg("STATUS_EFILEWRITE_TEXT");

            // Codes 301 to 316 make up CLASS_FAILED. STATUS_STOPPED (301) falls in this class even
            // though it follows a user stop.
            case STATUS_STOPPED:
                return SDMRes.getMsg("STATUS_STOPPED_TEXT");
            case STATUS_EFATAL:
                return SDMRes.getMsg("STATUS_EFATAL_TEXT");
            case STATUS_EINVALDATA:
                return SDMRes.getMsg("STATUS_EINVALDATA_TEXT");
            case STATUS_EMEMORY:
                return SDMRes.getMsg("STATUS_EMEMORY_TEXT");
            case STATUS_EFILEOPEN:
                return SDMRes.getMsg("STATUS_EFILEOPEN_TEXT");
            case STATUS_EFILECREATE:
                return SDMRes.getMsg("STATUS_EFILECREATE_TEXT");
            case STATUS_EFILEREMOVE:
                return SDMRes.getMsg("STATUS_EFILEREMOVE_TEXT");
            case STATUS_EFILERENAME:
                return SDMRes.getMsg("STATUS_EFILERENAME_TEXT");
            case STATUS_EFILECLOSE:
                return SDMRes.getMsg("STATUS_EFILECLOSE_TEXT");
            case STATUS_EFILESIZE:
                return SDMRes.getMsg("STATUS_EFILESIZE_TEXT");
            case STATUS_EURLCONNECT:
                return SDMRes.getMsg("STATUS_EURLCONNECT_TEXT");
            case STATUS_EURLREDIRECT:
                return SDMRes.getMsg("STATUS_EURLREDIRECT_TEXT");
            case STATUS_EURLRESPONSE:
                return SDMRes.getMsg("STATUS_EURLRESPONSE_TEXT");
            case STATUS_EURLCONTENT:
                return SDMRes.getMsg("STATUS_EURLCONTENT_TEXT");
            case STATUS_EURLDOWNLOAD:
                return SDMRes.getMsg("STATUS_EURLDOWNLOAD_TEXT");
            case STATUS_EURLVERIFY:
                return SDMRes.getMsg("STATUS_EURLVERIFY_TEXT");

            // Codes 401 to 406 make up CLASS_SUCCESS. That class also holds
            // STATUS_EARCNAMECONFLICT (404) and STATUS_EXTRACTIONFAILED (405), so class 4 alone
            // does not mean extraction succeeded; callers must check the exact status.
            case STATUS_DOWNLOADED:
                return SDMRes.getMsg("STATUS_DOWNLOADED_TEXT");
            case STATUS_ARCEXTRACTED:
                return SDMRes.getMsg("STATUS_ARCEXTRACTED_TEXT");
            case STATUS_EXTRACTIONSTOPPED:
                return SDMRes.getMsg("STATUS_EXTRACTIONSTOPPED_TEXT");
            case STATUS_EARCNAMECONFLICT:
                return SDMRes.getMsg("STATUS_EARCNAMECONFLICT_TEXT");
            case STATUS_EXTRACTIONFAILED:
                return SDMRes.getMsg("STATUS_EXTRACTIONFAILED_TEXT");
            case STATUS_EARCREMOVING:
                return SDMRes.getMsg("STATUS_EARCREMOVING_TEXT");

            // STATUS_UNKNOWN (501) has no case of its own and, like any unlisted value, lands
            // here.
            default:
                return SDMRes.getMsg("STATUS_UNKNOWN_TEXT");
            }
        } catch (Exception ex) {
            // A lookup failure is printed and the unknown text is tried once more. This second
            // call is outside the try, so if it also throws, the exception reaches the caller.
            ex.printStackTrace();
            return SDMRes.getMsg("STATUS_UNKNOWN_TEXT");
        }
    }
}
