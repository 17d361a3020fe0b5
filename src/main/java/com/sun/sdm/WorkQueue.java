/*
 * Keeps two linked lists of DownloadObject entries, waiting and completed, and shows them as a
 * three-column Swing table in which completed rows come first and waiting rows follow. Each change
 * to either list is saved by Java serialization to a file in the directory named by the "propdir"
 * system property. Before each save, the previous file is renamed to a backup whose name ends in
 * "%". The constructor leaves both lists null, so loadWorkQueue must run before any other method
 * that reads them; it reads the main file, falls back to the backup, or starts empty, and then
 * gives each entry the log and config again.
 */
package com.sun.sdm;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.NoSuchElementException;

import javax.swing.table.AbstractTableModel;

/**

Work Queue is place where waiting downloading files are strored

*/
public class WorkQueue extends AbstractTableModel {
    
    /**
     * Headers are looked up once, when the class loads, and their order matches the *_COLUMN
     * indexes below.
     */
    protected static final String[] columnNames = 
                new String[]{
            SDMRes.getMsg("QUEUE_COLUMN_FILENAME_TEXT"),
            SDMRes.getMsg("QUEUE_COLUMN_FILE_SIZE_TEXT"),
            SDMRes.getMsg("QUEUE_COLUMN_STATUS_TEXT"),
        };
    /**
     * The backup copy uses this same name with "%" appended; see moveWQFile and loadWorkQueue.
     */
    private static String QUEUE_FILE_NAME = "SDMWorkQueue.properties";
    
    protected static final int FILENAME_COLUMN = 0;
    protected static final int FILESIZE_COLUMN = 1;    
    protected static final int STATUS_COLUMN = 2;    
    protected static final int NUMBER_OF_COLUMNS = 3;
    /**
     * kb is appended to rounded sizes; unknown is shown when an entry's size is not positive.
     */
    private static final String kb = SDMRes.getMsg("KB");
    private static final String unknown = SDMRes.getMsg("UNKNOWN");
    
    
    /**
     * Waiting entries in download order; the head is the next one returned by
     * getNextWorkQueueEntry.
     */
    private LinkedList workQueue = null;
    /**
     * Finished entries; they fill table rows 0 to size-1, before the waiting rows.
     */
    private LinkedList completedWorkQueue = null;
    private Component parent;
    private SDMConfigurationProperties config;
    private SDMLog log;
    /**
     * While set, moveWQFile skips the rename, so the existing backup is kept and the next save
     * writes straight over the main file.
     */
    private boolean saveWQfailed = false;
    
    /**
     *
     * main constructor for class
     * @param parent
     * @param config  configuration settings
     * @param log
     *
     */
    public WorkQueue(Component parent, 
            SDMConfigurationProperties config, SDMLog log) {
        this.parent     = parent;
        this.config     = config;
        this.log        = log;
    }
    
    /**
     *
     * add file to the queue
     * @param dlo  download object
     * @see com.sun.sdm.DownloadObject
     *
     */
    void addWorkQueueEntry(DownloadObject dlo) {
        // New entries go to the tail, after every waiting entry, and the queue is saved at once.
        workQueue.addLast(dlo);
        saveWorkQueue();
    }

    /**
     * Moves the entry only if remove finds an equal entry in the waiting list; otherwise nothing
     * changes and nothing is saved.
     */
    void completeDlo(DownloadObject dlo) {
        if (workQueue.remove(dlo)) {
            completedWorkQueue.addLast(dlo);
            saveWorkQueue();
        }
    }
    
    private String getColumn(DownloadObject dlo, int column) {
        switch (column) {
            case FILENAME_COLUMN:
                return dlo.getCurrentFileName();
            case FILESIZE_COLUMN:
                long lsize = dlo.getUrlSize();
                String size;
                if (lsize > 0) {
                    // Rounds up to whole kilobytes: 1024 bytes gives 2047/1024 = 1, and 1025 bytes
                    // gives 2048/1024 = 2.
                    size = String.valueOf((lsize+1023) / 1024);
                    return (new StringBuffer(size)).
                            append(kb).
                            toString();
                } else {
                    return unknown;
                }
                
            case STATUS_COLUMN:
                return dlo.getStatusMessage();
            default:
                // An unknown column index gives an empty cell rather than an error.
                return "";
        }
        
    }

    public Class getColumnClass(int column) {
        return String.class;
    }

    public int getColumnCount() {
        return NUMBER_OF_COLUMNS;
    }

    public String getColumnName(int column) {
        // An index outside 0..2 throws ArrayIndexOutOfBoundsException from the array access.
        return columnNames[column];
    }

