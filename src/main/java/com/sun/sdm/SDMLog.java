package com.sun.sdm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.util.GregorianCalendar;

import javax.swing.JLabel;

/**
 * <p>Description: class for store the LOG data
 */

public class SDMLog
{
    /**
     * The file handle, flags and warning label are static and shared by every instance. Only cp
     * belongs to an instance, so all SDMLog objects write to the same file.
     */
    static final String LOG_FILE_NAME = "SDMlog.txt";
    static final int TYPE_INFO = 0;
    static final int TYPE_WARNING = 1;
    static final int TYPE_ERROR = 2;

    private static File logFile;
    private static FileWriter fileWriter;

    private static RandomAccessFile raf;

    private static JLabel warn_label;
    private SDMConfigurationProperties cp = null;

    private static boolean isInitialized = false;
    private static boolean logStoppedReported = false;
    private static boolean htmlLog = false;

    public SDMLog(SDMConfigurationProperties cp)
    {
        this.cp = cp;
    }

    /**
     * Check if log in HTML form
     * @return true if log is htmlLog, else otherwise
     */
    protected static boolean isHtmlLog()
    {
        return htmlLog;
    }

    /**
     * Setup initial log settings
     * @param cp configuration properties object
     * @param warn_label log's dialog label for missed log size warnings
     * @throws SDMException if some problems occurred while init log
     */
    public static void initLog(SDMConfigurationProperties cp, JLabel warn_label) throws SDMException
    {
        SDMLog.warn_label = warn_label;
        init(cp);
    }

    /**
     * Reports on log file size
     * @return size of current log file in bytes or '0' if no log file is opened
     */
    protected static long getSize()
    {
        // Returns 0 both when no file is open and when the length cannot be read, so 0 does not
        // prove the log is empty.
        if (raf == null) return 0;
        try{
            return raf.length();
        }     catch (Exception ex)
        {
            return 0;
        }
    }

    /**
     * Sets the log property and opens the log for writing
     * @param cp - configuration properties instance
     * @throws SDMException - if file could not be created
     */
    static void init(SDMConfigurationProperties cp) throws SDMException
    {
        logFile = new File(getLogFileName());
        try
        {
            // The flag is reset first, so re-opening an existing plain-text log does not keep HTML
            // mode from an earlier file.
            htmlLog = false;
            // createNewFile returns true only when this call created the file. Only a new file
            // gets the HTML header and HTML mode.
            boolean isNewFile = logFile.createNewFile();

            raf = new RandomAccessFile(logFile, "rw");
            // isNewFile if the file didn't exist before this call.
            if (isNewFile)
            {
                raf.writeBytes("<HTML> <BODY> <PRE><FONT size = \"3\">");
                htmlLog = true;
            }
            else
            {
                // Determine if the log file is htmlLog or old txt style
                raf.seek(0);
                String str = raf.readLine();
                if (str != null)
                {
                    // An existing file counts as HTML only if its first line starts with exactly
                    // "<HTML>". An empty file stays plain text.
                    if ((str.length() >= 6) && str.substring(0, 6).equals("<HTML>"))
                    {
                        htmlLog = true;
                    }
                }
                // Seeking to the end makes new entries append instead of overwriting the existing
                // content.
                raf.seek(raf.length());
            }
        }
        catch (Exception ex)
        {
            SDMException exception = new SDMException("EXM_COULDNOTCREATEFILE",ex);
            exception.addArg(getLogFileName());
            // The label shows the failure before the exception goes to the caller.
            warning(SDMRes.getMsg("LOG_NOT_INITED"));
            throw exception;
        }
        // This is reached only on success. After a failure isInitialized keeps its old value, so
        // while it is false, each new entry retries init.
        isInitialized = true;
    }

    /**
     * Completes the log's html file
     * @param raf
     * @throws IOException
     */
    protected void completeHtmlFile(RandomAccessFile raf) throws IOException
    {
        // The closing tags are written only in HTML mode. The caller supplies the handle and its
        // position.
        if (htmlLog)
        {
            raf.writeBytes("</PRE> </BODY> </HTML>\n");
        }
    }

