/*
 * Main window of a queued downloader built on Swing: it loads a stored work queue into a table,
 * lets the user add, re-queue, remove and reorder entries by buttons, menus, keys, clipboard and
 * drag and drop, and runs downloads one entry at a time. Two timers firing every 500 ms on the
 * event thread do the work: addTimer waits for an added or re-queued entry to finish URL
 * processing, and downloadTimer takes entries in turn, passes pause and stop requests on and
 * records each outcome. The pause, stop and editing flags are shared by all handlers, and
 * setButtons derives every control state from them.
 */
package com.sun.sdm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

public class SunDownloadManager extends JFrame {

  //-------------------------------------------------------------------------
  //
  //  Defaults and settings (non-persistent):
  //

  //
  //  Java version:
  //
  protected static int javaVers1num = (-1);
  /**
   * javaVers1num and javaVers2num hold the major and minor numbers of the running Java version,
   * and javaVersionText the trimmed java.version string; both numbers stay -1 unless the static
   * block below parses them, and showInitialDialog warns only when javaVers1num is at least 0.
   */
  protected static int javaVers2num = (-1);
  protected static String javaVersionText;

  static {
    try {
      // Runs only when java.vendor equals one fixed vendor string, otherwise the numbers stay -1.
      // The major part is the text before the first dot and the minor part the text up to the
      // second dot or the end, so "1.3.1" gives 1 and 3, and "1.4" gives 1 and 4.
      if (System.getProperty("java.vendor").trim().equals("Sun Microsystems Inc.")) {
        javaVersionText = System.getProperty("java.version");
        javaVersionText = javaVersionText.trim();
        int vIndex1 = javaVersionText.indexOf(".", 0);
        if (vIndex1 == -1) vIndex1 = javaVersionText.length();
        String vText1 = javaVersionText.substring(0, vIndex1).trim();
        int vIndex2 = javaVersionText.indexOf(".", vIndex1 + 1);
        if (vIndex2 == -1) vIndex2 = javaVersionText.length();
        String vText2 = javaVersionText.substring(vIndex1 + 1, vIndex2).trim();
        // Both numbers are assigned only after both texts are cut out, so any exception leaves
        // both at -1; a version such as "9" with no dot makes the second substring run past the
        // end and throw.
        javaVers1num = Integer.valueOf(vText1).intValue();
        javaVers2num = Integer.valueOf(vText2).intValue();
      }
    } catch (Exception e) { }
  }

  //
  //  Actions setup:
  //

  ActionListener copyActionListener = new ActionListener() {
    // Copies the URL of the single selected entry to the system clipboard; zero or several
    // selected rows, or a row with no entry, only beeps. The selected row index is passed straight
    // to getWorkQueueEntry.
    public void actionPerformed(ActionEvent e) {
      if (queueTable.getSelectedRowCount() != 1) {
        beep();
        return;
      }
      DownloadObjectState dlo = workQueue.getWorkQueueEntry(queueTable.getSelectedRow());
      if (dlo == null) {
        beep();
        return;
      }
      StringSelection ss = new StringSelection(dlo.getUrlName());
      SunDownloadManager.this.getToolkit().getSystemClipboard().setContents (ss, null);
    }
  };

  ActionListener pasteActionListener = new ActionListener() {
    // Pasting is refused while the queue is being edited or a run is active and not paused;
    // clipboard text is queued as one item through addToWorkQueue(String), which also accepts a
    // local path.
    public void actionPerformed(ActionEvent e) {
      if (!isEditEnabled()) {
        beep();
        return;
      }
      String clipboardUrl = getClipboardString();
      if (clipboardUrl != null)
        addToWorkQueue(clipboardUrl);
      else
        beep();
    }
  };

  ActionListener upActionListener = new ActionListener() {
    // Moves the selected entry one place toward the current entry. indexMove is the selected row's
    // distance from getCurWqeIndex; it must be positive, and a distance of 1 is refused while
    // paused.
    public void actionPerformed(ActionEvent e) {
      if (!isEditEnabled()) {
        beep();
        return;
      }
      int indexMove = queueTable.getSelectedRow() - workQueue.getCurWqeIndex();
      if (indexMove <= 0) {
        beep();
        return;
      }
      if (indexMove == 1 && paused) {
        beep();
        return;
      }
      if (workQueue.moveDlo(indexMove, true)) {
        queueTable.removeRowSelectionInterval(0, queueTable.getRowCount() - 1);
        // After a successful move the selection follows the entry one row up: with getCurWqeIndex
        // 3 and row 5 selected, indexMove is 2 and becomes 2 + 3 - 1 = 4, which is selected and
        // scrolled into view.
        indexMove += workQueue.getCurWqeIndex() - 1;
        queueTable.setRowSelectionInterval(indexMove, indexMove);
        setRowVisible(indexMove);
        queueTable.revalidate();
        queueTable.repaint();
      }
    }
  };

  ActionListener downActionListener = new ActionListener() {
    // Moves the selected entry one place away from the current entry. A negative distance beeps, a
    // distance of 0 beeps while paused, and distances of workQueue.size() - 1 or more beep as
    // well.
    public void actionPerformed(ActionEvent e) {
      if (!isEditEnabled()) {
        beep();
        return;
      }
      int indexMove = queueTable.getSelectedRow() - workQueue.getCurWqeIndex();
      if (indexMove < 0) {
        beep();
        return;
      }
      if (indexMove == 0 && paused) {
        beep();
        return;
      }
      if (indexMove >= workQueue.size() - 1) {
        beep();
        return;
      }
      if (workQueue.moveDlo(indexMove, false)) {
        queueTable.removeRowSelectionInterval(0, queueTable.getRowCount() - 1);
        // With getCurWqeIndex 3 and row 5 selected, indexMove 2 becomes 2 + 3 + 1 = 6, the row
        // below, which is then selected and scrolled into view.
        indexMove += workQueue.getCurWqeIndex() + 1;
        queueTable.setRowSelectionInterval(indexMove, indexMove);
        setRowVisible(indexMove);
        queueTable.revalidate();
        queueTable.repaint();
      }
    }
  };

  /**
   * Accepts dropped text, one URL per line with blank lines skipped, or a file list, with each
   * file queued by its absolute path. Other flavours are rejected; a read failure ends the accepted
   * drop as failed.
   */
  DropTarget dropTarget = new DropTarget() {
    public void drop(DropTargetDropEvent e) {
      try {
        Transferable tr = e.getTransferable();
        if (e.isDataFlavorSupported(DataFlavor.stringFlavor)) {
          e.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
          // Lines are split on "\n"; surrounding whitespace, including the "\r" of CRLF text, is
          // removed and empty lines are skipped. Each line goes through addToWorkQueueList, which
          // puts it on the paths list instead of adding it inside this drop handler.
          String[] urlNames = ((String)tr.getTransferData(DataFlavor.stringFlavor)).split("\n");
          for (int i = 0; i < urlNames.length; i++) {
            String urlName = urlNames[i].trim() ;
            if (urlName.length() == 0) continue;
            if (urlName.charAt(urlName.length() - 1) == '\r') urlName = urlName.substring(0, urlName.length() - 1);
            if (urlName.length() == 0) continue;
            addToWorkQueueList(urlName);
          }
          e.getDropTargetContext().dropComplete(true);
          return;
        }
        if (e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
          e.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
          // The file list flavor yields java.io.File objects; each file's absolute path is queued,
          // and addToWorkQueue(String) later turns a path that exists into a file URI.
          java.util.List list = (java.util.List) (tr.getTransferData(DataFlavor.javaFileListFlavor));
          java.util.List<File> fileList = (java.util.List<File>)list;
          Iterator<File> fit = fileList.iterator();
          while (fit.hasNext()) {
            File file = fit.next();
            addToWorkQueueList(file.getAbsolutePath());
          }
          e.getDropTargetContext().dropComplete(true);
          return;
        }
        e.rejectDrop();
      }
      catch (IOException io) {
          e.dropComplete(false);
      }
      catch (UnsupportedFlavorException ufe) {
            e.dropComplete(false);
      }
    }
  };

  //-------------------------------------------------------------------------
  //
  //  Variables:
  //

  //
  //  Tasks:
  //

  Timer addTimer = null;
  /**
   * Counts addTimer ticks spent while wqedlo is still processing its URL; set back to 0 when an
   * entry is added and when it finishes.
   */
  int addTik;