    /**
     * The completed count is also the table row of the first waiting entry.
     */
    int getCurWqeIndex() {
        return completedWorkQueue.size();
    }
    
    DownloadObject getDoneQueueEntry(int index) {
        DownloadObject dlo = null;
        // An index past the completed list gives null.
        if (completedWorkQueue.size() > index) {
            dlo = (DownloadObject)completedWorkQueue.get(index);
        }
        return dlo;
        
    }
    
    /**
     *
     * returns the number of downloaded files
     * @see com.sun.sdm.WorkQueue.getRowCount()
     *
     */

    public int getDoneRowCount() {
        return completedWorkQueue.size();
    }
    
    
    /**
     *
     * returns a column value of downloaded file
     * @see com.sun.sdm.WorkQueue.getValueAt()
     * @param row
     * @param column
     *
     */
    public Object getDoneValueAt(int row, int column) {
        if (completedWorkQueue.size() > row) {
            DownloadObject dlo = (DownloadObject)completedWorkQueue.get(row);
            if (dlo != null) {
                return getColumn(dlo, column);
            }
        }
        return null;
    }
    
    /**
     *
     * get name of file with downloading information
     *
     */
    
    private String getLogFileName() throws SDMException {
        return (System.getProperty("propdir") + File.separator + QUEUE_FILE_NAME);
    }
    
    /**
     * Only peeks; the entry stays at the head until completeDlo or a remove call takes it out.
     */
    DownloadObject getNextWorkQueueEntry() {   
        if (workQueue.size() > 0) {
            return (DownloadObject)workQueue.getFirst();
        } else {
            return null;
        }
    }
    
    DownloadObject getReadyQueueEntry(int index) {
        DownloadObject dlo = null;
        // Turns a table row into a waiting-list index: with 3 completed entries, row 5 maps to
        // index 2, and rows 0 to 2 give a negative qIndex and so null.
        int qIndex = index - completedWorkQueue.size();
        if (qIndex >= 0) {
            if (workQueue.size() > qIndex) {
                dlo = (DownloadObject)workQueue.get(qIndex);
            }
        }
        return dlo;
        
    }

    public int getRowCount() {
        return (workQueue.size() + completedWorkQueue.size());
    }
    
    /**
     *
     * get size of all files, that should be downloaded
     *
     */

    public long getTotalSize() {
      // The loop ends when next() throws NoSuchElementException, which returns the running sum; an
      // empty queue gives 0.
      ListIterator i = workQueue.listIterator(0);
      long result = 0;
      try {
        while (true) {
          DownloadObject dlo = (DownloadObject) i.next();
          // A single entry of unknown size makes the whole total 0, so a sum is reported only when
          // every size is known.
          if (dlo.getUrlSize() > 0)
            result += dlo.getUrlSize();
          else
            return 0;
        }
      } catch (NoSuchElementException e) {
        return result;
      }
    }
    
    public Object getValueAt(int row, int column) {
        // Rows below the completed count are read from the completed list; later rows are offset
        // into the waiting list.
        if (completedWorkQueue.size() > row) {
            DownloadObject dlo = (DownloadObject)completedWorkQueue.get(row);
            if (dlo != null) {
                return getColumn(dlo, column);
            }
        }
        // With 2 completed and 3 waiting entries, row 4 maps to waiting index 2; rows at or past
        // the total give null.
        if (workQueue.size() > (row - completedWorkQueue.size())) {
            DownloadObject dlo = (DownloadObject)workQueue.get(row - completedWorkQueue.size());
            if (dlo != null) {
                return getColumn(dlo, column);
            }
        }
        return null;
    }
    
    /**
     *
     * returns the entry at a table row: completed entries come first,
     * followed by the waiting ones
     *
     */
    DownloadObject getWorkQueueEntry(int index) {
        DownloadObject dlo = null;
        if (completedWorkQueue.size() > index) {
            return (DownloadObject)completedWorkQueue.get(index);
        }
        // Unlike getReadyQueueEntry, rows in the completed section return their completed entry
        // instead of null.
        int qIndex = index - completedWorkQueue.size();
        if (workQueue.size() > qIndex) {
            dlo = (DownloadObject)workQueue.get(qIndex);
        }
        return dlo;
    }
    
    boolean inCompleted(int[] selectedRows) {
        if (selectedRows == null) {
            return false;
        } 
        if (selectedRows.length == 0) {
            return false;
        }
        // Only the first selected row is checked, so the answer tells whether the selection starts
        // in the completed section.
        return (selectedRows[0] < completedWorkQueue.size());
        
    }
    