    /**
     * Clears the contents of log and rewrite header
     */
    void clear()
    {
        try
        {
            // Only getLogFileName can throw here, and the File object itself is unused. If it
            // throws, the log is left untouched.
            new File(((SDMLog.getLogFileName())));
        }
        catch (SDMException ex)
        {
            //todo: how to show properly?
            ex.showError();
            return;
        }
        if (raf != null)
        {
            try
            {
                // The handle is closed before the delete, since platforms that lock open files
                // refuse to delete them.
                raf.close();
            }
            catch(Exception ex){}
            raf = null;
        }
        if(!logFile.delete())
        {
           SunDownloadManager.showError("Can not delete log file");
        }
        try
        {
            // The file no longer exists, so init creates it again with a fresh HTML header.
            init(cp);
        }
        catch (SDMException ex)
        {
            ex.showError();
        }
    }

    /** Writes an simple message with given type to the log-file
     * @param type type of message
     * @param message string with some additional information
     */
    void writeEntry(int type, String message)
    {
        String dateString = new GregorianCalendar().getTime().toString();                  //current date
        // An entry is the type tag, the date from Date.toString and the message, joined by colons.
        // In HTML mode the tag begins with a FONT color element.
        String str = getTypeString(type) + ":" + dateString + ":" +message;
        writeEntryToLog(str);
    }

    /** Writes an simple message with given type to the log-file
     * @param type type of message
     * @param message string with some additional information
     * @param first_arg arguments to insert in message
     */
    void writeEntry(int type, String message, String first_arg)
    {
        String dateString = new GregorianCalendar().getTime().toString();                  //current date
        String str = getTypeString(type)+ ":" + dateString + ":" + SDMUtility.insertArgumentsIntoMessage(message, first_arg);
        writeEntryToLog(str);
    }

    /** Writes an simple message with given type to the log-file
     * @param type type of message
     * @param message string with some additional information
     * @param first_arg arguments to insert in message
     * @param second_arg arguments to insert in message
     */
    void writeEntry(int type, String message, String first_arg, String second_arg)
    {
        String dateString = new GregorianCalendar().getTime().toString();                  //current date
        String str = getTypeString(type)+ ":" + dateString + ":" + SDMUtility.insertArgumentsIntoMessage(message, first_arg, second_arg);
        writeEntryToLog(str);
    }

    /** Writes an simple message with given type to the log-file
     * @param type type of message
     * @param message string with some additional information
     * @param first_arg arguments to insert in message
     * @param second_arg arguments to insert in message
     * @param third_arg arguments to insert in message
     */
    void writeEntry(int type, String message, String first_arg, String second_arg, String third_arg)
    {
        String dateString = new GregorianCalendar().getTime().toString();                  //current date
        String str = getTypeString(type)+ ":" + dateString + ":" +  SDMUtility.insertArgumentsIntoMessage(message, first_arg, second_arg, third_arg);
        writeEntryToLog(str);
    }

    /** Writes an simple message with given type to the log-file
     * @param type type of message
     * @param message string with some additional information
     * @param first_arg arguments to insert in message
     * @param second_arg arguments to insert in message
     * @param third_arg arguments to insert in message
     * @param fourth_arg arguments to insert in message
     */
        void writeEntry(int type, String message, String first_arg, String second_arg, String third_arg, String fourth_arg)
    {
        String dateString = new GregorianCalendar().getTime().toString();                  //current date
        String str = getTypeString(type)+ ":" + dateString + ":" +SDMUtility.insertArgumentsIntoMessage(message, first_arg, second_arg, third_arg, fourth_arg);
        writeEntryToLog(str);
    }

    /** Writes an simple INFO  message to the log-file
     * @param message string with some additional information
     */
    void writeInfoEntry(String message)
    {
        writeEntry(TYPE_INFO, message);
    }

    /** Writes an simple INFO  message to the log-file
     * @param message string with some additional information
     * @param first_arg arguments to insert in message
     */
    void writeInfoEntry(String message, String first_arg)
    {
        writeEntry(TYPE_INFO, message, first_arg);
    }

    /** Writes an simple INFO  message to the log-file
     * @param message string with some additional information
     * @param first_arg arguments to insert in message
     * @param second_arg arguments to insert in message
     */
    void writeInfoEntry(String message, String first_arg, String second_arg)
    {
        writeEntry(TYPE_INFO, message, first_arg, second_arg);
    }

