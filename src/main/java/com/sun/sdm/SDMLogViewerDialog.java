package com.sun.sdm;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.RandomAccessFile;
import java.io.Reader;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.EtchedBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 *  SDM Viewer Dialg form
 */
public  class   SDMLogViewerDialog extends JDialog {
    // Static dimension
    //
    static  Dimension   myDimension  = null;
    /**
     * Position and size are static so the next dialog reopens where the last one was closed. Both
     * stay null until the first close.
     */
    static  Point       myPoint      = null;

    // Log
    //
    private SDMLog      log;

    // listener for timers
    //
    private ActionListener  timerListener    =    new ActionListener() {
        // javax.swing.Timer fires on the Swing event thread, so timerEvt may touch components
        // directly.
        public void actionPerformed(ActionEvent e) {
            timerEvt(e);
        }
    };


    // Variables declaration
    private JPanel                  mainPanel;
    private JPanel                  logPanel;
    private javax.swing.JScrollPane logScrollPane;
    private javax.swing.JEditorPane logTextPane;
    private javax.swing.JButton     clearLogButton;
    private javax.swing.JButton     closeButton;
    private javax.swing.JButton     saveButton;

    // configuration information
    //
    private SDMConfigurationProperties  cp;

    // timer
    private Timer                   timer;

    // flog to check status of the log
    private File                    flog;

    // log size
    private long                    log_size    =    0;


    // to see in one shot if we should scroll the log to the end
    // when it changes
    private boolean                 to_end     =   true;

    // log filename
    private String                  logname          =  "";

    // the last position
    private int                     last_pos     =    0;

    // End of variables declaration//GEN-END:variables

    /**
     * Constructor
     */
    public SDMLogViewerDialog(SDMConfigurationProperties    p, Frame parent, boolean modal) {
        super(parent, modal);

        cp  =   p;


        // initialize log object
        //
        log  =  new SDMLog(cp);

        // check size
        //
        try {
            // A failure here is ignored and logname keeps its initial value.
            logname              =   SDMLog.getLogFileName();
        } catch  (Exception   le) {
        }

        flog             =   new File(logname);


        // initialize the components
        //
        initComponents();

        // center the dialog
        //
        if (myDimension != null && myPoint != null) { // re-set dimension
            // Both values are saved together in closeDialog, so they are restored together.
            setLocation(myPoint);
            setSize(myDimension);
        } else {
            Dimension   screenDimension = Toolkit.getDefaultToolkit().getScreenSize();
            // The default is the screen width less 100 by half the screen height, centred. A
            // 1280x1024 screen gives 1180x512 at (50, 256).
            Dimension   dimension       = new Dimension(screenDimension.width - 100, screenDimension.height / 2);
            int         y               = (screenDimension.height - dimension.height) / 2;

            setLocation((screenDimension.width - dimension.width) / 2, y);
            setSize(dimension);
        }

        // initialize timer
        //
        timer = new Timer(500, timerListener);
        // Polls every 500 ms for log growth. The timer starts after initComponents because
        // timerEvt uses the scroll pane and the text pane.
        timer.start();


        // init capture
        //
        initKeycapture();

    }


    /**
     * Clear Log button - listener
     */
    private void clearLogButtonActionPerformed (ActionEvent evt) {//GEN-FIRST:event_clearLogButtonActionPerformed


        // clear log
        //
        log.clear();

        // set Editor Kit
        //
        setEditorKit();

        // cleanup document stuff.
        //
        logTextPane.getDocument().putProperty("stream", null);


        // reload log
        //
        loadLog();

    }//GEN-LAST:event_clearLogButtonActionPerformed


    /**
     * Close button - listener
     */
    private void closeButtonActionPerformed (ActionEvent evt) {//GEN-FIRST:event_closeButtonActionPerformed
        closeDialog();
    }//GEN-LAST:event_closeButtonActionPerformed

    /**
     * Procedure for closing the dialog by click on Close button ot X button
     */
    final void closeDialog() {//GEN-FIRST:event_closeDialog

        // remember dimensions
        //
        myPoint      =  getLocation();
        // Remembered before dispose so the next instance can restore them.
        myDimension  =  getSize();

        // The main window shows this dialog again later, and ancestorAdded restarts the timer.
        timer.stop();
        setVisible(false);
        dispose();
    }//GEN-LAST:event_closeDialog