    /**
     *
     *  check for file in queue
     *  @param dlo  download object
     *  @see com.sun.sdm.DownloadObject
     *
     */
    protected boolean inQueue(DownloadObject dlo) {
        // Matches on file name and directory together, and checks waiting entries only; completed
        // ones are not looked at.
        ListIterator i = workQueue.listIterator(0);
        String curFile = dlo.getCurrentFileName();
        String dirName = dlo.getDirName();
        try {
            while (true) {
                DownloadObject myDlo = (DownloadObject) i.next();
                if ((curFile.equals(myDlo.getCurrentFileName())) && 
                        (dirName.equals(myDlo.getDirName()))) {
                    return true;
                }
            }
        } catch (NoSuchElementException e) {
            return false;
        }
    }
    
    boolean isComleted() {
        return completedWorkQueue.size() > 0;
    }
    
    boolean isEmpty() {
        return (workQueue.size() == 0);
    }
    
    /**
     *
     * Read work queue objects from file
     * @param log
     *
     */

    protected void loadWorkQueue(SDMLog log) {
        String logFileName = null;
        FileInputStream istream = null;
        ObjectInputStream ostream = null;
        try {
            // If the name can't be found, the lists are left as they were, which is null on the
            // first load.
            logFileName = getLogFileName();
        } catch (Exception e) {
            log.writeWarningEntry(SDMRes.getMsg("LOG_MESSAGE_CANT_DETERMINATE_WQ_NAME"));
            return;
        }
        /**
         *
         * start with empty queues when neither the queue file nor its backup exists
         */
        if (!(new File(logFileName).exists() || new File(logFileName + "%").exists())) {
            workQueue = new LinkedList();
            completedWorkQueue = new LinkedList();
            return;
        }
        // The inner try reads the main file; on any failure it closes that stream, deletes the
        // file, and retries the backup. A failure there reaches the outer catch, which starts both
        // lists empty. The read order matches the write order in saveWorkQueue: waiting list
        // first, then completed.
        try {
            try {
                istream = new FileInputStream(logFileName);
                ostream = new ObjectInputStream(istream);
                workQueue = (LinkedList)ostream.readObject();
                completedWorkQueue = (LinkedList)ostream.readObject();
            } catch (Exception e) {
                log.writeWarningEntry(SDMRes.getMsg("LOG_MESSAGE_CANT_LOAD_WQ"),
                    logFileName, e.getMessage());
                // The stream is closed before the delete.
                if (istream != null) try { istream.close(); } catch (Exception e2) { }
                // With the main file gone, the next save's moveWQFile finds nothing to rename and
                // keeps the backup.
                new File(logFileName).delete();
                logFileName = logFileName + "%";
                log.writeWarningEntry(SDMRes.getMsg("LOG_MESSAGE_LOAD_BACKUP_WQ"), logFileName);
                istream = new FileInputStream(logFileName);
                ostream = new ObjectInputStream(istream);
                workQueue = (LinkedList)ostream.readObject();
                completedWorkQueue = (LinkedList)ostream.readObject();
            }
        } catch (Exception e) {
            log.writeErrorEntry(SDMRes.getMsg("LOG_MESSAGE_CANT_LOAD_WQ"),
                logFileName, e.getMessage());
                workQueue = new LinkedList();
                completedWorkQueue = new LinkedList();
            return;
        } finally {
            // Closes whichever stream was opened last, main or backup.
            if (istream != null) try { istream.close(); } catch (Exception e) { }
        }
        
        // The loop over waiting entries ends with NoSuchElementException, so the pass over
        // completed entries runs inside that catch.
        ListIterator i = workQueue.listIterator(0);
        try {
            while (true) {
                DownloadObject dlo = (DownloadObject) i.next();
                dlo.setDownloadingLog(log,config);
                dlo.setUseVerification(config);
            }
        } catch (NoSuchElementException e) {
            // Walking backwards means removing index j does not shift entries that have not been
            // visited yet.
            for(int j=completedWorkQueue.size()-1; j>=0; j--) {
                DownloadObject dlo = (DownloadObject)completedWorkQueue.get(j);               
                // entries of status class 4 are dropped from the completed list
                if(SDMStatus.getStatusClass(dlo.getCurrentStatus())== 4) {
                    completedWorkQueue.remove(j);
                }                    
                else {
                    dlo.setDownloadingLog(log,config);
                    dlo.setUseVerification(config);
                }
             
            }
        }
    }
    