  /**
   * The entry being added or re-queued. addToWorkQueue(String) and retryWorkQueue set it, and
   * addToWorkQueue() and addTimerListener work on it, so only one such entry is in progress at a
   * time while queue_editing is set.
   */
  DownloadObject wqedlo;
  /**
   * Runs every 500 ms during an add or re-queue. While wqedlo is still processing its URL it only
   * repaints. Once done, a failed or successful status class hands the entry to
   * workQueue.completeDlo and reports it fully processed; otherwise, if a pause was pressed, the
   * run's file count grows by one.
   */
  ActionListener addTimerListener = new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
      boolean complete = false;
      if (wqedlo.isUrlProcessing()) {
        addTik++;
        repaintSDM();
        return;
      }
      int statusClass = SDMStatus.getStatusClass(wqedlo.getCurrentStatus());
      if (statusClass == SDMStatus.CLASS_FAILED || statusClass == SDMStatus.CLASS_SUCCESS) {
        complete = true;
      }
      if (complete) {
        workQueue.completeDlo(wqedlo);
        warningLabel.setText(SDMRes.getMsg("FULLY_PROCESSED_TEXT"));
      } else {
        if (pause_pressed) {
          totalFilesToDownload++;
        }
      }
      addTik = 0;
      showDloAttrs(wqedlo);
      repaintSDM();
      // retryWorkQueue gets the index of the row just handled, so it continues with the next lower
      // selected row: with three rows to re-queue the first call uses 3 and stops at index 2, this
      // call uses 2 and starts at index 1. A found entry is queued and processed on later ticks;
      // with none left, editing ends and this timer stops.
      if (retryWorkQueue(retryRowsInd)) {
        workQueue.addWorkQueueEntry(wqedlo);
        wqedlo.startUrlProcessing();
        repaintSDM();
        setRowVisible(workQueue.getRowCount());
      } else {
        queue_editing = false;
        repaintSDM();
        setRowVisible(workQueue.getRowCount());
        addTimer.stop();
      }
    }
  };

  /**
   * Selected rows waiting to be re-queued, walked from last to first by retryWorkQueue, with
   * retryRowsInd on the row being handled. retryWorkQueue sets retryRows back to null once no row
   * is left, which makes later calls return false at once.
   */
  int retryRows[] = null;
  int retryRowsInd = 0;
  /**
   * The table's viewport, which carries dropTarget. Dialogs opened from this window detach the
   * target while they are open and put it back after, so nothing can be dropped into the queue
   * behind a dialog.
   */
  Component DropComponent;

  /**
   * Items waiting to be added one after another by the PathListThread thread, which runs
   * while queueSleepRunning is set.
   */
  java.util.Vector paths = new java.util.Vector();
  /**
   * Set by addToWorkQueueList just before it starts a PathListThread and checked there so a second
   * thread is not started; volatile so its value is seen across threads.
   */
  volatile boolean queueSleepRunning = false;

  /** The running main window. */
  private static SunDownloadManager sdm = null;

  //
  //  Download manager dialogs:
  //

  private boolean killing = false;
  /**
   * killing blocks exitFrom from running twice at once. do_exit is set by kill while an entry is
   * in progress; completeDlo then calls kill again once that entry ends, which exits because dlo
   * is null by then.
   */
  private boolean do_exit = false;

  //
  //  Downloads:
  //

  private Timer downloadTimer = null;

  /**
   * Messages about downloads saved under another file name during one run: created with a header
   * on the first rename in completeDlo, shown and cleared by stopDownloadTimer, and reset to null
   * by startButtonActionPerformed.
   */
  private LinkedList renamedFiles;

  /**
   * One sample of file growth in bytes between two samples taken by getTransRate, kept in
   * fileDeltaList.
   */
  private class fdlElem {
    long val;
    public fdlElem(long val) {
      this.val = val;
    }
  }

  /**
   * prevFileSize is the file size at the last sample and the base for the next delta; curTransRate
   * is the last averaged rate in bytes per second.
   */
  private long prevFileSize;
  private long curTransRate;

  /**
   * Recent growth samples, at most MAX_FILE_DELTA_LIST_SIZE of them; cleared when a download
   * starts running and when the rate is reset.
   */
  private LinkedList fileDeltaList;
  /**
   * Drives a run, called every 500 ms from startButtonActionPerformed until stopDownloadTimer.
   * With no dlo it takes the next entry, first setting totalSizeToDownload to the queue's
   * remaining size plus what is already downloaded when that size is positive; an empty queue ends
   * the run, or the program when -e was given. Each tick then refreshes the display, turns pause
   * and stop presses into requests, and repeats the request to dlo until it stops processing.
   */
  ActionListener downloadTimerListener = new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
      if (dlo == null) {
        long fileSize = workQueue.getTotalSize();
        if (fileSize > 0)
          totalSizeToDownload = fileSize + totalDownloaded;
        dlo = workQueue.getNextWorkQueueEntry();
        if (dlo == null) {
          if (do_exit_on_empty_queue) System.exit(0);
          stopped = true;
          stopping = false;
          pausing = false;
          paused = false;
          stop_pressed = false;
          pause_pressed = false;
          stopDownloadTimer();
          setButtons();
          queueTable.setRowSelectionAllowed(true);
          return;
        }
        setRowVisible(workQueue.getCurWqeIndex());
        // The running and extracting flags are cleared for the new entry, so the first tick that
        // sees it running sets a fresh rate base.
        downloadRunning = false;
        unZipping = false;
        setButtons();
        dlo.startUrlDownloading();
      }
      totalProcessingTime++;
      
      // On the tick where the download first reports running, the samples are cleared and the
      // current file size becomes the base, so bytes already on disk, such as a resumed file's,
      // are not counted as speed.
      if (dlo.isDownloadRunning() && !downloadRunning) {
        initFileDeltaList(dlo);
      }
      downloadRunning = dlo.isDownloadRunning();
      unZipping = dlo.isExtractionRunning();
      updateDownloadInfo();
      
      // A press is consumed once and becomes pausing, and pauseUrlDownloading is then called on
      // every tick until dlo stops processing.
      if (pause_pressed) {
        pause_pressed = false;
        pausing = true;
      }
      if (pausing) {
        dlo.pauseUrlDownloading();
      }
      // Stop works the same way; a stop while paused also clears the pause and its warning, so the
      // stop path below ends the run instead of waiting for Resume.
      if (stop_pressed) {
        stop_pressed = false;
        stopping = true;
        if (paused) {
          clearWarningLabel();
          paused = false;
        }
      }
      if (stopping) { dlo.stopUrlDownloading(); }
      // While dlo is still processing, nothing more is decided on this tick.
      if (dlo.isUrlProcessing()) {
        repaintSDM();
        return;
      }

      // A finished pause becomes paused and keeps dlo, so resumeButtonActionPerformed can restart
      // the same entry while this timer keeps ticking; a finished stop completes dlo and stops the
      // timer.
      if (pausing) {
        pausing = false;
        paused = true;
        queueTable.setRowSelectionAllowed(true);
        updateDownloadInfo();
      }
      if (stopping) {
        stopping = false;
        stopped = true;
      }
      if (stopped) {
        completeDlo();
        stopDownloadTimer();
        queueTable.setRowSelectionAllowed(true);
        repaintSDM();
        return;
      }
      // A write error pauses the run with the reason in the warning label and keeps dlo, so Resume
      // restarts the same entry.
      if (dlo.isWriteError()) {
        paused = true;
        warningLabel.setText(SDMRes.getMsg("PAUSED_IO_ERR") + dlo.getErrorReason());
        repaintSDM();
        return;
      }
      // While paused, an entry whose status class is still CLASS_RUNTIME keeps waiting for Resume;
      // any other status means it has ended, so the run is treated as stopped once this entry is
      // recorded below.
      if (paused) {
        if (SDMStatus.getStatusClass(dlo.getCurrentStatus()) == SDMStatus.CLASS_RUNTIME) {
          repaintSDM();
          return;
        }
        paused = false;
        stopped = true;
      }
      
      if (dlo.isDownloadSuccessful()) {
        totalDownloadedFiles++;
      }
      // The size is read before completeDlo because completeDlo sets dlo to null; the next tick
      // then takes the next entry.
      long fileSize = dlo.getFileSize();
      completeDlo();
      totalDownloaded+= fileSize;
      clearWarningLabel();
      if (stopped) {
        queueTable.setRowSelectionAllowed(true);
        stopDownloadTimer();
      }
      repaintSDM();
    }
  };


  /**
   * Tick length of both timers. Two ticks make a second, which is why getTransRate doubles the
   * average per-tick growth.
   */
  public static final int PROGRESS_BAR_UPDATE_INTERVAL = 500; // 0.5 sec
  public static final int PROGRESS_BAR_UPDATE_INTERVALS_PER_SECOND = 2;
  /**
   * 200 samples of 500 ms each, so the rate is averaged over at most the last 100 seconds.
   */
  public static final int MAX_FILE_DELTA_LIST_SIZE = 200;

  Color defaultBgd = Color.lightGray;
  Color acceptDropBgd = new Color(180, 255, 180);
  Color rejectDropBgd = new Color(255, 180, 180);

  ImageIcon icon = null;

  /**
   * Ticks of downloadTimer since Start, 500 ms each; it and the totals below are reset by
   * startButtonActionPerformed.
   */
  int totalProcessingTime = 0;
  private long totalDownloaded = 0;
  private long totalSizeToDownload = 0;
  private int totalFilesToDownload = 0;
  private int totalDownloadedFiles = 0;

  //
  //  Dialogs (persistent):
  //

  private boolean optionsUpdated = false;
  private boolean logIsLoaded = false;

  //
  //  Flags:
  //

  private boolean pause_pressed = false;
  /**
   * A pause goes from pause_pressed (button pressed) to pausing (request sent, dlo still
   * processing) to paused (dlo halted, waiting for Resume); a stop goes from stop_pressed to
   * stopping to stopped. stopped is true whenever no run is active.
   */
  boolean paused = false;
  private boolean pausing = false;

  private boolean stop_pressed = false;
  boolean stopped = true;
  private boolean stopping = false;

  /**
   * True from the start of an add, re-queue or removal until it ends; volatile because main polls
   * it from its own thread while command-line items are added. isEditEnabled, setStart, setStop
   * and setResume turn it into disabled controls.
   */
  volatile boolean queue_editing = false;
  private boolean downloadRunning = false;
  private boolean unZipping = false;

  /**
   * Set by -e in main; downloadTimerListener then calls System.exit(0) when it finds the queue
   * empty. main clears it again when no download is started.
   */
  private boolean do_exit_on_empty_queue = false;


  //-------------------------------------------------------------------------
  //
  //  Data:
  //
  WorkQueue workQueue =  null;
  /**
   * The entry the current run is working on, null between entries and when no run is active;
   * completeDlo sets it back to null.
   */
  DownloadObject dlo = null;
  SDMConfigurationProperties configurationProperties;
  SDMRuntimeProperties SDMRTP;
  private SDMLog sdmLog;
  private SDMLogViewerDialog sdmLogViewerDialog;

  //-------------------------------------------------------------------------
  //
  //  Constructors:
  //

  public SunDownloadManager(String startUrl) throws SDMException {
    // sdm is set first, so getSDM returns this window from here on.
    sdm = this;

    configurationProperties = new SDMConfigurationProperties();
    SDMRTP = new SDMRuntimeProperties();

    // warningLabel is created before initComponents because SDMLog.initLog receives it; a failure
    // there is only printed.
    sdmLog = new SDMLog(configurationProperties);
    warningLabel = new JLabel();

    try {
      SDMLog.initLog(configurationProperties, warningLabel);
    } catch (Exception e) { System.out.println(e.getMessage()); }

    // The work queue must exist before initComponents, which installs it as the table model and
    // whose renderer and setButtons read it.
    initWorkQueue();
    initComponents();
    downloadTimer = new Timer(PROGRESS_BAR_UPDATE_INTERVAL, downloadTimerListener);
    fileDeltaList = new LinkedList();

    // Places the window by its packed size: x is half the screen width minus half the frame width
    // minus 50, y half the screen height minus half the frame height. A 1280 x 1024 screen and a
    // 600 x 400 frame give x = 640 - 300 - 50 = 290 and y = 512 - 200 = 312.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = this.getSize();
    screenSize.height = screenSize.height / 2;
    screenSize.width = screenSize.width / 2;
    frameSize.height = frameSize.height / 2;
    frameSize.width = frameSize.width / 2;
    int ypos = screenSize.height - frameSize.height;
    setLocation(screenSize.width - frameSize.width - 50, ypos);

    // Any failure loading the icon is ignored and icon stays null.
    try {
      Image image = Toolkit.getDefaultToolkit().getImage(
        ClassLoader.getSystemResource(SDMRes.getMsg("MAIN_SDM_ICON_FILE"))
      );
      if (image != null) {
        setIconImage(image);
        icon = new ImageIcon(image);
      }
    } catch (Exception e) { }

    // showInitialDialog runs before the window is shown, so on first use its message and the
    // options dialog appear first.
    showInitialDialog();
    setVisible(true);

  }


  //-------------------------------------------------------------------------
  //
  //  Action methods:
  //

  private void aboutMenuItemActionPerformed(ActionEvent e) {
    SDMAboutBox aboutBox = new SDMAboutBox(this, true);
    // Detached while the about box is open, so drops cannot reach the queue until it closes.
    DropComponent.setDropTarget(null);
    aboutBox.setVisible(true);
    DropComponent.setDropTarget(dropTarget);
  }

  /**
   * Asks for one URL or path in a resizable dialog and queues it through addToWorkQueue(String);
   * ignored while another item is being added.
   */
  private void addButtonActionPerformed(ActionEvent e) {
    if (queue_editing) return;
    JTextField tf = new JTextField(24);
    Object[] array = {SDMRes.getMsg("ADD_URL_LABEL_TEXT"), tf};
    JOptionPane optionPane = new JOptionPane(array, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
    JDialog dialog = optionPane.createDialog(this, SDMRes.getMsg("SDM_TITLE_TEXT"));
    dialog.setResizable(true);
    DropComponent.setDropTarget(null);
    try {
      // The field's own drop handling is turned off and the option pane gets a handler that only
      // fills the field: dropped text gives its first trimmed line and a file list its first
      // file's absolute path, so nothing is queued before OK. Any failure while setting this up is
      // ignored.
      tf.getDropTarget().setActive(false);
      optionPane.setDropTarget(new DropTarget() {
        public void drop(DropTargetDropEvent e) {
          try {
            Transferable tr = e.getTransferable();
            if (e.isDataFlavorSupported(DataFlavor.stringFlavor)) {
              e.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
              String urlName = ((String)tr.getTransferData(DataFlavor.stringFlavor)).trim();
              if (urlName.length() > 0) {
                String[] urls = urlName.split("\n");
                tf.setText(urls[0].trim());
              }
              e.getDropTargetContext().dropComplete(true);
              return;
            }
            if (e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
              e.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
              java.util.List list = (java.util.List) (tr.getTransferData(DataFlavor.javaFileListFlavor));
              java.util.List<File> fileList = (java.util.List<File>)list;
              Iterator<File> fit = fileList.iterator();
              while (fit.hasNext()) {
                File file = fit.next();
                tf.setText(file.getAbsolutePath());
                break;
              }
              e.getDropTargetContext().dropComplete(true);
              return;
            }
            e.rejectDrop();
          }
          catch (IOException io) {
            e.rejectDrop();
          }
          catch (UnsupportedFlavorException ufe) {
            e.rejectDrop();
          }
        }
      });
    } catch (Exception e1) { }
    dialog.setVisible(true);
    DropComponent.setDropTarget(dropTarget);
    try {
      // getValue holds the chosen option; closing the dialog leaves it null, the toString call
      // then throws, and that is treated like Cancel.
      if (!optionPane.getValue().toString().equals(String.valueOf(JOptionPane.OK_OPTION))) return;
    } catch (Exception e1) { return; }
    String urlName = tf.getText();
    if (urlName == null) return;
    if (urlName.length() == 0) return;
    addToWorkQueue(urlName);
  }

  private void addEnabled(boolean enabled) {
    addButton.setEnabled(enabled);
    addUrlMenuItem.setEnabled(enabled);
  }

  /**
   * Places a caption in column 0 and its value label in column 1 of row yPos, the value taking the
   * rest of the row; leftIndent sets only the caption's left inset.
   */
  private void addLabelsToPane(JPanel parentPanel, JLabel labelName, JLabel labelContent, int yPos, int leftIndent) {
    GridBagConstraints cn;
    cn = new GridBagConstraints();
    cn.gridx = 0;
    cn.gridy = yPos;
    cn.weightx = 1.4;
    cn.fill = GridBagConstraints.HORIZONTAL;
    cn.insets = new Insets (0, leftIndent, 0, 5);
    parentPanel.add(labelName, cn);
    cn = new GridBagConstraints();
    cn.gridx = 1;
    cn.gridy = yPos;
    cn.weightx = 1;
    cn.gridwidth = GridBagConstraints.REMAINDER;
    cn.fill = GridBagConstraints.HORIZONTAL;
    cn.insets = new Insets (0, 5 , 0, 5);
    cn.anchor = GridBagConstraints.WEST;
    parentPanel.add(labelContent, cn);
  }

  /**
   * Second half of adding an entry; wqedlo must already be set. It shows the entry at the end of
   * the table, starts its URL processing and starts addTimer, created once and reused, whose
   * listener finishes the add and ends queue_editing.
   */
  void addToWorkQueue() {
    workQueue.addWorkQueueEntry(wqedlo);
    repaintSDM();
    setRowVisible(workQueue.getRowCount());
    addTik = 0;
    repaintSDM();
    wqedlo.startUrlProcessing();
    if (addTimer == null) {
      addTimer = new Timer(PROGRESS_BAR_UPDATE_INTERVAL, addTimerListener);
    }
    addTimer.start();
  }

  /**
   * Queues each item in order through addToWorkQueueList.
   */
  void addToWorkQueue(String[] urlNames) {
    for (int i = 0; i < urlNames.length; i++) addToWorkQueueList(urlNames[i]);
  }

  /**
   * Puts an item on the paths list and starts the thread that adds the list's items one at a
   * time, unless it is already running.
   */
  synchronized void addToWorkQueueList(String urlName) {
    paths.add(urlName);
    if (queueSleepRunning) return;
    queueSleepRunning = true;
    new PathListThread(this).start();
  }

  /**
   * Creates a DownloadObject for one URL or local path and queues it. Returns silently when
   * editing is not allowed; otherwise queue_editing stays set until addTimerListener finishes, and
   * each early return below clears it and refreshes the buttons.
   */
  final void addToWorkQueue(String urlName) {
    clearWarningLabel();
    if (!isEditEnabled()) return;
    queue_editing = true;
    setButtons();

    //
    //  New download task:
    //

    int prefferedOverwriteMode = configurationProperties.getOverwriteDownloadMode();
    // A dropped or given path of a local file is queued as its file URL.
    if (new File(urlName).exists()) urlName = new File(urlName).toURI().toString();
    try {
      wqedlo = new DownloadObject(urlName, configurationProperties, sdmLog, prefferedOverwriteMode);
    } catch (SDMException e) {
      e.showError();
      queue_editing = false;
      setButtons();
      return;
    }

    //
    //  Download mode:
    //

    if (inQueue(wqedlo)) {
      // inQueue has already shown the duplicate message, so the new entry is dropped.
      queue_editing = false;
      setButtons();
      return;
    }

    // An entry that cannot resume gets the configured overwrite mode. A resumable one whose file
    // already exists asks whether to continue or restart, and Cancel abandons the add; a resumable
    // one with no file keeps the mode given at construction.
    if (!wqedlo.isResumable()) {
      wqedlo.setWriteMode(configurationProperties.getOverwriteDownloadMode());
    } else {
      if (wqedlo.fileExists()) {
        int overwriteMode = getRetryOverriteMode(wqedlo.getCurrentFileName(), false);
        if (overwriteMode < 0) {
          queue_editing = false;
          setButtons();
          return;
        }
        wqedlo.setWriteMode(overwriteMode);
      }
    }
    
    //
    //  Init download task:
    //

    addToWorkQueue();
  }

  /**
   * Beeps only when the beep menu item is ticked; refused actions throughout the window go through
   * here.
   */
  final void beep() {
    if (beepCheckBoxMenuItem.isSelected())
      getToolkit().beep();
  }

  /**
   * Guards against two running copies with a marker file SDMRuntime.properties in propdir.
   * createNewFile returns false when the file already exists; if it did and its running flag is
   * set, the user is asked whether to go on, and No exits. An IOException leaves
   * newRunTimeProperties true, so no question is asked. The file is registered for deletion on
   * normal JVM exit, and kill clears the flag.
   */
  static synchronized void checkRuntimeFile() {
    SDMRuntimeProperties sdmrp = new SDMRuntimeProperties();
    File file = null;
    boolean newRunTimeProperties = true;
    String runtimeFileName = System.getProperty("propdir").concat(File.separator).concat("SDMRuntime.properties");
    file = new File(runtimeFileName);
    try { newRunTimeProperties = file.createNewFile(); }
    catch (IOException io) { SDMUtility.printStackTrace(io); }
    if (!newRunTimeProperties && sdmrp.getManagerRunning())
      if (
          (new SDMException("SDM_IS_RUNNING_MSG")).showQuestion() == JOptionPane.NO_OPTION
         ) System.exit(0);
    try {
      file.deleteOnExit();
      sdmrp.setManagerRunning(true);
    } catch (SDMException e) {
      e.showError();
      System.exit(1);
    }
  }

  /**
   * Resets the warning line: blank while verification is on, otherwise a standing notice that
   * verification is disabled. Any exception reading the setting falls back to blank.
   */
  private void clearWarningLabel() {
    try {
      boolean useVerifyText = configurationProperties.getUseVerification();
      if (useVerifyText) {
        warningLabel.setText("   ");
      } else {
        warningLabel.setText(SDMRes.getMsg("VERIFICATION_DISABLED"));
      }
    } catch (Exception e) { warningLabel.setText("   "); }
  }

  /**
   * Finishes the current entry: workQueue records it, the display is refreshed while dlo is still
   * set, a renamed file adds a line to renamedFiles, and dlo is cleared. A pending exit then calls
   * kill, which finds dlo null and exits.
   */
  private void completeDlo() {
    workQueue.completeDlo(dlo);
    updateDownloadInfo();
    if (dlo.isRenamed()) {
      if (renamedFiles == null ) {
        renamedFiles = new LinkedList();
        renamedFiles.add(SDMRes.getMsg("FILE_RENAMED_HEADER"));
      }
      renamedFiles.add(SDMRes.getMsg("FILE_RENAMED",
        dlo.getStartupFileName(), dlo.getCurrentFileName())
      );
    }
    dlo = null;
    if (do_exit) kill();
  }

  /**
   * Returning true makes showDloAttrs copy the current entry's progress, rate and time remaining
   * into the summary panel, and makes updateDownloadInfo stop right after showDloAttrs.
   */
  private boolean dupCurDetails() {
    return true;
  }

  /**
   * Ends the program, asking for confirmation while a run is active. No, or a failure showing the
   * dialog, clears killing so exit can be tried again. kill may put off the exit until the running
   * entry stops.
   */
  final void exitFrom() {
    if (killing) return;
    killing = true;
    if (!stopped) {
      int confirm = JOptionPane.NO_OPTION;
      try {
        confirm = JOptionPane.showConfirmDialog(this,
          SDMRes.getMsg("SDM_EXIT_CONF_MSG"),
          SDMRes.getMsg("SDM_EXIT_CONF_HEADER"),
          JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE
        );
      } catch (Exception e) { killing = false; return; }
      if (confirm == JOptionPane.NO_OPTION) {
        killing = false;
        return;
      }
    }
    setVisible(false);
    kill();
  }

  private void exitMenuItemActionPerformed(ActionEvent e) {
    exitFrom();
  }

  /**
   * Returns the system clipboard's text, or null when it holds no text or cannot be read.
   */
  String getClipboardString() {
    try {
      Transferable clipBoardTransferable =
        getToolkit().getSystemClipboard().getContents(this);
      String string = (String) clipBoardTransferable.
             getTransferData(DataFlavor.stringFlavor);
      return string;
    } catch (Exception e) { return null; }
  }


  /**
   * Decides Re-queue and Remove: editing must be allowed and at least one row selected. During a
   * paused run a single selected row is refused when it is the row at getDoneRowCount, the paused
   * entry; several rows are accepted here, and removeButtonActionPerformed refuses that row on its
   * own.
   */
  boolean getEditButtonsEnabled() {
    if (!isEditEnabled()) return false;
    int rows[] = queueTable.getSelectedRows();
    int nrows = rows.length;
    if (nrows == 0) return false;
    if (nrows <= 1 && !stopped) {
      int row = queueTable.getSelectedRow();
      return (row != workQueue.getDoneRowCount());
    }
    return true;
  }

  private int getPrefferedOverriteMode(String fileName, int prefferedOverwriteMode) {
    int m = prefferedOverwriteMode;
    String[] options = {
      SDMRes.getMsg("OVERWRITE_CHOICE"),
      SDMRes.getMsg("RENAME_CHOICE") + " " + fileName + ".bak",
      SDMRes.getMsg("APPEND_CHOICE")
    };
    JComboBox c = new JComboBox(options);
    if (prefferedOverwriteMode == DownloadObjectState.FILE_MODE_OVERWRITE) {
      c.setSelectedIndex(0);
    } else if (prefferedOverwriteMode == DownloadObjectState.FILE_MODE_APPEND) {
      c.setSelectedIndex(2);
    } else {
      c.setSelectedIndex(1);
    }
    Object[] array = {
      SDMRes.getMsg("FILE") + " " + fileName + " " + SDMRes.getMsg("ALREDY_EXISTS"), c
    };
    JOptionPane optionPane = new JOptionPane(array, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
    JDialog dialog = optionPane.createDialog(this, SDMRes.getMsg("SDM_TITLE_TEXT"));
    dialog.setVisible(true);
    try {
      if (!optionPane.getValue().toString().equals(String.valueOf(JOptionPane.OK_OPTION))) return -1;
      switch (c.getSelectedIndex()) {
        case 0: m = DownloadObjectState.FILE_MODE_OVERWRITE; break;
        case 1: m = DownloadObjectState.FILE_MODE_RENAME; break;
        case 2: m = DownloadObjectState.FILE_MODE_APPEND; break;
      }
    } catch (Exception e) { return -1; }
    return m;
  }

  /**
   * Asks whether to continue an existing file or start again. Returns FILE_MODE_APPEND (as in
   * getPrefferedOverriteMode) for continue, the configured overwrite mode for a fresh start, and
   * -1 when the dialog is cancelled or closed. resumable only chooses which option is preselected.
   */
  private int getRetryOverriteMode(String fileName, boolean resumable) {
    int m = -1;
    String[] options = {SDMRes.getMsg("CONTINUE_DOWNLOAD"), SDMRes.getMsg("FROM_BEGINING")};
    JComboBox c = new JComboBox(options);
    if (resumable) {
      c.setSelectedIndex(0);
    } else {
      c.setSelectedIndex(1);
    }
    Object[] array = {
      SDMRes.getMsg("ALREDY_EXISTS", fileName), c
    };
    JOptionPane optionPane = new JOptionPane(array, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
    JDialog dialog = optionPane.createDialog(this, SDMRes.getMsg("SDM_TITLE_TEXT"));
    dialog.setVisible(true);
    try {
      if (!optionPane.getValue().toString().equals(String.valueOf(JOptionPane.OK_OPTION))) return -1;
      if (c.getSelectedIndex() == 0) {
        m = DownloadObjectState.FILE_MODE_APPEND;
      } else {
        m = configurationProperties.getOverwriteDownloadMode();
      }
    } catch (Exception e) { return -1; }
    return m;
  }

  /**
   * Returns the window set by the last constructor call, or null before one has run.
   */
  static SunDownloadManager getSDM() {
    return sdm;
  }

  /**
   * Called by showDloAttrs for the running entry; recomputes curTransRate in bytes per second. A
   * size below the previous one resets the base and the rate to 0 without a sample. Otherwise the
   * growth is appended, the oldest of more than 200 samples dropped, and the average doubled
   * because samples are 500 ms apart: deltas of 100000 and 150000 give 2 × 250000 / 2 = 250000.
   * The list is never empty at the division, since a sample was just added.
   */
  private void getTransRate(DownloadObject dlo) {
    long fileSize = dlo.getFileSize();
    if (fileSize < prevFileSize) {
      prevFileSize = fileSize;
      curTransRate = 0;
      return;
    }
    fileDeltaList.addLast(new fdlElem(fileSize - prevFileSize));
    if (fileDeltaList.size() > MAX_FILE_DELTA_LIST_SIZE) {
      fileDeltaList.remove(0);
    }
    prevFileSize = fileSize;
    long sum = 0;
    for (int i = 0; i < fileDeltaList.size(); i++) {
      fdlElem elem = (fdlElem)fileDeltaList.get(i);
      sum += elem.val;
    }
    curTransRate = (2 * sum) / fileDeltaList.size();
  }

  /**
   * Reports a duplicate in an error dialog naming the file and directory, so callers only need the
   * boolean.
   */
  private boolean inQueue(DownloadObject dlo) {
    if (workQueue.inQueue(dlo)) {
      JOptionPane.showMessageDialog(this,
        SDMRes.getMsg("ALREADY_IN_QUEUE", dlo.getCurrentFileName(), dlo.getDirName()),
        SDMRes.getMsg("SDM_TITLE_TEXT"),
        JOptionPane.ERROR_MESSAGE
      );
      return true;
    }
    return false;
  }

  /**
   * Toggles the details dialog and switches the button and menu texts between show and hide;
   * setButtons and the dialog's close box call it too, with a null event, to keep the texts in
   * step.
   */
  private void infoButtonActionPerformed(ActionEvent e) {
    if (infoFrame.isVisible()) {
      infoFrame.setVisible(false);
      infoMenuItem.setText(SDMRes.getMsg("INFO_BUTTON_SHOW_TEXT"));
      infoButton.setText(SDMRes.getMsg("INFO_BUTTON_SHOW_TEXT"));
      infoButton.setToolTipText(SDMRes.getMsg("INFO_BUTTON_SHOW_TIP_TEXT"));
    } else {
      infoFrame.setVisible(true);
      infoMenuItem.setText(SDMRes.getMsg("INFO_BUTTON_HIDE_TEXT"));
      infoButton.setText(SDMRes.getMsg("INFO_BUTTON_HIDE_TEXT"));
      infoButton.setToolTipText(SDMRes.getMsg("INFO_BUTTON_HIDE_TIP_TEXT"));
    }
  }

  /**
   * Builds the menus, buttons, queue table and summary panel and wires each control to its
   * handler. The details dialog must be built before the closing setButtons, which reads
   * infoFrame, and pack must come before its size is taken as the minimum.
   */
  private void initComponents() {
    GridBagConstraints cn;
    menu = new JMenuBar();
    fileMenu = new JMenu();
    optionsMenuItem = new JMenuItem();
    logMenuItem = new JMenuItem();
    jSeparator2 = new JSeparator();
    exitMenuItem = new JMenuItem();
    queueMenu = new JMenu();
    addUrlMenuItem = new JMenuItem();
    requeueUrlMenuItem = new JMenuItem();
    removeUrlMenuItem = new JMenuItem();
    cntlMenu = new JMenu();
    copyMenuItem = new JMenuItem();
    pasteMenuItem = new JMenuItem();
    startMenuItem = new JMenuItem();
    pauseMenuItem = new JMenuItem();
    resumeMenuItem = new JMenuItem();
    stopMenuItem = new JMenuItem();
    infoMenuItem = new JMenuItem();
    beepCheckBoxMenuItem = new JCheckBoxMenuItem(SDMRes.getMsg("BEEP_MENU_ITEM_TEXT"), true);
    proxyAuthMenu = new JMenu();
    httpMenuItem = new JMenuItem();
    ftpMenuItem = new JMenuItem();
    othersMenuItem = new JMenuItem();
    helpMenu = new JMenu();
    onlineHelpMenuItem = new JMenuItem();
    aboutMenuItem = new JMenuItem();
    mainPanel = new JPanel();
    WarnPanel = new JPanel();
    UpButtonPanel = new JPanel();
    addButton = new JButton();
    requeueButton = new JButton();
    removeButton = new JButton();
    queueTablePanel = new JPanel();
    Color disabledYellow = new Color(255, 255, 180);
    Color pausedYellow = new Color(255, 255, 215);
    Color deleteRed = new Color(255, 180, 180);
    Color completeGreen1 = new Color(180, 255, 180);
    Color completeGreen2 = new Color(215, 255, 180);
    Color hiddenCyan = new Color(180, 180, 255);
    // Colours each row by its place against getCurWqeIndex and getDoneRowCount. Rows before the
    // current index are pausedYellow, except done rows, which are defaultBgd on success, deleteRed
    // otherwise and hiddenCyan when selected. The row at the current index is pausedYellow when
    // below the done count, otherwise disabledYellow. Later rows are defaultBgd, or when selected
    // completeGreen2 for a successful done row and completeGreen1 otherwise.
    queueTable = new JTable() {
      public Component prepareRenderer(TableCellRenderer tcr, int rowIndex, int colIndex) {
        Component comp = super.prepareRenderer(tcr, rowIndex, colIndex);
        boolean rowSelected = isRowSelected(rowIndex);
        Color colColor = null;
        if (rowIndex <= workQueue.getCurWqeIndex()) {
          if (rowIndex < workQueue.getCurWqeIndex()) {
            colColor = pausedYellow;
            if (rowIndex < workQueue.getDoneRowCount()) {
              DownloadObjectState dlo = workQueue.getDoneQueueEntry(rowIndex);
              if (rowSelected) {
                colColor = hiddenCyan;
              } else {
                switch (SDMStatus.getStatusClass(dlo.getCurrentStatus())) {
                  case SDMStatus.CLASS_SUCCESS: colColor = defaultBgd; break;
                  default: colColor = deleteRed;
                }
              }
            }
          } else if (rowIndex < workQueue.getDoneRowCount()) {
            colColor = pausedYellow;
          } else {
            colColor = disabledYellow;
          }
        } else {
          colColor = defaultBgd;
          if (rowSelected) {
            if (rowIndex < workQueue.getDoneRowCount()) {
              DownloadObjectState dlo = workQueue.getDoneQueueEntry(rowIndex);
              switch (SDMStatus.getStatusClass(dlo.getCurrentStatus())) {
                case SDMStatus.CLASS_SUCCESS: colColor = completeGreen2; break;
              }
            }
            if (colColor == defaultBgd) colColor = completeGreen1;
          }
        }
        comp.setBackground(colColor );
        // The shared renderer keeps a text colour set below, so other rows take the table's again.
        if (!rowSelected) { comp.setForeground(getForeground()); return comp; }
        // In a multi-row selection the first selected row gets dark grey text and the others grey;
        // a single selected row keeps the foreground set by the superclass.
        int[] selRows = getSelectedRows();
        if (selRows.length <= 1) return comp;
        if (rowIndex == selRows[0] || rowIndex > selRows[selRows.length - 1]) {
          comp.setForeground(Color.darkGray);
        } else {
          comp.setForeground(Color.gray);
        }
        return comp;
      }
    };
    // The table itself takes no drops; the viewport behind it gets dropTarget near the end of this
    // method.
    queueTable.setDropTarget(null);
    queueTableScrollPane = new JScrollPane();
    downButtonPanel = new JPanel();
    startButton = new JButton();
    pauseButton = new JButton();
    resumeButton = new JButton();
    stopButton = new JButton();
    infoButton = new JButton();
    detailPanel = new JPanel();
    transPanel = new JPanel();
    totalTransferRateLabel = new JLabel();
    totalTransferRateContentLabel = new JLabel();
    timePanel = new JPanel();
    totalTimeRemainingLabel = new JLabel();
    totalTimeRemainingContentLabel = new JLabel();
    totalProgressPanel = new JPanel();
    totalProgressBarLabel = new JLabel();
    totalProgressBar = new JProgressBar();
    percentTotalProgressLabel = new JLabel();

    setTitle(SDMRes.getMsg("SDM_TITLE_TEXT"));
    setBackground(defaultBgd);

    // DO_NOTHING_ON_CLOSE leaves closing the window to the MainWindowAdapter listener added next.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new MainWindowAdapter(this));

    menu.add(fileMenu);
    menu.add(queueMenu);
    menu.add(cntlMenu);
    menu.add(helpMenu);
    setJMenuBar(menu);

    fileMenu.setMnemonic(SDMRes.getMnemonic("FILE_MENU_HOT_KEY"));
    fileMenu.setText(SDMRes.getMsg("FILE_MENU_TEXT"));
    fileMenu.add(optionsMenuItem);
    fileMenu.add(logMenuItem);
    fileMenu.add(jSeparator2);
    fileMenu.add(exitMenuItem);

    optionsMenuItem.setMnemonic(SDMRes.getMnemonic("OPTIONS_MENU_ITEM_HOT_KEY"));
    optionsMenuItem.setText(SDMRes.getMsg("OPTIONS_MENU_ITEM_TEXT"));
    optionsMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        optionsMenuItemActionPerformed(); }
    });

    logMenuItem.setMnemonic(SDMRes.getMnemonic("LOG_MENU_ITEM_HOT_KEY"));
    logMenuItem.setText(SDMRes.getMsg("LOG_MENU_ITEM_TEXT"));
    logMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        logMenuItemActionPerformed(e); }
    });

    exitMenuItem.setMnemonic(SDMRes.getMnemonic("EXIT_MENU_ITEM_HOT_KEY"));
    exitMenuItem.setText(SDMRes.getMsg("EXIT_MENU_ITEM_TEXT"));
    exitMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        exitMenuItemActionPerformed(e); }
    });

    queueMenu.setText(SDMRes.getMsg("QUEUE_MENU_TEXT"));
    queueMenu.setMnemonic(SDMRes.getMnemonic("QUEUE_MENU_HOT_KEY"));
    queueMenu.add(copyMenuItem);
    queueMenu.add(pasteMenuItem);
    queueMenu.add(new JSeparator());
    queueMenu.add(addUrlMenuItem);
    queueMenu.add(requeueUrlMenuItem);
    queueMenu.add(removeUrlMenuItem);

    // Each time the queue menu changes state, Copy is enabled for exactly one selected row, and
    // Paste only when editing is allowed and the clipboard holds non-empty text.
    queueMenu.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        int nrows = queueTable.getSelectedRowCount();
        copyMenuItem.setEnabled(nrows == 1);
        if (!isEditEnabled()) {
         pasteMenuItem.setEnabled(false);
        } else {
          String clipboardUrl = getClipboardString();
          if (clipboardUrl == null) pasteMenuItem.setEnabled(false);
          else if (clipboardUrl.length() == 0) pasteMenuItem.setEnabled(false);
          else pasteMenuItem.setEnabled(true);
        }
      }
    });

    copyMenuItem.setText(SDMRes.getMsg("COPY_MENU_ITEM_TEXT"));
    copyMenuItem.addActionListener(copyActionListener);
    pasteMenuItem.setText(SDMRes.getMsg("PASTE_MENU_ITEM_TEXT"));
    pasteMenuItem.addActionListener(pasteActionListener);

    cntlMenu.setText(SDMRes.getMsg("CONTROL_MENU_TEXT"));
    cntlMenu.setMnemonic(SDMRes.getMnemonic("CONTROL_MENU_HOT_KEY"));
    cntlMenu.add(startMenuItem);
    cntlMenu.add(pauseMenuItem);
    cntlMenu.add(resumeMenuItem);
    cntlMenu.add(stopMenuItem);
    cntlMenu.add(new JSeparator());
    cntlMenu.add(infoMenuItem);

    JMenuItem  resetAuth = new JMenuItem("Show");
    resetAuth.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        showAuthentication();
      }
    });
    proxyAuthMenu.setMnemonic(SDMRes.getMnemonic("PROXYAUTH_MENU_HOT_KEY"));
    proxyAuthMenu.setText(SDMRes.getMsg("PROXYAUTH_MENU_TEXT"));
    proxyAuthMenu.add(httpMenuItem);
    proxyAuthMenu.add(ftpMenuItem);
    proxyAuthMenu.add(othersMenuItem);
    proxyAuthMenu.add(new JSeparator());
    proxyAuthMenu.add(resetAuth);

    httpMenuItem.setMnemonic(SDMRes.getMnemonic("HTTP_AUTH_MENUITEM_TEXT_HOT_KEY"));
    httpMenuItem.setText(SDMRes.getMsg("HTTP_AUTH_MENUITEM_TEXT"));
    httpMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) { setHttpProxyAuthentication(true); }
    });
    othersMenuItem.setText(SDMRes.getMsg("OTHERS_AUTH_MENUITEM_TEXT"));
    othersMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) { setOthersAuthentication(); }
    });
    ftpMenuItem.setMnemonic(SDMRes.getMnemonic("FTP_AUTH_MENUITEM_TEXT_HOT_KEY"));
    ftpMenuItem.setText(SDMRes.getMsg("FTP_AUTH_MENUITEM_TEXT"));
    ftpMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) { setFtpProxyAuthentication(true); }
    });

    helpMenu.setMnemonic(SDMRes.getMnemonic("HELP_MENU_HOT_KEY"));
    helpMenu.setText(SDMRes.getMsg("HELP_MENU_TEXT"));
    helpMenu.add(onlineHelpMenuItem);
    helpMenu.add(aboutMenuItem);

    onlineHelpMenuItem.setMnemonic(SDMRes.getMnemonic("ONLINE_HELP_MENU_ITEM_HOT_KEY"));
    onlineHelpMenuItem.setText(SDMRes.getMsg("ONLINE_HELP_MENU_ITEM_TEXT"));
    onlineHelpMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) { onlineHelpMenuItemActionPerformed(e); }
    });

    aboutMenuItem.setMnemonic(SDMRes.getMnemonic("ABOUT_MENU_ITEM_HOT_KEY"));
    aboutMenuItem.setText(SDMRes.getMsg("ABOUT_MENU_ITEM_TEXT"));
    aboutMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) { aboutMenuItemActionPerformed(e); }
    });

    mainPanel.setLayout(new GridBagLayout());

    warningLabel.setForeground(Color.red);
    clearWarningLabel();
    WarnPanel.add(warningLabel);
    cn = new GridBagConstraints();
    cn.gridwidth = GridBagConstraints.REMAINDER;
    cn.fill = GridBagConstraints.HORIZONTAL;
    mainPanel.add(WarnPanel, cn);

    UpButtonPanel.setLayout(new GridBagLayout());
    // Each button shares its text, mnemonic and listener with the matching menu item through
    // initControlItem, so both routes run the same handler.
    cn = initControlItem(addButton, addUrlMenuItem,
      new Insets(0, 60, 0, 30), GridBagConstraints.WEST,
      "ADD_BUTTON_TEXT", "ADD_BUTTON_TIP_TEXT", "ADD_BUTTON_HOT_KEY",
      new ActionListener() {
        public void actionPerformed(ActionEvent e) { addButtonActionPerformed(e); }
      }
    );
    UpButtonPanel.add(addButton, cn);
    cn = initControlItem(requeueButton, requeueUrlMenuItem,
      new Insets(0, 30, 0, 30), GridBagConstraints.WEST,
      "REQUEUE_BUTTON_TEXT", "REQUEUE_BUTTON_TIP_TEXT", "REQUEUE_BUTTON_HOT_KEY",
      new ActionListener() {
        public void actionPerformed(ActionEvent e) { reschedButtonActionPerformed(e); }
      }
    );
    UpButtonPanel.add(requeueButton, cn);
    cn = initControlItem(removeButton, removeUrlMenuItem,
      new Insets(0, 30, 0, 30), GridBagConstraints.WEST,
      "REMOVE_BUTTON_TEXT", "REMOVE_BUTTON_TIP_TEXT", "REMOVE_BUTTON_HOT_KEY",
      new ActionListener() {
        public void actionPerformed(ActionEvent e) { removeButtonActionPerformed(e); }
      }
    );
    UpButtonPanel.add(removeButton, cn);
    cn = new GridBagConstraints();
    cn.gridwidth = GridBagConstraints.REMAINDER;
    cn.fill = GridBagConstraints.HORIZONTAL;
    cn.insets = new Insets (0, 0, 7, 0);
    mainPanel.add(UpButtonPanel, cn);

    queueTablePanel.setLayout(new BoxLayout(queueTablePanel, BoxLayout.X_AXIS));
    queueTablePanel.setBorder(new TitledBorder(null, SDMRes.getMsg("QUEUE_TABLE_TITLE_TEXT"),
      TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12)));
    queueTableScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    queueTableScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    queueTable.setBorder(new TitledBorder(""));
    queueTable.setPreferredScrollableViewportSize(new Dimension(450, 100));
    queueTablePanel.add(queueTableScrollPane);

    queueTable.setModel(new DefaultTableModel(WorkQueue.columnNames, 0) {
      public boolean isCellEditable(int rowIndex, int mColIndex) { return false; }
    });
    // This selection model survives the later setModel(workQueue), because JTable keeps its
    // selection model when the data model changes, so the listener stays attached.
    queueTableSM = queueTable.getSelectionModel();
    queueTableSM.addListSelectionListener(new ListSelectionListener() {
     // Every selection change refreshes the buttons; only when stopped does it also show the
     // anchor row's entry in the details, so during a run the details keep showing the current
     // entry.
     public void valueChanged(ListSelectionEvent e) {
       setButtons();
       if (!stopped) return;
       DownloadObject dlo = workQueue.getWorkQueueEntry(queueTableSM.getAnchorSelectionIndex());
       showDloAttrs(dlo);
     }
    });

    queueTable.setModel(workQueue);
    queueTablePanel.add(queueTable);
    queueTableScrollPane.setViewportView(queueTable);

    cn = new GridBagConstraints();
    cn.gridwidth = GridBagConstraints.REMAINDER;
    cn.fill = GridBagConstraints.BOTH;
    cn.weightx = 1;
    cn.weighty = 1;
    mainPanel.add(queueTablePanel, cn);

    downButtonPanel.setLayout(new GridBagLayout());
    cn = initControlItem(startButton, startMenuItem,
      new Insets (5, 5, 0, 5), GridBagConstraints.WEST,
      "START_BUTTON_TEXT", "START_BUTTON_TIP_TEXT", "START_BUTTON_HOT_KEY",
      new ActionListener() {
        public void actionPerformed(ActionEvent e) { startButtonActionPerformed(e); }
      }
    );
    downButtonPanel.add(startButton, cn);
    cn = initControlItem(pauseButton, pauseMenuItem,
      new Insets (5, 5, 0, 5), GridBagConstraints.WEST,
      "PAUSE_BUTTON_TEXT", "PAUSE_BUTTON_TIP_TEXT", "PAUSE_BUTTON_HOT_KEY",
      new ActionListener() {
        public void actionPerformed(ActionEvent e) { pauseButtonActionPerformed(e); }
      }
    );
    downButtonPanel.add(pauseButton, cn);
    cn = initControlItem(resumeButton, resumeMenuItem,
      new Insets (5, 5, 0, 5), GridBagConstraints.WEST,
      "RESUME_BUTTON_TEXT", "RESUME_BUTTON_TIP_TEXT", "RESUME_BUTTON_HOT_KEY",
      new ActionListener() {
        public void actionPerformed(ActionEvent e) { resumeButtonActionPerformed(e); }
      }
    );
    downButtonPanel.add(resumeButton, cn);
    cn = initControlItem(stopButton, stopMenuItem,
      new Insets (5, 5, 0, 5), GridBagConstraints.WEST,
      "STOP_BUTTON_TEXT", "STOP_BUTTON_TIP_TEXT", "STOP_BUTTON_HOT_KEY",
      new ActionListener() {
        public void actionPerformed(ActionEvent e) { stopButtonActionPerformed(e); }
      }
    );
    downButtonPanel.add(stopButton, cn);
    cn = initControlItem(infoButton, infoMenuItem,
      new Insets (5, 5, 0, 5), GridBagConstraints.EAST,
      "INFO_BUTTON_SHOW_TEXT", "INFO_BUTTON_SHOW_TIP_TEXT", "INFO_BUTTON_HOT_KEY",
      new ActionListener() {
        public void actionPerformed(ActionEvent e) { infoButtonActionPerformed(e); }
      }
    );
    downButtonPanel.add(infoButton, cn);
    cn = new GridBagConstraints();
    cn.gridwidth = GridBagConstraints.REMAINDER;
    cn.fill = GridBagConstraints.HORIZONTAL;
    cn.insets = new Insets (0, 0, 7, 0);
    mainPanel.add(downButtonPanel, cn);

    detailPanel.setLayout(new GridBagLayout());
    detailPanel.setBorder(new TitledBorder(null, SDMRes.getMsg("DUP_PROGRESS_BORDER_TEXT"),
      TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12)));
    transPanel.setLayout(new GridBagLayout());
    totalTransferRateLabel.setText(SDMRes.getMsg("TRANSFER_RATE_LABEL_TEXT"));
    cn = new GridBagConstraints();
    cn.anchor = GridBagConstraints.WEST;
    cn.weightx = 0.1;
    transPanel.add(totalTransferRateLabel, cn);
    cn = new GridBagConstraints();
    cn.gridwidth = GridBagConstraints.REMAINDER;
    cn.anchor = GridBagConstraints.WEST;
    cn.weightx = 1;
    transPanel.add(totalTransferRateContentLabel, cn);
    cn = new GridBagConstraints();
    cn.fill = GridBagConstraints.HORIZONTAL;
    cn.insets = new Insets (0, 5 , 0, 5);
    cn.anchor = GridBagConstraints.WEST;
    cn.weightx = 1;
    detailPanel.add(transPanel, cn);
    timePanel.setLayout(new GridBagLayout());
    totalTimeRemainingLabel.setText(SDMRes.getMsg("TIME_REMAINING_LABEL_TEXT"));
    cn = new GridBagConstraints();
    timePanel.add(totalTimeRemainingLabel, cn);
    cn = new GridBagConstraints();
    cn.gridwidth = GridBagConstraints.REMAINDER;
    cn.insets = new Insets (0, 20, 0, 0);
    timePanel.add(totalTimeRemainingContentLabel, cn);
    cn = new GridBagConstraints();
    cn.gridwidth = GridBagConstraints.REMAINDER;
    cn.fill = GridBagConstraints.HORIZONTAL;
    cn.anchor = GridBagConstraints.EAST;
    cn.weightx = 1;
    detailPanel.add(timePanel, cn);
    totalProgressPanel.setLayout(new GridBagLayout());
    totalProgressBarLabel.setText(SDMRes.getMsg("TOTAL_PROGRESS_LABEL_TEXT"));
    cn = new GridBagConstraints();
    cn.insets = new Insets (0, 5, 0, 0);
    cn.anchor = GridBagConstraints.WEST;
    cn.weightx = 1;
    totalProgressPanel.add(totalProgressBarLabel, cn);
    totalProgressBar.setForeground(new Color(102, 102, 153));
    cn = new GridBagConstraints();
    cn.fill = GridBagConstraints.HORIZONTAL;
    cn.insets = new Insets(0, 1, 0, 1);
    cn.weightx = 10;
    totalProgressPanel.add(totalProgressBar, cn);
    cn = new GridBagConstraints();
    cn.gridwidth = GridBagConstraints.REMAINDER;
    cn.insets = new Insets (0, 0, 0, 20);
    cn.anchor = GridBagConstraints.EAST;
    cn.weightx = 1;
    totalProgressPanel.add(percentTotalProgressLabel, cn);
    cn = new GridBagConstraints();
    cn.gridwidth = GridBagConstraints.REMAINDER;
    cn.gridheight = GridBagConstraints.REMAINDER;
    cn.fill = GridBagConstraints.HORIZONTAL;
    cn.insets = new Insets(10, 0, 5, 0);
    cn.anchor = GridBagConstraints.WEST;
    detailPanel.add(totalProgressPanel, cn);
    cn = new GridBagConstraints();
    cn.gridwidth = GridBagConstraints.REMAINDER;
    cn.gridheight = GridBagConstraints.REMAINDER;
    cn.fill = GridBagConstraints.HORIZONTAL;
    mainPanel.add(detailPanel, cn);

    getContentPane().add(mainPanel, BorderLayout.CENTER);

    // Copy, move and link drops are offered on the viewport; the handler accepts them as copy or
    // move.
    dropTarget.setDefaultActions(DnDConstants.ACTION_COPY_OR_MOVE | DnDConstants.ACTION_REFERENCE);
    DropComponent = queueTableScrollPane.getViewport();
    DropComponent.setDropTarget(dropTarget);

    initKeyCapture();
    initInfoPanel();
    setButtons();

    pack();

    minSdmSize = getSize();
    addComponentListener(new ComponentAdapter() {
      // Keep the main window from shrinking below its packed size
      public void componentResized(ComponentEvent e) {
        Dimension size = getSize();
        // Only the dimension that went too small is raised: 500 x 300 against a minimum of 520 x
        // 280 becomes 520 x 300.
        if (size.width < minSdmSize.width || size.height < minSdmSize.height) {
          setSize(Math.max(size.width, minSdmSize.width), Math.max(size.height, minSdmSize.height));
        }
      }
    });

  }

  /**
   * Gives a button and its menu item the same localized text, mnemonic and listener, sets the
   * button's tooltip, and returns constraints with the given insets and anchor and weightx 1 for
   * placing the button.
   */
  private GridBagConstraints initControlItem(JButton item, JMenuItem menuItem,
      Insets insets, int anchor, String buttonTextKey, String buttonTipKey,
      String hotKeyKey, ActionListener listener) {
    char hotKey = SDMRes.getMnemonic(hotKeyKey);
    menuItem.setMnemonic(hotKey);
    menuItem.setText(SDMRes.getMsg(buttonTextKey));
    menuItem.addActionListener( listener );
    item.setMnemonic(hotKey);
    item.setText(SDMRes.getMsg(buttonTextKey));
    item.setToolTipText(SDMRes.getMsg(buttonTipKey));
    item.addActionListener( listener );
    GridBagConstraints cn = new GridBagConstraints();
    cn.insets = insets;
    cn.weightx = 1;
    cn.anchor = anchor;
    return cn;
  }

  /**
   * Starts rate measurement over: samples cleared and the current size taken as the base, so the
   * first delta counts only bytes from now on.
   */
  private void initFileDeltaList(DownloadObject dlo) {
    fileDeltaList.clear();
    prevFileSize = dlo.getFileSize();
  }

  /**
   * Builds the separate details dialog: one caption and value pair per row for file, status,
   * verification, host, directory, size, rate, time left, retry count and recovered errors, then
   * the progress bar with its percentage and the byte count. Its minimum size is the packed size
   * plus 40 pixels of width.
   */
  private void initInfoPanel() {
    infoFrame = new JDialog(this, SDMRes.getMsg("SDM_TITLE_TEXT"));
    GridBagConstraints cn;
    progressPanel = new JPanel();
    progressPanel.setLayout(new GridBagLayout());
    progressPanel.setBorder(new TitledBorder(null, SDMRes.getMsg("CUR_FILE_BORDER_TEXT"),
      TitledBorder.CENTER, TitledBorder.TOP, new Font("Dialog", Font.BOLD, 12)));
    statusLabel = new JLabel();
    statusContentLabel = new JLabel();
    VerificationLabel = new JLabel();
    VerificationContentLabel = new JLabel();
    URLLabel = new JLabel();
    URLContentLabel = new JLabel();
    DirLabel = new JLabel();
    DirContentLabel = new JLabel();
    fileLabel = new JLabel();
    fileContentLabel = new JLabel();
    fileSizeLabel = new JLabel();
    fileSizeContentLabel = new JLabel();
    transferRateLabel = new JLabel();
    transferRateContentLabel = new JLabel();
    timeRemainingLabel = new JLabel();
    timeRemainingContentLabel = new JLabel();
    retryLabel = new JLabel();
    retryContentLabel = new JLabel();
    progressBar = new JProgressBar();
    progressLabel = new JLabel();
    recoverableErrorsLabel = new JLabel();
    recoverableErrorsContentLabel = new JLabel();
    percentProgressLabel = new JLabel();
    bytesDownloadedLabel = new JLabel();
    int yPos = 0;
    int labelLeftIndent1 = 10;
    fileLabel.setText(SDMRes.getMsg("FILE_LABEL_TEXT"));
    addLabelsToPane(progressPanel, fileLabel, fileContentLabel, yPos, labelLeftIndent1);
    yPos++;
    statusLabel.setText(SDMRes.getMsg("STATUS_LABEL_TEXT"));
    addLabelsToPane(progressPanel, statusLabel, statusContentLabel, yPos, labelLeftIndent1);
    yPos++;
    VerificationLabel.setText(SDMRes.getMsg("VERIFICATION_LABEL_TEXT"));
    addLabelsToPane(progressPanel, VerificationLabel, VerificationContentLabel, yPos, labelLeftIndent1);
    yPos++;
    URLLabel.setText(SDMRes.getMsg("HOST_LABEL_TEXT"));
    addLabelsToPane(progressPanel, URLLabel, URLContentLabel, yPos, labelLeftIndent1);
    yPos++;
    DirLabel.setText(SDMRes.getMsg("DIR_LABEL_TEXT"));
    addLabelsToPane(progressPanel, DirLabel, DirContentLabel, yPos, labelLeftIndent1);
    yPos++;
    fileSizeLabel.setText(SDMRes.getMsg("FILE_SIZE_LABEL_TEXT"));
    addLabelsToPane(progressPanel, fileSizeLabel, fileSizeContentLabel, yPos, labelLeftIndent1);
    yPos++;
    transferRateLabel.setText(SDMRes.getMsg("TRANSFER_RATE_LABEL_TEXT"));
    addLabelsToPane(progressPanel, transferRateLabel, transferRateContentLabel, yPos, labelLeftIndent1);
    yPos++;
    timeRemainingLabel.setText(SDMRes.getMsg("TIME_REMAINING_LABEL_TEXT"));
    addLabelsToPane(progressPanel, timeRemainingLabel, timeRemainingContentLabel, yPos, labelLeftIndent1);
    yPos++;
    retryLabel.setText(SDMRes.getMsg("RETRY_LABEL_TEXT"));
    addLabelsToPane(progressPanel, retryLabel, retryContentLabel, yPos, labelLeftIndent1);
    yPos++;
    recoverableErrorsLabel.setText(SDMRes.getMsg("RECOVERED_ERRORS_LABEL"));
    addLabelsToPane(progressPanel, recoverableErrorsLabel, recoverableErrorsContentLabel, yPos, labelLeftIndent1);
    yPos++;
    progressLabel.setText(SDMRes.getMsg("PROGRESS_LABEL_TEXT"));
    cn = new GridBagConstraints();
    cn.gridx = 0;
    cn.gridy = yPos;
    cn.weightx = 1;
    cn.fill = GridBagConstraints.HORIZONTAL;
    cn.insets = new Insets (0, labelLeftIndent1, 0, 5);
    cn.anchor = GridBagConstraints.WEST;
    progressPanel.add(progressLabel, cn);
    progressBar.setMinimumSize(new Dimension(148, 14));
    progressBar.setBackground(Color.white);
    progressBar.setForeground(new Color(102, 102, 153));
    cn = new GridBagConstraints();
    cn.gridx = 1;
    cn.gridy = yPos;
    cn.weightx = 20;
    cn.anchor = GridBagConstraints.WEST;
    cn.fill = GridBagConstraints.HORIZONTAL;
    cn.insets = new Insets (0, 5, 0, 5);
    progressPanel.add(progressBar, cn);
    percentProgressLabel.setText("         ");
    cn = new GridBagConstraints();
    cn.gridx = 6;
    cn.gridy = yPos;
    cn.weightx = 1;
    cn.anchor = GridBagConstraints.WEST;
    cn.insets = new Insets(5, 5, 0, 5);
    progressPanel.add(percentProgressLabel, cn);
    yPos++;
    addLabelsToPane(progressPanel, new JLabel(SDMRes.getMsg("DOWNLOADED_LABEL")),
      bytesDownloadedLabel, yPos, labelLeftIndent1);
    bytesDownloadedLabel.setText("         ");
    yPos++;
    infoFrame.getContentPane().add(progressPanel, BorderLayout.CENTER);
    // Closing the dialog by its window control goes through infoButtonActionPerformed, so the show
    // and hide texts stay correct.
    infoFrame.addWindowListener(
      new WindowAdapter() { public void windowClosing(WindowEvent e) {
        infoButtonActionPerformed(null);
      }}
    );
    infoFrame.pack();
    minSdmDetailsSize = infoFrame.getSize();
    minSdmDetailsSize = new Dimension(minSdmDetailsSize.width + 40, minSdmDetailsSize.height);
    infoFrame.setSize(minSdmDetailsSize);
    infoFrame.addComponentListener(new ComponentAdapter() {
      // Keep the details window from shrinking below its initial size
      public void componentResized(ComponentEvent e) {
        Dimension size = infoFrame.getSize();
        if (size.width < minSdmDetailsSize.width || size.height < minSdmDetailsSize.height) {
          infoFrame.setSize(Math.max(size.width, minSdmDetailsSize.width),
            Math.max(size.height, minSdmDetailsSize.height));
        }
      }
    });
  }

  /**
   * Window-wide shortcuts, all firing on key release: Ctrl with Up or keypad Up moves the selected
   * entry up, Ctrl with Down or keypad Down moves it down, Ctrl+C or the Copy key copies its URL,
   * Ctrl+V or the Paste key queues the clipboard text, and Enter clicks whichever button has
   * focus.
   */
  private void initKeyCapture() {
    getRootPane().registerKeyboardAction(
      upActionListener,
      KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.CTRL_MASK, true),
      JComponent.WHEN_IN_FOCUSED_WINDOW
    );
    getRootPane().registerKeyboardAction(
      upActionListener,
      KeyStroke.getKeyStroke(KeyEvent.VK_KP_UP, KeyEvent.CTRL_MASK, true),
      JComponent.WHEN_IN_FOCUSED_WINDOW
    );
    getRootPane().registerKeyboardAction(
      downActionListener,
      KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.CTRL_MASK, true),
      JComponent.WHEN_IN_FOCUSED_WINDOW
    );
    getRootPane().registerKeyboardAction(
      downActionListener,
      KeyStroke.getKeyStroke(KeyEvent.VK_KP_DOWN, KeyEvent.CTRL_MASK, true),
      JComponent.WHEN_IN_FOCUSED_WINDOW
    );
    getRootPane().registerKeyboardAction(
      copyActionListener,
      KeyStroke.getKeyStroke(KeyEvent.VK_COPY, 0, true),
      JComponent.WHEN_IN_FOCUSED_WINDOW
    );
    getRootPane().registerKeyboardAction(
      copyActionListener,
      KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK, true),
      JComponent.WHEN_IN_FOCUSED_WINDOW
    );
    getRootPane().registerKeyboardAction(
      pasteActionListener,
      KeyStroke.getKeyStroke(KeyEvent.VK_PASTE, 0, true),
      JComponent.WHEN_IN_FOCUSED_WINDOW
    );
    getRootPane().registerKeyboardAction(
      pasteActionListener,
      KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK, true),
      JComponent.WHEN_IN_FOCUSED_WINDOW
    );
    getRootPane().registerKeyboardAction(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          Component comp = getFocusOwner();
          if (comp != null && comp instanceof JButton) {
            JButton button = (JButton)comp;
            button.doClick();
          }
        }
      },
      KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true),
      JComponent.WHEN_IN_FOCUSED_WINDOW
    );
  }

  /**
   * Creates the queue and loads its saved entries before any component reads it.
   */
  private void initWorkQueue() {
    workQueue = new WorkQueue(this,configurationProperties, sdmLog);
    workQueue.loadWorkQueue(sdmLog);
  }

  /**
   * The queue may change only when no add, re-queue or removal is in progress and the run is
   * stopped or paused.
   */
  final boolean isEditEnabled() {
    return !queue_editing && (stopped || paused);
  }

  /**
   * With an entry in progress, exit is put off: do_exit is set and a stop requested, and
   * completeDlo calls kill again once the entry ends. Otherwise the running flag is cleared, a
   * failure there exiting with status 1, and the program exits with status 0.
   */
  private void kill() {
    if (dlo != null) {
      do_exit = true;
      stopButtonActionPerformed(null);
    } else {
      try {
        SDMRTP.setManagerRunning(false);
      } catch (SDMException e) {
        System.exit(1);
      }
      System.exit(0);
    }
  }

  /**
   * The log viewer is built on first use and reused afterwards.
   */
  private void logMenuItemActionPerformed(ActionEvent e) {
    if (!logIsLoaded) {
      sdmLogViewerDialog = new SDMLogViewerDialog(configurationProperties, this,false);
      logIsLoaded = true;
    }
    DropComponent.setDropTarget(null);
    sdmLogViewerDialog.show();
    DropComponent.setDropTarget(dropTarget);
  }

  //-------------------------------------------------------------------------
  //
  //  Main:
  //

  public static void main(String args[]) {

    // propdir defaults to the settings folder SDMProps.PROP_PATH, made here when missing, and
    // homedir to the working directory. propdir must be a writable directory and homedir a
    // directory; otherwise the program prints a message and ends.
    String propDir = null;
    try { propDir=System.getProperty("propdir"); }
    catch (Exception e) { }
    if (propDir == null) {
      propDir=SDMProps.PROP_PATH;
      new File(propDir).mkdirs();
      System.setProperty("propdir", propDir);
    }
    File file = new File(propDir);
    if (!file.isDirectory()) {
      System.out.println(SDMRes.getMsg("PROP_DIR_TEXT")+" "+propDir+
        " "+SDMRes.getMsg("NOT_EXISTS_TEXT")
      );
      return;
    }
    if (!file.canWrite()) {
      System.out.println(SDMRes.getMsg("PROP_DIR_TEXT")+" "+propDir+
        " "+SDMRes.getMsg("PERM_DENIED_TEXT")
      );
      return;
    }

    String homeDir = null;
    try { homeDir = System.getProperty("homedir"); }
    catch (Exception e) { }
    if (homeDir == null) {
      homeDir = ".";
      System.setProperty("homedir", homeDir);
    }
    file = new File(homeDir);
    if (!file.isDirectory()) {
      System.out.println(SDMRes.getMsg("PROP_DIR_TEXT")+" "+homeDir+
        " "+SDMRes.getMsg("NOT_EXISTS_TEXT")
      );
      return;
    }

    // With the directories settled, the single-instance check runs, then SDMOnline.properties is
    // created when missing and made read-only; a failure creating it exits with status 1.
    checkRuntimeFile();
    SDMOnlineProperties osdmrp = new SDMOnlineProperties();
    String osdmrpFileName = System.getProperty("propdir").concat(File.separator).concat("SDMOnline.properties");
    file = new File(osdmrpFileName);
    if (!file.exists()) {
      try { osdmrp.createProp(); }
      catch (SDMException e) { e.showError(); System.exit(1); }
      file = new File(osdmrpFileName);
      if (file.exists()) file.setReadOnly();
    }
    // A single argument is also passed to the constructor. Each argument is then -s, start
    // downloading once all items are queued, -e, exit when the queue runs empty, or an item to
    // queue.
    SunDownloadManager sdm = null;
    try {
      if (args.length == 1) sdm = new SunDownloadManager(args[0]);
      else sdm = new SunDownloadManager(null);
    } catch (SDMException e) { e.showError(); return; }
    new SunDownloadManagerSingleInstance(sdm);
    boolean start_download = false; // Do not start download automatically
    for (int i = 0; i < args.length; i++) {
      String s = args[i].trim();
      if (s.equals("-s")) { start_download = true; continue; }
      if (s.equals("-e")) { sdm.do_exit_on_empty_queue = true; continue; }
      sdm.addToWorkQueue(s);
      // addToWorkQueue(String) returns while addTimer is still processing the entry and refuses
      // new items while queue_editing is set, so main waits in 500 ms steps for each item before
      // the next.
      while (sdm.queue_editing) {
        try { Thread.sleep(PROGRESS_BAR_UPDATE_INTERVAL);
        } catch (Exception e) { }
      }
    }
    // Without -s, or with nothing queued, the window stays open for the user and -e is dropped, so
    // a later empty queue does not end the program.
    if (!start_download || sdm.workQueue.isEmpty()) {
      sdm.do_exit_on_empty_queue = false;
      return;
    }
    sdm.startButtonActionPerformed(null);
  }

  /**
   * The help dialog is built on a separate thread.
   */
  private void onlineHelpMenuItemActionPerformed(ActionEvent e) {
    new HelpDialogThread(this, this).start();
  }

  /**
   * Opens the options dialog with the current beep setting, blocking drops into the queue while it
   * is shown, and refreshes the warning line afterwards because the verification setting may have
   * changed.
   */
  private void optionsMenuItemActionPerformed() {
    Dialog optionsDialog = new SDMOptionsDialog(configurationProperties,
      this, true, beepCheckBoxMenuItem.isSelected());
    DropComponent.setDropTarget(null);
    optionsDialog.show();
    DropComponent.setDropTarget(dropTarget);
    clearWarningLabel();
  }

  /**
   * Only records the press; downloadTimerListener acts on it at its next tick.
   */
  private void pauseButtonActionPerformed(ActionEvent e) {
    pause_pressed = true;
    setButtons();
  }

  private void pauseEnabled(boolean enabled) {
    pauseButton.setEnabled(enabled);
    pauseMenuItem.setEnabled(enabled);
  }

  /**
   * Removes every selected entry after clearing the selection, from the highest row down so lower
   * row numbers stay valid as rows go. Rows below getDoneRowCount leave the done list; the row at
   * that count is refused while paused; later rows leave the work queue at row minus
   * getDoneRowCount, so with 2 done rows row 5 is work entry 3. Each removed entry is released.
   */
  private void removeButtonActionPerformed(ActionEvent e) {
    clearWarningLabel();
    queue_editing = true;
    repaintSDM();
    int rows[] = queueTable.getSelectedRows();
    if (rows != null && rows.length > 0) {
      queueTable.removeRowSelectionInterval(0, queueTable.getRowCount() - 1);
      for (int i = rows.length - 1; i >= 0; i--) {
        DownloadObject dlo = null;
        if (rows[i] < workQueue.getDoneRowCount())
          dlo = workQueue.removeDoneQueueEntry(rows[i]);
        else if (rows[i] == workQueue.getDoneRowCount() && paused) {
          showError(SDMRes.getMsg("EXM_PAUSED_FILE"));
        } else {
          dlo = workQueue.removeWorkQueueEntry(rows[i] - workQueue.getDoneRowCount());
          // During a paused run a removed waiting entry no longer counts toward the run's file
          // total.
          if (paused && this.dlo!= null) totalFilesToDownload--;
        }
        if (dlo != null) dlo.releaseDownloadObject();
      }
    }
    showDloAttrs(null);
    queue_editing = false;
    repaintSDM();
  }

  private void removeEnabled(boolean enabled) {
    removeButton.setEnabled(enabled);
    removeUrlMenuItem.setEnabled(enabled);
  }

  /**
   * Redraws the table from the queue and recomputes all button states; called after queue or flag
   * changes.
   */
  private void repaintSDM() {
    queueTable.revalidate();
    queueTable.repaint();
    setButtons();
  }

  private void requeueEnabled(boolean enabled) {
    requeueButton.setEnabled(enabled);
    requeueUrlMenuItem.setEnabled(enabled);
  }

  /**
   * Re-queues the selected rows. From the last row down, each ready entry other than the current
   * one is prepared for a retry, stopping at the first row with no ready entry. retryWorkQueue
   * then picks the first row to put back; if one is found addToWorkQueue starts it and
   * addTimerListener continues with the rest, otherwise editing ends here.
   */
  private void reschedButtonActionPerformed(ActionEvent e) {
    clearWarningLabel();
    queue_editing = true;
    repaintSDM();
    retryRows = queueTable.getSelectedRows();
    for (int i = retryRows.length - 1; i >= 0; i--) {
      DownloadObject dlo = workQueue.getReadyQueueEntry(retryRows[i]);
      if (dlo == null) break;
      if (dlo == this.dlo) {
        showError(SDMRes.getMsg("EXM_PAUSED_FILE"));
      } else {
        dlo.retryUrlProcessing(configurationProperties);
      }
    }
    if (retryWorkQueue(retryRows.length)) {
      addToWorkQueue();
    } else {
      queue_editing = false;
      repaintSDM();
    }
  }

  /**
   * Clears the samples but keeps prevFileSize, so the next delta is measured from the last size
   * seen.
   */
  private void resetTransRate() {
    fileDeltaList.clear();
  }

  /**
   * Continues the paused entry. downloadTimer keeps running during a pause, so only dlo needs
   * restarting. The run's total is recomputed as downloaded bytes plus the queue's remaining size,
   * or 0 when the queue reports no positive size, and the table is locked against selection again.
   */
  private void resumeButtonActionPerformed(ActionEvent e) {
    paused = false;
    setButtons();
    clearWarningLabel();
    long fileSize = workQueue.getTotalSize();
    if (fileSize > 0)
      totalSizeToDownload = totalDownloaded + workQueue.getTotalSize();
    else
      totalSizeToDownload = 0;
    queueTable.setRowSelectionAllowed(false);
    queueTable.clearSelection();
    dlo.startUrlDownloading();
  }

  private void resumeEnabled(boolean enabled) {
    resumeButton.setEnabled(enabled);
    resumeMenuItem.setEnabled(enabled);
  }

  /**
   * Finds the next row to put back, going down from nRows - 1 and deselecting each row it visits.
   * Only rows below getDoneRowCount that are not already queued qualify; inQueue reports a
   * duplicate. A non-resumable entry gets the configured overwrite mode, a resumable one with no
   * file is retried as is, and one with a file asks the user, Cancel moving on. The chosen entry
   * becomes wqedlo with retryRowsInd on its row; with none left, retryRows is cleared and false
   * returned.
   */
  private boolean retryWorkQueue(int nRows) {
    if (retryRows == null) return false;
    if (nRows > 0) {
      retryRowsInd = nRows - 1;
      while (retryRowsInd >= 0) {
        queueTable.removeRowSelectionInterval(retryRows[retryRowsInd], retryRows[retryRowsInd]);
        if (retryRows[retryRowsInd] < workQueue.getDoneRowCount()) {
          wqedlo = workQueue.getWorkQueueEntry(retryRows[retryRowsInd]);
          if (!inQueue(wqedlo)) {
            if (!wqedlo.isResumable()) {
              wqedlo.setWriteMode(configurationProperties.getOverwriteDownloadMode());
              workQueue.removeDoneQueueEntry(wqedlo);
              wqedlo.retryUrlProcessing(configurationProperties);
              repaintSDM();
              return true;
            }
            if (!wqedlo.fileExists(configurationProperties)) {
              workQueue.removeDoneQueueEntry(wqedlo);
              wqedlo.retryUrlProcessing(configurationProperties);
              repaintSDM();
              return true;
            }
            int overwriteMode = getRetryOverriteMode(wqedlo.getCurrentFileName(), true);
            if (overwriteMode >= 0) {
              wqedlo.setWriteMode(overwriteMode);
              workQueue.removeDoneQueueEntry(wqedlo);
              wqedlo.retryUrlProcessing(configurationProperties);
              repaintSDM();
              return true;
            }
          }
        }
        retryRowsInd--;
      }
    }
    retryRows = null;
    return false;
  }

  /**
   * Derives each control's state from the flags and the queue; if the info controls become
   * disabled while the details dialog is open, the dialog is hidden through
   * infoButtonActionPerformed.
   */
  private void setButtons() {
    addEnabled(isEditEnabled());
    boolean b = getEditButtonsEnabled();
    requeueEnabled(b);
    removeEnabled(b);
    setStart();
    setStop();
    setPause();
    setResume();
    infoButton.setEnabled(!workQueue.isEmpty() || workQueue.isComleted());
    infoMenuItem.setEnabled(!workQueue.isEmpty() || workQueue.isComleted());
    if (!infoButton.isEnabled() && infoFrame.isVisible()) infoButtonActionPerformed(null);
  }

  /**
   * Returns true at once when no FTP proxy is used, it needs no authentication, or FTP goes
   * through the HTTP proxy; only otherwise does SDMAuthenticator decide, given immidiate
   * unchanged.
   */
  private boolean setFtpProxyAuthentication(boolean immidiate) {
    if (!configurationProperties.getUseProxyFtp()) return true;
    if (!configurationProperties.getAuthProxyFtp()) return true;
    if (configurationProperties.getHttpProxyFtp()) return true;
    return SDMAuthenticator.setFtpProxyAuthentication(immidiate);
  }

  /**
   * True when HTTP proxy authentication is not configured or no proxy is used; otherwise
   * SDMAuthenticator decides.
   */
  private boolean setHttpProxyAuthentication(boolean immidiate) {
    if (!configurationProperties.getAuthProxy()) return true;
    if (!configurationProperties.getUseProxy()) return true;
    return SDMAuthenticator.setHttpProxyAuthentication(immidiate);
  }

  /**
   * Same order of checks as the FTP case, for HTTPS.
   */
  private boolean setHttpsProxyAuthentication(boolean immidiate) {
    if (!configurationProperties.getUseProxyHttps()) return true;
    if (!configurationProperties.getAuthProxyHttps()) return true;
    if (configurationProperties.getHttpProxyHttps()) return true;
    return SDMAuthenticator.setHttpsProxyAuthentication(immidiate);
  }

  private void setOthersAuthentication() {
    SDMAuthenticator.setOthersAuthentication(-1);
  }

  /**
   * Pause is unavailable for a current entry that cannot resume, and otherwise whenever the run is
   * not plainly downloading: stopped, stopping, already pausing or paused, or extracting.
   */
  private void setPause() {
    if (dlo != null && !dlo.isResumable()) {
      pauseEnabled(false);
      return;
    }
    pauseEnabled(!(
      stopped || stopping || stop_pressed ||
      pause_pressed || pausing || paused ||
      unZipping
    ));
  }

  private void setResume() {
    resumeEnabled(paused && !queue_editing);
  }

  /**
   * Scrolls as little as needed to show the row: a row below the view is aligned with the view's
   * bottom, a row above with its top, and a visible row causes no scroll. With the view at y 0 and
   * 100 high, a row at y 160 and 16 high moves the view to y 76.
   */
  private void setRowVisible(int rowIndex) {
    Rectangle vrect = queueTableScrollPane.getViewport().getViewRect();
    Rectangle cent = queueTable.getCellRect(rowIndex, 0, true);
    if (cent.y + cent.height > vrect.y + vrect.height) {
      Point p = new Point(vrect.x, cent.y + cent.height - vrect.height);
      queueTableScrollPane.getViewport().setViewPosition(p);
    } else if (cent.y < vrect.y) {
      Point p = new Point(vrect.x, cent.y);
      queueTableScrollPane.getViewport().setViewPosition(p);
    }
  }

  /**
   * Start needs no active run, at least one entry and no queue edit in progress.
   */
  private void setStart() {
    startEnabled(stopped && !workQueue.isEmpty() && !queue_editing);
  }

  /**
   * Stop is enabled only for an active run with no pause or stop already under way, and never
   * during a queue edit.
   */
  private void setStop() {
    stopEnabled(!(
      stopped || pause_pressed || pausing ||
      stop_pressed || stopping || queue_editing
    ));
  }

  private void showAuthentication() {
    SDMAuthenticator.showAuthentication();
  }

  /**
   * Shows an OK/Cancel dialog with no parent window and the program title, returning JOptionPane's
   * result.
   */
  public static int showConfirm(Object textObject) {
    return JOptionPane.showConfirmDialog(
      null, textObject, SDMRes.getMsg("SDM_TITLE_TEXT"), JOptionPane.OK_CANCEL_OPTION
    );
  }

  /**
   * Fills the details dialog and the summary panel for one entry. null clears every field and sets
   * both bars to 0 of 10. For any entry the fixed fields and progress are shown; the live rate,
   * time left, retries, errors and byte count are shown only for the entry being downloaded, and
   * other entries get blanks.
   */
  private void showDloAttrs(DownloadObject dlo) {

    if (dlo == null) {
      fileContentLabel.setText("");
      fileContentLabel.setToolTipText("");
      statusContentLabel.setText("");
      VerificationContentLabel.setText("");
      URLContentLabel.setText("");
      URLContentLabel.setToolTipText("");
      DirContentLabel.setText("");
      fileSizeContentLabel.setText("");
      progressBar.setMinimum(0);
      progressBar.setMaximum(10);
      progressBar.setValue(0);
      percentProgressLabel.setText("");
      if (dupCurDetails()) {
        detailPanel.setBorder(new TitledBorder(null,
          SDMRes.getMsg("DUP_PROGRESS_BORDER_TEXT"),
          TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12)
        ));
        totalProgressBar.setMinimum(0);
        totalProgressBar.setMaximum(10);
        totalProgressBar.setValue(0);
        percentTotalProgressLabel.setText("");
      }
      transferRateContentLabel.setText("  ");
      timeRemainingContentLabel.setText("  ");
      if (dupCurDetails()) {
        totalTransferRateContentLabel.setText("  ");
        totalTimeRemainingContentLabel.setText("  ");
      }
      retryContentLabel.setText("");
      recoverableErrorsContentLabel.setText("");
      bytesDownloadedLabel.setText("    ");
      return;
    }

    fileContentLabel.setText(dlo.getCurrentFileName());
    if (dlo.isRenamed()) {
      fileContentLabel.setToolTipText(dlo.getStartupFileName());
    } else {
      fileContentLabel.setToolTipText("");
    }
    statusContentLabel.setText(dlo.getStatusMessage());
    if (dlo.isVerificationWorking()) {
      VerificationContentLabel.setText(SDMRes.getMsg("VERIFICATION_ON_TEXT"));
    } else {
      VerificationContentLabel.setText(SDMRes.getMsg("VERIFICATION_OFF_TEXT"));
    }
    URLContentLabel.setText(dlo.getUrlHost());
    URLContentLabel.setToolTipText(dlo.getUrlName());
    DirContentLabel.setText(dlo.getDirName());
    // Sizes are rounded up to whole KB: 1 byte shows as 1, 1024 as 1, 1025 as 2.
    if (dlo.getUrlSize() > 0) {
      fileSizeContentLabel.setText(
        ((dlo.getUrlSize() + 1023) / 1024) + SDMRes.getMsg("KB"));
    } else {
      fileSizeContentLabel.setText(SDMRes.getMsg("UNKNOWN"));
    }

    progressBar.setMinimum(0);
    progressBar.setMaximum(dlo.getMaximumProgress());
    progressBar.setValue(dlo.getProgressValue());
    // Integer percentage rounded down: 750 of 1000 gives 75%.
    percentProgressLabel.setText(
      (progressBar.getValue() * 100/ progressBar.getMaximum()) + "%");
    if (dupCurDetails()) {
      detailPanel.setBorder(new TitledBorder(null,
        SDMRes.getMsg("DUP_PROGRESS_BORDER_TEXT"),
        TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12)
      ));
      totalProgressBar.setMinimum(0);
      totalProgressBar.setMaximum(dlo.getMaximumProgress());
      totalProgressBar.setValue(dlo.getProgressValue());
      percentTotalProgressLabel.setText(
        (totalProgressBar.getValue() * 100/ totalProgressBar.getMaximum()) + "%");
    }

    if (dlo != this.dlo) {
      transferRateContentLabel.setText("  ");
      timeRemainingContentLabel.setText("  ");
      if (dupCurDetails()) {
        totalTransferRateContentLabel.setText("  ");
        totalTimeRemainingContentLabel.setText("  ");
      }
      retryContentLabel.setText("");
      recoverableErrorsContentLabel.setText("");
      bytesDownloadedLabel.setText("    ");
      return;
    }

    // Samples are taken only while the download is running.
    if (downloadRunning) {
      getTransRate(dlo);
      long tRate = curTransRate;

      // With nothing left the rate is blanked; otherwise it is shown in KB per second rounded up,
      // 250000 bytes per second giving (250000 + 1023) / 1024 = 245.
      if (dlo.getRemainingSize() == 0) {
        transferRateContentLabel.setText(" ");
        if (dupCurDetails()) totalTransferRateContentLabel.setText(" ");
      } else {
        transferRateContentLabel.setText(
          ((tRate + 1023) / 1024) + " " + SDMRes.getMsg("KBS"));
        if (dupCurDetails()) {
          totalTransferRateContentLabel.setText(
            ((tRate + 1023) / 1024) + " " + SDMRes.getMsg("KBS"));
        }
      }
      
      // Seconds left are the remaining bytes divided by the rate, rounded up, then split into
      // hours, minutes and seconds: 10000000 bytes at 3000 per second give 3334 seconds, shown as
      // 0 hours 55 minutes 34 seconds. A negative remaining size or a zero rate shows unknown.
      if (dlo.getRemainingSize() >= 0 && tRate > 0 ) {
        long remainingSize = (dlo.getRemainingSize() + tRate - 1) /tRate;
        String sRemainingTimeText =  (remainingSize / 3600) + " " +
          SDMRes.getMsg("HOURS_TEXT") + " " +
          ((remainingSize % 3600) / 60) + " " + SDMRes.getMsg("MINUTES_TEXT") + " " +
          ((remainingSize % 3600) % 60) + " " + SDMRes.getMsg("SECONDS_TEXT");
        timeRemainingContentLabel.setText(sRemainingTimeText);
        if (dupCurDetails()) totalTimeRemainingContentLabel.setText(sRemainingTimeText);
      } else {
        timeRemainingContentLabel.setText(SDMRes.getMsg("UNKNOWN"));
        if (dupCurDetails()) totalTimeRemainingContentLabel.setText(SDMRes.getMsg("UNKNOWN"));
      }
      
    } else {

      // Outside a running download a non-zero rate is dropped together with its samples, and the
      // rate and time fields are blanked.
      if (curTransRate > 0) {
        curTransRate = 0;
        resetTransRate();
      }
      transferRateContentLabel.setText(" ");
      timeRemainingContentLabel.setText(" ");
      if (dupCurDetails()) {
        totalTransferRateContentLabel.setText(" ");
        totalTimeRemainingContentLabel.setText(" ");
      }
    }

    // The byte count appears only when the entry's total size is positive.
    recoverableErrorsContentLabel.setText(String.valueOf(dlo.getCurrentErrors()));
    retryContentLabel.setText(String.valueOf(dlo.getCurrentAttempt()));
    long totalSize = dlo.getUrlSize();
    long fileSize = dlo.getFileSize();
    if (totalSize <= 0) {
      bytesDownloadedLabel.setText("    ");
    } else {
      bytesDownloadedLabel.setText(
        SDMRes.getMsg("BYTES_LABEL_TEXT",
        String.valueOf(fileSize), String.valueOf(totalSize))
      );
    }
  }

  /**
   * Shows an error dialog with no parent window and the program title; here it refuses to remove
   * or re-queue the paused entry.
   */
  public static void showError(String msg) {
    JOptionPane.showMessageDialog(null,
      msg, SDMRes.getMsg("SDM_TITLE_TEXT"), JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Only on first use: shows the splash message, with a warning when a Java version was read and
   * its major number is below 1 or its minor below 4, as for 1.3.1, then opens the options dialog.
   * Failures showing the message are ignored; true means it ran.
   */
  private boolean showInitialDialog() {
    if (!configurationProperties.getOptionsSetFirstTime()) return false;
    String msg = SDMRes.getMsg("SPLASH_SCREEN_TEXT");
    try {
      if (javaVers1num >= 0) {
          if (javaVers1num < 1 || javaVers2num < 4) {
            msg += SDMRes.getMsg("SPLASH_WARNING_TEXT", javaVersionText);
          }
      }
      JOptionPane.showMessageDialog(this,
        msg, SDMRes.getMsg("SDM_TITLE_TEXT"), JOptionPane.INFORMATION_MESSAGE, icon);
    } catch (Exception e) { }
    optionsMenuItemActionPerformed();
    return true;
  }

  public static void showMessage(Object textObject) {
    JOptionPane.showMessageDialog(
      null, textObject, SDMRes.getMsg("SDM_TITLE_TEXT"), JOptionPane.INFORMATION_MESSAGE
    );
  }

  /**
   * Begins a run. A false from any proxy authentication check aborts before anything changes. The
   * counters are reset from the queue, the table is locked against selection, and downloadTimer
   * starts; its first tick finds dlo null and takes the first entry.
   */
  private void startButtonActionPerformed(ActionEvent e) {

    if (!setHttpProxyAuthentication(false)) return;
    if (!setFtpProxyAuthentication(false)) return;
    if (!setHttpsProxyAuthentication(false)) return;

    totalFilesToDownload = workQueue.size();
    totalDownloadedFiles = 0;
    totalSizeToDownload = workQueue.getTotalSize();
    totalDownloaded = 0;
    totalProcessingTime = 0;
    downloadRunning = false;
    unZipping = false;
    stopped = false;
    setButtons();
    clearWarningLabel();
    queueTable.setRowSelectionAllowed(false);
    queueTable.clearSelection();
    renamedFiles = null;
    downloadTimer.start();
  }

  private void startEnabled(boolean enabled) {
    startButton.setEnabled(enabled);
    startMenuItem.setEnabled(enabled);
  }

  /**
   * Only records the press; the next downloadTimer tick turns it into stopping. kill also calls
   * it, with a null event.
   */
  private void stopButtonActionPerformed(ActionEvent e) {
    stop_pressed = true;
    setButtons();
  }

  /**
   * Stops the run's timer and, if files were renamed during the run, lists them in one dialog and
   * then forgets them.
   */
  private void stopDownloadTimer() {
    downloadTimer.stop();
    if (renamedFiles != null) {
      JOptionPane.showMessageDialog(this, renamedFiles.toArray(),
        SDMRes.getMsg("SDM_TITLE_TEXT"), JOptionPane.INFORMATION_MESSAGE
      );
      renamedFiles = null;
    }
  }

  private void stopEnabled(boolean enabled) {
    stopButton.setEnabled(enabled);
    stopMenuItem.setEnabled(enabled);
  }

  //-------------------------------------------------------------------------
  //
  //  JDK support tracing:
  //

  /**
   * True when the running JDK has a handler for https URLs.
   */
  protected static boolean supportHttps()  {
    // URL's constructor throws MalformedURLException when the JDK has no handler for the protocol,
    // so success means https URLs can be made; nothing is connected.
    try {
      new java.net.URL("https://localhost/");
      return true;
    } catch (Exception e) { return false; }
  }

  /**
   * Refreshes the displays for the current entry through showDloAttrs; dlo must not be null.
   */
  private void updateDownloadInfo() {
    long fileSize = dlo.getFileSize();
    showDloAttrs(dlo);
    if (dupCurDetails()) return;
    detailPanel.setBorder(new TitledBorder(null,
      SDMRes.getMsg("TOTAL_PROGRESS_BORDER_TEXT"),
      TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12)
    ));
    long tRate = curTransRate;
    totalTransferRateContentLabel.setText(
      (tRate / 1024) + " " + SDMRes.getMsg("KBS"));
    totalProgressBarLabel.setEnabled(true);
    percentTotalProgressLabel.setEnabled(true);
    totalProgressBar.setEnabled(true);
    totalTimeRemainingLabel.setEnabled(true);
    totalProgressBar.setMaximum((int)((totalSizeToDownload + 1023) / 1024));
    totalProgressBar.setMinimum(0);
    totalProgressBar.setValue((int)((totalDownloaded + fileSize + 1023) / 1024));
    percentTotalProgressLabel.setText(
      (int)((totalDownloaded + fileSize) * 100/totalSizeToDownload) + "%");
    if (tRate > 0) {
      long remainingSize =
        (totalSizeToDownload - totalDownloaded - dlo.getFileSize() +
        tRate - 1) / (tRate + 1);
      totalTimeRemainingContentLabel.setText(
        (remainingSize / 3600) + " " + SDMRes.getMsg("HOURS_TEXT") + " " +
        ((remainingSize % 3600) / 60) + " " + SDMRes.getMsg("MINUTES_TEXT") + " " +
        ((remainingSize % 3600) % 60) + " " + SDMRes.getMsg("SECONDS_TEXT")
      );
    } else {
      totalTimeRemainingContentLabel.setText(SDMRes.getMsg("UNKNOWN"));
    }
  }

  //-------------------------------------------------------------------------
  //
  //  Components:
  //

  private JMenuBar menu;
  private JMenu fileMenu;
  private JMenuItem optionsMenuItem;
  private JMenuItem logMenuItem;
  private JSeparator jSeparator2;
  private JMenuItem exitMenuItem;
  private JMenu queueMenu;
  private JMenuItem addUrlMenuItem;
  private JMenuItem requeueUrlMenuItem;
  private JMenuItem removeUrlMenuItem;
  private JMenu cntlMenu;
  private JMenuItem copyMenuItem;
  private JMenuItem pasteMenuItem;
  private JMenuItem startMenuItem;
  private JMenuItem pauseMenuItem;
  private JMenuItem resumeMenuItem;
  private JMenuItem stopMenuItem;
  private JCheckBoxMenuItem beepCheckBoxMenuItem;
  JMenuItem infoMenuItem;
  private JMenu proxyAuthMenu;
  private JMenuItem httpMenuItem;
  private JMenuItem ftpMenuItem;
  private JMenuItem othersMenuItem;
  private JMenu helpMenu;
  JMenuItem onlineHelpMenuItem;
  private JMenuItem aboutMenuItem;

  private JPanel mainPanel;
  private JPanel WarnPanel;
  /**
   * Red line at the top of the window: blank, the verification notice, a paused write error with
   * its reason, or the fully processed message after an add.
   */
  private JLabel warningLabel;
  private JPanel UpButtonPanel;
  private JButton addButton;
  private JButton requeueButton;
  private JButton removeButton;
  private JPanel queueTablePanel;
  private JScrollPane queueTableScrollPane;
  JTable queueTable;
  private ListSelectionModel queueTableSM;
  private JPanel downButtonPanel;
  private JButton startButton;
  private JButton stopButton;
  JButton infoButton;
  private JButton pauseButton;
  private JButton resumeButton;
  private JButton cancelButton;
  /**
   * The details dialog built by initInfoPanel; its visibility decides which texts
   * infoButtonActionPerformed sets.
   */
  JDialog infoFrame;
  private JLabel filesToDownloadLabel1;
  private JLabel filesToDownloadLabel2;
  private JLabel filesToDownloadLabel3;
  private JPanel progressPanel;
  private JLabel statusLabel;
  private JLabel statusContentLabel;
  private JLabel VerificationLabel;
  private JLabel VerificationContentLabel;
  private JLabel URLLabel;
  private JLabel URLContentLabel;
  private JLabel DirLabel;
  private JLabel DirContentLabel;
  private JLabel fileLabel;
  private JLabel fileContentLabel;
  private JLabel fileSizeLabel;
  private JLabel fileSizeContentLabel;
  private JLabel transferRateLabel;
  private JLabel transferRateContentLabel;
  private JLabel timeRemainingLabel;
  private JLabel timeRemainingContentLabel;
  private JLabel retryLabel;
  private JLabel retryContentLabel;
  private JProgressBar progressBar;
  private JLabel progressLabel;
  private JLabel recoverableErrorsLabel;
  private JLabel recoverableErrorsContentLabel;
  private JLabel percentProgressLabel;
  private JPanel detailPanel;
  private JPanel transPanel;
  private JLabel totalTransferRateLabel;
  private JLabel totalTransferRateContentLabel;
  private JPanel timePanel;
  private JLabel totalTimeRemainingLabel;
  private JLabel totalTimeRemainingContentLabel;
  private JPanel totalProgressPanel;
  private JProgressBar totalProgressBar;
  private JLabel totalProgressBarLabel;
  private JLabel percentTotalProgressLabel;
  private JLabel bytesDownloadedLabel;

  /**
   * Smallest sizes of the main window and the details dialog, taken after packing and kept by
   * their resize listeners.
   */
  Dimension minSdmSize;
  Dimension minSdmDetailsSize;

}