    /**
     * Inits components
     */
    private void initComponents () {//GEN-BEGIN:initComponents

        mainPanel       = new JPanel();
        logPanel        = new JPanel();
        logScrollPane   = new javax.swing.JScrollPane();
        logTextPane     = new javax.swing.JEditorPane();
        clearLogButton  = new javax.swing.JButton();
        closeButton     = new javax.swing.JButton();
        saveButton      = new javax.swing.JButton();

        setTitle(SDMRes.getMsg("LOG_VIEWER_TITLE_TEXT")   );
        // The window close box also goes through closeDialog, so position and size are remembered
        // on that path too.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog();
            }
        }
        );

        mainPanel.setLayout(new GridBagLayout());

        clearLogButton.setMnemonic(SDMRes.getMnemonic("CLEAR_LOG_BUTTON_HOT_KEY")   );
        clearLogButton.setText(SDMRes.getMsg("CLEAR_LOG_BUTTON_TEXT"));
        clearLogButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                clearLogButtonActionPerformed(evt);
            }
        }
        );

        GridBagConstraints  gbc;

        gbc                 = new GridBagConstraints();
        gbc.gridx           = 0;
        // The three buttons share row 18, below the log panel, which spans 18 rows.
        gbc.gridy           = 18;
        gbc.insets          = new Insets(5, 5, 5, 5);
        mainPanel.add(clearLogButton, gbc  );


        saveButton.setMnemonic(SDMRes.getMnemonic("SAVE_LOG_BUTTON_HOT_KEY")   );
        saveButton.setText(SDMRes.getMsg("SAVE_LOG_BUTTON_TEXT"));
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed();
            }
        }
        );

        gbc                 = new GridBagConstraints();
        gbc.gridx           = 1;
        gbc.gridy           = 18;
        gbc.insets          = new Insets(5, 5, 5, 5);
        mainPanel.add(saveButton, gbc  );

        closeButton.setMnemonic(SDMRes.getMnemonic("CLOSE_BUTTON_HOT_KEY")   );
        closeButton.setText(SDMRes.getMsg("CLOSE_BUTTON_TEXT"));
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        }
        );


        gbc                 = new GridBagConstraints();
        gbc.gridx           = 2;
        gbc.gridy           = 18;
        gbc.insets          = new Insets(5, 5, 5, 5);
        mainPanel.add(closeButton, gbc  );

        logPanel.setLayout(new BoxLayout(logPanel, SwingConstants.HORIZONTAL));
        logPanel.setBorder(new EtchedBorder());

        logScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        logScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        mainPanel.setPreferredSize(new Dimension(600, 400));
        logTextPane.setEditable(false);


        // set editor kit depending on the type of the file
        //
        setEditorKit();

        logPanel.add(logScrollPane);
        // Setting the viewport view next moves the text pane out of logPanel, since a component
        // has only one parent. logPanel ends up holding only the scroll pane.
        logPanel.add(logTextPane);
        logScrollPane.setViewportView(logTextPane);

        logTextPane.addAncestorListener(new AncestorListener() {
            public void ancestorAdded(AncestorEvent e) {
                // Loads as soon as the pane is shown instead of waiting for the first tick.
                // Nothing is loaded while the open log's size still equals the initial zero.
                timerEvt(null  );
                timer.start();
            }

            public void ancestorMoved(AncestorEvent e) {
            }

            public void ancestorRemoved(AncestorEvent e) {
            }
        }
        );


        gbc                 = new GridBagConstraints();
        // Fill BOTH with both weights at 1 gives the log panel all spare space, while the buttons
        // keep their natural size.
        gbc.gridwidth       = 8;
        gbc.gridheight      = 18;
        gbc.fill            = GridBagConstraints.BOTH;
        gbc.insets          = new Insets(5, 5, 5, 5);
        gbc.weightx         = 1;
        gbc.weighty         = 1;
        mainPanel.add(logPanel, gbc  );

        getContentPane().add(mainPanel, BorderLayout.CENTER  );

        // pack
        pack();
    }//GEN-END:initComponents


    /**
     * Initialize key capture. On Escape all escape triggers.
     */
    private void initKeycapture() {
        // Escape closes on key press (the false flag); Enter acts on key release (the true flag).
        ActionListener  listener        =   new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // close dialog
                closeDialog();
            }
        };

        // Escape listener
        getRootPane().registerKeyboardAction( listener
                                              , KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false)
                                              , JComponent.WHEN_IN_FOCUSED_WINDOW
                                            );

        // Enter listener
        listener           = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // if the current focus is on button, push it
                Component   fc = getFocusOwner();

                // Enter clicks only a focused button; with focus anywhere else it does nothing.
                if (fc != null)
                    if (fc instanceof JButton)
                        ((JButton)fc).doClick();

            }
        };

        getRootPane().registerKeyboardAction( listener
                                              , KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true)
                                              , JComponent.WHEN_IN_FOCUSED_WINDOW
                                            );
    }


    /**
     * Loads log
     */
    private void loadLog() {
        try {
            Reader r =  log.getReader();
            // read replaces the pane contents using the current editor kit, so the kit must
            // already match the log format. The second argument is the stream description.
            logTextPane.read(r, SDMLog.getLogFileName());
            r.close();
        } catch (Exception  e) {
            // Load failures are only printed, not shown to the user.
            System.out.println("Cannot load log - " + e.getMessage());  //NO I18N
            SDMUtility.printStackTrace(e);
        }
    }


    /**
     * Main - for testing
     */

    public static void main(String args[]) {
        SDMConfigurationProperties  p;
        try {
            p    =   new SDMConfigurationProperties();
            SDMLog.initLog(p, null);
        } catch (SDMException   e) {
            e.showError();
            return;
        }

        new SDMLogViewerDialog(p, new JFrame(), true).show();
    }


    /**
     * Save button action - brings up file choosed to select file to save into
     */
    private void saveButtonActionPerformed () {

        // get last directory, where logs has been saved before
        //
        String      save_log_dir    =  cp.getSaveLogDirectory();
        // Opens in the directory used for the last save.
        JFileChooser    fc  =   new JFileChooser(save_log_dir);

        // set texts for button
        //
        fc.setApproveButtonText(SDMRes.getMsg(   "OK_BUTTON_TEXT"  )  );
        fc.setApproveButtonToolTipText(SDMRes.getMsg(   "OK_BUTTON_TOOL_TIP"  )  );

        int returnVal = fc.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File    f   =   fc.getSelectedFile();
            boolean append  =   false;

            // file selected; check if exists
            // if it is file and
            //
            if (f.exists()) {
                // check if it is file
                if (!f.isFile())  {
                    new SDMException("SAVE_LOG_NOT_FILE",f.toString()).showError();    //NO I18N
                    return;
                }

                // check if writable
                if (!f.canWrite())  {
                    new SDMException("SAVE_LOG_WRITE_PERMISSION",f.toString()).showError();    //NO I18N
                    return;
                }

                // check if he wants to append or overwrite
                String[]        nst =
                {
                    SDMRes.getMsg(   "LOG_OVERWRITE"  ),
                    SDMRes.getMsg(   "LOG_APPEND"  ),
                    SDMRes.getMsg(   "CANCEL_BUTTON_TEXT"  )
                };

                // Options map by index to the return codes: overwrite to YES_OPTION, append to
                // NO_OPTION, cancel to CANCEL_OPTION. Closing the question window returns
                // CLOSED_OPTION, which cancels too.
                int res =   JOptionPane.showOptionDialog(this
                            ,SDMRes.getMsg(   "SAVE_LOG_QUESTION",f.toString()  )
                            ,SDMRes.getMsg(   "LOG_VIEWER_TITLE_TEXT"  )
                            ,JOptionPane.YES_NO_CANCEL_OPTION
                            ,JOptionPane.QUESTION_MESSAGE
                            ,null
                            ,nst
                            ,SDMRes.getMsg(   "LOG_OVERWRITE"  )
                                                        );

                if (res == JOptionPane.CANCEL_OPTION || res == JOptionPane.CLOSED_OPTION)
                    return;
                else
                    if (res == JOptionPane.NO_OPTION)
                        append  =   true;
                    else
                        append  =   false;

            } else {
                SDMException    er  = null; // create it

                try {
                    // createNewFile returns false if the file appeared after the exists() check.
                    // That case is reported like an I/O failure.
                    if (!f.createNewFile())
                        er = new SDMException("SAVE_LOG_CREATE_ERROR",f.toString());    //NO I18N
                } catch (Exception  e) {
                    er = new SDMException("SAVE_LOG_CREATE_ERROR",e);    //NO I18N
                    er.addArg(f.toString());        //NO I18N
                }

                if (er != null) {
                    er.showError();
                    return;
                }
            }

            // remember this directory
            //
            cp.setSaveLogDirectory(f.getParent());

            // now really save file
            //
            try {
                // The directory was stored just before this call, so it is kept even when saving
                // fails.
                saveLog(f, append);

                JOptionPane.showMessageDialog( this
                                               , SDMRes.getMsg("SAVE_LOG_DONE",f.toString())  //NO I18N
                                               , SDMRes.getMsg("LOG_VIEWER_TITLE_TEXT")  //NO I18N
                                               , JOptionPane.INFORMATION_MESSAGE
                                             );

            } catch  (SDMException  se)
            { se.showError(); }
        }
    }


    /**
     * Saves log
     *
     * @param  f      file
     * @param  append append or not
     * @exception SDMException  problems with reading/writing
     */
    private void saveLog(File   f, boolean  append)  throws SDMException {
        RandomAccessFile    out = null ;
        Reader              in  = null;
        BufferedReader      bufIn = null;

        SDMException        er  = null;

        try {
            in = log.getReader();
            bufIn = new BufferedReader(in, 8192);


            // Without append, the chosen file is emptied first.
            out       = new RandomAccessFile(f,"rw"); //NO I18N
            if (append)
                out.seek(out.length());
            else
                out.setLength(0);

            String  s;

            while ((s = bufIn.readLine()) != null) {
                // check if a line helds some HTML tag - it ends with > then
                // ignore it all up to >
                int             li = s.lastIndexOf(">");
                // Markup is stripped line by line. A line ending in '>' is taken as tag-only and
                // skipped; otherwise only the text after the last '>' is kept. For example, <FONT
                // color = "red">Error:... becomes Error:..., and a '>' inside a message also cuts
                // everything before it. Plain logs go through the same filter.
                if (li >= 0) {
                    if (li ==  (s.length() - 1))
                        continue;

                    s   =  s.substring(li+1);
                }

                // write new line
                //
                out.write((s + "\n").getBytes());  //NO I18N
            }

        } catch  (Exception ex) {
            // The error is rethrown only after both files are closed, and the caller shows it.
            er = new SDMException("SAVE_LOG_ERROR",ex);    //NO I18N
            er.addArg(f.toString());          //NO I18N
        }

        try {
            // Close failures are ignored so that the saved error, if any, is the one thrown.
            if (out != null)
                out.close();

            if (bufIn != null)
                bufIn.close();

        } catch  (Exception ex) {}

        if (er != null)
            throw er;

    }



    /**
     * sets the Editor Kit depending on the type of the log
     */
    private void setEditorKit() {
        // Must run after init or clear so it reflects the current file's format. Changing the kit
        // also installs a new empty document.
        if (SDMLog.isHtmlLog())
            logTextPane.setEditorKit(JEditorPane.createEditorKitForContentType("text/html" ));  //NO I18N
        else
            logTextPane.setEditorKit(JEditorPane.createEditorKitForContentType("text/plain"  ));  //NO I18N
    }


    /**
     * Check if the log size changes and scroll it
     *
     * @param    evt     Event object
     */
    private void timerEvt(ActionEvent   evt) {

        // do nothing if the log file does not exist
        //
        if (flog.exists()) {
            JScrollBar  bar  =   logScrollPane.getVerticalScrollBar();

            // These are read before any reload, so current_pos is where the user left the bar.
            int vert_visible     = bar.getVisibleAmount();
            int vert_max         = bar.getMaximum();
            int current_pos      = bar.getValue();

            // so if the log size has not been changed, then do nothing
            //
            if  (log_size != SDMLog.getSize()) {
                // reload log and scroll it down
                //
                log_size =   flog.length();



                // A reload happens only when the open log's size differs from the last recorded
                // value, and it reads the whole file again.
                loadLog();

                // update scroll information
                vert_max     = bar.getMaximum();
            }

            // check if scroll bar has been moved
            if (last_pos != current_pos) {
                // if it has been moved - check if it points at the end of the scroll
                // if it is so allow scrolling to end
                //
                if  (current_pos >= (vert_max - vert_visible - 50))
                    to_end           =   true;
                else
                    to_end           =   false;
            }

            // to_end changes only when the bar moved since the last tick. A bar within 50 units of
            // the bottom counts as at the end: with maximum 1000 and visible 200 the bottom is
            // 800, and any value from 750 up keeps following new lines.
            if (to_end)  {
                int pos   = vert_max - vert_visible;

                // Content shorter than the view gives a negative difference, so it is clamped to
                // 0.
                if   (pos < 0)
                    pos = 0;

                bar.setValue(pos);
                // Recording the position set here keeps the next tick from mistaking it for a user
                // scroll.
                current_pos = pos;
            }

            last_pos  =  current_pos;
        }
    }

}