   /**
    * move Object
    *
    * @param int item number of first object for list
    * 
    * @param boolean isUp direction of object moving 
    * @return boolean true is move completed
    */
    boolean moveDlo(int item, boolean isUp) {
        // item is a waiting-list index, not a table row; moving the first entry up or the last
        // entry down is refused.
        if (isUp && item == 0) {
            return false;
        }
        if (!isUp && item >= workQueue.size() - 1) {
            return false;
        }
        DownloadObject dlo = null;
        try {
            // Removing and then inserting at the next position swaps the entry with its neighbour:
            // in [A,B,C], moving item 1 up gives [A,C] and then [B,A,C]. A bad index is caught
            // here.
            dlo = (DownloadObject)workQueue.remove(item);
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
        if (isUp) {
            workQueue.add(item - 1, dlo);
        } else {
            workQueue.add(item + 1, dlo);
        }
        
        saveWorkQueue();
        return true;
    }
    
    /**
     *
     * tiny metod for moving the work queue file to its backup name (name + "%")
     * @param fileName name of work queue file
     *
     */
    private boolean moveWQFile(String fileName) {
        if (saveWQfailed) return true; //We already in unpleasant situation;
        // false comes only from a failed delete of the old backup, a failed rename, or an
        // exception; saveWorkQueue then stops without writing.
        try {
            File conFile = new File(fileName);
            if (!conFile.exists()) return true; //Nothing to move
            File backName = new File(fileName + "%");
            if (backName.exists()) {
                if (!backName.delete()) return false; //Cant delete backup name
            }
            if (!conFile.renameTo(backName)) return false; //Cant move main name to backup name
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    
    DownloadObject removeDoneQueueEntry(int queueIndex) {
        DownloadObject dlo = null;
        
        // The index is into the completed list, and a save happens only when an entry was removed.
        if (completedWorkQueue.size() > queueIndex) {
            dlo = (DownloadObject)completedWorkQueue.remove(queueIndex);
            saveWorkQueue();
        }
        
        return dlo;
        
    }
    
    void removeDoneQueueEntry(DownloadObject dlo) {
        // Removal is by equals, and the save happens even if no entry matched.
        completedWorkQueue.remove(dlo);
        saveWorkQueue();
    }
    
    /**
     *
     * delete some object from workqueue
     * @param int index index of object for delete
     *
     */
    DownloadObject removeWorkQueueEntry(int index) {
        DownloadObject dlo = null;
        // The index is into the waiting list, not a table row.
        if(workQueue.size() > index) {
            dlo = (DownloadObject)workQueue.remove(index);
            saveWorkQueue();
        }
        return dlo;
    }
    
    /**
     *
     * delete some downloading object from workqueue
     * @param dlo object for delete
     * @see com.sun.sdm.DownloadObject
     *
     */
    void removeWorkQueueEntry(DownloadObject dlo) {
        workQueue.remove(dlo);
        saveWorkQueue();
    }
    
    /**
     * Only saves the current state, for example after an entry changed in place.
     */
    void restartWqe() {
        saveWorkQueue();
    }
    
    /**
     *
     * save information about work queue
     *
     */
    
    protected void saveWorkQueue() {
        String fileName = null;
        ObjectOutputStream ostream = null;
        FileOutputStream fstream = null;
        File newFile;
        
        // Resolve the name, rename the current file to the backup, then write a fresh file; each
        // failure logs a warning, sets saveWQfailed, and returns without throwing.
        try {
            fileName = getLogFileName();
        } catch (Exception e) {
            log.writeWarningEntry(SDMRes.getMsg("LOG_MESSAGE_CANT_DETERMINATE_WQ_NAME"));
            saveWQfailed = true;
            return;
        }
        if (!moveWQFile(fileName)) {
            log.writeWarningEntry(SDMRes.getMsg("LOG_MESSAGE_CANT_BACKUP_WQ"),
                    fileName, fileName + "%");
            saveWQfailed = true;
            return;
        }
        try {
            newFile = new File(fileName);
            newFile.createNewFile();
            fstream = new FileOutputStream(newFile);
            ostream = new ObjectOutputStream(fstream);
            ostream.writeObject(workQueue);
            ostream.writeObject(completedWorkQueue);
            ostream.flush();
            ostream.close();
            // Cleared only after both lists are written, so the next save backs up this complete
            // file.
            saveWQfailed = false;
        } catch (Exception e) {
            saveWQfailed = true;
            if (fstream != null) try { fstream.close(); } catch (Exception e2) { }
            log.writeWarningEntry(SDMRes.getMsg("LOG_MESSAGE_CANT_SAVE_WQ"),
                    fileName, e.getMessage());
        }
    }

    /**
     * Counts waiting entries only, unlike getRowCount, which also counts completed ones.
     */
    int size() {
        return workQueue.size();
    }
}