    /** Writes an simple INFO  message to the log-file
     * @param message string with some additional information
     * @param first_arg arguments to insert in message
     * @param second_arg arguments to insert in message
     * @param third_arg arguments to insert in message
     */
    void writeInfoEntry(String message, String first_arg, String second_arg, String third_arg)
    {
        writeEntry(TYPE_INFO, message, first_arg, second_arg, third_arg);
    }

    /** Writes an simple INFO  message to the log-file
     * @param message string with some additional information
     * @param first_arg arguments to insert in message
     * @param second_arg arguments to insert in message
     * @param third_arg arguments to insert in message
     * @param fourth_arg arguments to insert in message
     */
    void writeInfoEntry(String message, String first_arg, String second_arg, String third_arg, String fourth_arg)
    {
        writeEntry(TYPE_INFO, message, first_arg, second_arg, third_arg, fourth_arg);
    }

    /** Writes an simple WARNING message to the log-file
     * @param message string with some additional information
     */
    void writeWarningEntry(String message)
    {
        writeEntry(TYPE_WARNING, message);
    }

    /** Writes an simple WARNING  message to the log-file
     * @param message string with some additional information
     * @param first_arg arguments to insert in message
     */
    void writeWarningEntry(String message, String first_arg)
    {
        writeEntry(TYPE_WARNING, message, first_arg);
    }

    /** Writes an simple WARNING  message to the log-file
     * @param message string with some additional information
     * @param first_arg arguments to insert in message
     * @param second_arg arguments to insert in message
     */
    void writeWarningEntry(String message, String first_arg, String second_arg)
    {
        writeEntry(TYPE_WARNING, message, first_arg, second_arg);
    }

    /** Writes an simple WARNING  message to the log-file
     * @param message string with some additional information
     * @param first_arg arguments to insert in message
     * @param second_arg arguments to insert in message
     * @param third_arg arguments to insert in message
     */
    void writeWarningEntry(String message, String first_arg, String second_arg, String third_arg)
    {
        writeEntry(TYPE_WARNING, message, first_arg, second_arg, third_arg);
    }

    /** Writes an simple WARNING  message to the log-file
     * @param message string with some additional information
     * @param first_arg arguments to insert in message
     * @param second_arg arguments to insert in message
     * @param third_arg arguments to insert in message
     * @param fourth_arg arguments to insert in message
     */
    void writeWarningEntry(String message, String first_arg, String second_arg, String third_arg, String fourth_arg)
    {
        writeEntry(TYPE_WARNING, message, first_arg, second_arg, third_arg, fourth_arg);
    }

    /** Writes an simple ERROR  message to the log-file
     * @param message string with some additional information
     */
    void writeErrorEntry(String message)
    {
        writeEntry(TYPE_ERROR, message);
    }

    /** Writes an simple ERROR  message to the log-file
     * @param message string with some additional information
     * @arg is argment to insert in the message
     */
    void writeErrorEntry(String message, String arg)
    {
        writeEntry(TYPE_ERROR, message, arg);
    }

    /** Writes an simple ERROR  message to the log-file
     * @param message string with some additional information
     * @param first_arg arguments to insert in message
     * @param second_arg arguments to insert in message
     */
    void writeErrorEntry(String message, String first_arg, String second_arg)
    {
        writeEntry(TYPE_ERROR, message, first_arg, second_arg);
    }

    /** Writes an simple ERROR  message to the log-file
     * @param message string with some additional information
     * @param first_arg arguments to insert in message
     * @param second_arg arguments to insert in message
     * @param third_arg arguments to insert in message
     */
    void writeErrorEntry(String message, String first_arg, String second_arg, String third_arg)
    {
        writeEntry(TYPE_ERROR, message, first_arg, second_arg, third_arg);
    }

    /** Writes an simple ERROR  message to the log-file
     * @param message string with some additional information
     * @param first_arg arguments to insert in message
     * @param second_arg arguments to insert in message
     * @param third_arg arguments to insert in message
     * @param fourth_arg arguments to insert in message
     */
    void writeErrorEntry(String message, String first_arg, String second_arg, String third_arg, String fourth_arg)
    {
         writeEntry(TYPE_ERROR, message, first_arg, second_arg, third_arg, fourth_arg);
    }

    /** Returns the reader object to read the content of this log file
     * @return log-file reader
     * @throws SDMException if file could noy be opened for generating error
     */
    Reader getReader() throws SDMException
    {
        Reader reader = null;
        try
        {
            // The reader opens the file by path on its own handle, apart from raf.
            reader = new BufferedReader(new FileReader(logFile));
        }
        catch (FileNotFoundException fe)
        {
            fe.printStackTrace();
            throw new SDMException("EXM_NOLOGFILE");
        }
        return reader;
    }

    FileInputStream getInputStream() throws FileNotFoundException
    {
        FileInputStream fis = new FileInputStream(logFile);
        return fis;
    }

    static String getLogFileName() throws SDMException
    {
        // The path is PROP_PATH, then the platform separator, then SDMlog.txt.
        return (new StringBuffer()).append(SDMProps.PROP_PATH).append(File.separator).append(LOG_FILE_NAME).toString();
    }

    /**
     * The function, which returns the string-tag of log type
     * @param type Type of log
     * @return the string, which means the type of log
     */
    private String getTypeString(int type)
    {
        String temp = "";
        String out = "";
        switch (type)
        {
            // HTML colors are black for info, green for warning and red for error. Any other type
            // gets black and the unknown-type label.
            case TYPE_INFO: if (htmlLog) temp = "<FONT color = \"black\">";
                            out = temp + SDMRes.getMsg("LOG_MESSAGE_TYPE_INFO");
                            break;
            case TYPE_WARNING: if (htmlLog) temp = "<FONT color = \"green\">";
                               out = temp + SDMRes.getMsg("LOG_MESSAGE_TYPE_WARNING");
                               break;
            case TYPE_ERROR: if (htmlLog) temp = "<FONT color = \"red\">";
                             out = temp + SDMRes.getMsg("LOG_MESSAGE_TYPE_ERROR");
                             break;
            default: if (htmlLog) temp = "<FONT color = \"black\">";
                     out = temp + SDMRes.getMsg("LOG_MESSAGE_TYPE_UNKNOWN");
        }
        return out;
    }

    /**
     * Add the entry, generated by other methods to log
     * @param str message to write to log
     */
    private void writeEntryToLog(String str)
    {
        // Initialization is lazy. If init fails here, the entry is dropped with no report.
        if (!isInitialized)
        {
            try
            {
                init(cp);
            }
            catch (Exception ex)
            {
                //Logger is down!
                return;
            }
        }
        try
        {
            int max_size = cp.getMaxLogSize();
            long l = logFile.length();
            // getMaxLogSize is in kilobytes. For 100, logging stops above 102400 bytes and a
            // near-full warning shows above 101376. The size comes from the file on disk, not from
            // raf.
            if (l  > max_size*1024)
            {
                warning(SDMRes.getMsg("LOG_STOPPED_TEXT"));
                // Past the limit only one more line is written: the stop notice, in place of the
                // message. Later entries are dropped until the file is back under the limit, for
                // example after clear.
                if (logStoppedReported) return;
                logStoppedReported = true;
                str = SDMRes.getMsg("LOG_STOPPED_TEXT");
            }
            else if (l  > (max_size-1)*1024)
            {
                logStoppedReported = false;
                warning(SDMRes.getMsg("LOG_ALMOST_EXOSTED"));
            }
            else
            {
                logStoppedReported = false;
                clear_warning(cp.getUseVerification());
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            warning(SDMRes.getMsg("LOG_NOT_MAXSIZE"));
        }

        try
        {
            // writeBytes keeps only the low byte of each char, so characters above U+00FF are
            // written altered. Each entry ends with CRLF.
            raf.writeBytes(str+"\r\n");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            warning(SDMRes.getMsg("LOG_WRITE_EX"));
        }
    }

    private static void warning(String text)
    {
        // warn_label is null unless initLog was called. Any failure, including that null, is
        // swallowed, so warnings never throw out of the logger.
        try{
            warn_label.setText(text);
        }catch(Exception ex)
        {
        }
    }

    private static void clear_warning(boolean verification)
    {
        try
        {
            // The same label also shows verification status: blank while verification is on, a
            // notice while it is off.
            if (verification)
            {
                warn_label.setText("   ");
            }
            else
            {
                warn_label.setText(SDMRes.getMsg("VERIFICATION_DISABLED"));
            }
        }
        catch(Exception ex) {}
    }


}
