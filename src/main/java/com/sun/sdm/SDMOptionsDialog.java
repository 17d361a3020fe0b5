/*
 * Modal options dialog that loads download, proxy and authentication settings from an
 * SDMConfigurationProperties object into widgets on three tabs, and on OK validates them, writes
 * them back and saves them to disk. The constructor builds every widget, then loadProperties
 * copies stored values in and runs the checkbox handlers so the enabled states match. Checkbox
 * change listeners keep the HTTP, FTP and HTTPS proxy controls consistent, and two flag fields
 * stop them from re-entering. Scroll bars paired with text fields act as spin controls for retries
 * and log size. Auth-tab buttons call SDMAuthenticator directly, and Cancel asks it to restore its
 * parameters.
 */
package com.sun.sdm;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.LinkedList;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class SDMOptionsDialog extends javax.swing.JDialog {

    // variables for keeping track of scroller adjustments on Options dialog
    private int maxRetriesScrollValue;
    /**
     * maxRetriesScrollValue holds the retries scroller value last seen and maxRetriesScrollDelta
     * the step of the latest move; the adjustment handler sets both, and maxRetriesFieldFocusLost
     * adds the delta to the field's number and then resets it to 0. loadProperties seeds the value
     * before moving the scroller so the first event sees a delta of 0.
     */
    private int maxRetriesScrollDelta = 0;
    /**
     * Same pairing for the log size spin control: the scroller position last seen, and the step
     * that logFileSizeFieldFocusLost still has to apply to the text field.
     */
    private int logFileSizeScrollValue;
    private int logFileSizeScrollDelta = 0;

    /**
     * Set to true while setProxyHttpsCheckboxState or setProxyFtpCheckboxState unticks its own
     * checkboxes, so the change listeners on those checkboxes skip their handler and the state
     * method is not re-entered halfway through its update.
     */
    boolean setProxyHttpsCheckboxStateWorks = false;
    boolean setProxyFtpCheckboxStateWorks = false;

    /**
     * Taken from the constructor; beep() sounds only when this is true, so validation feedback can
     * be silent.
     */
    private boolean doBeep;

    /**
     * Owner frame; closeDialog makes it visible again after this dialog is disposed, and null
     * skips that step.
     */
    Frame parent = null;


    /**
     * Shared OK handler, reached through okButtonActionPerformed. A false return from
     * saveProperties keeps the dialog open, since saveProperties has already shown the error for
     * the bad field; a true return closes it.
     */
    ActionListener okListener = new ActionListener(){
        public void actionPerformed(ActionEvent e){
            try {
                if (!saveProperties()) {
                    // don't close the dialog, user messed up something
                    return;
                }
            } catch (SDMException ex) {
                // An SDMException is shown here and then falls through to closeDialog, so the
                // dialog closes even though saveProperties did not return true.
                ex.showError();
            }
            closeDialog();
        }
    };


    /**
     * Left, centre and right images in normal and highlighted form, loaded through the class
     * loader from resource paths looked up in SDMRes; every SDMJButton in the dialog is built from
     * these six icons.
     */
    private final ImageIcon lImg =
    new ImageIcon(getClass().getClassLoader().getResource(SDMRes.getMsg("BUTTON_LEFT_IMG")));
    private final ImageIcon lImgOn =
    new ImageIcon(getClass().getClassLoader().getResource(SDMRes.getMsg("BUTTON_LEFT_IMG_ON")));
    private final ImageIcon cImg =
    new ImageIcon(getClass().getClassLoader().getResource(SDMRes.getMsg("BUTTON_CENTER_IMG")));
    private final ImageIcon cImgOn =
    new ImageIcon(getClass().getClassLoader().getResource(SDMRes.getMsg("BUTTON_CENTER_IMG_ON")));
    private final ImageIcon rImg =
    new ImageIcon(getClass().getClassLoader().getResource(SDMRes.getMsg("BUTTON_RIGHT_IMG")));
    private final ImageIcon rImgOn =
    new ImageIcon(getClass().getClassLoader().getResource(SDMRes.getMsg("BUTTON_RIGHT_IMG_ON")));

    private JPanel downloadPanel;
    private javax.swing.JTextField downloadDirectoryField;
    private javax.swing.JLabel downloadDirectoryLabel;
    private javax.swing.JButton browseButton;
    private javax.swing.JLabel maxRetriesLabel;
    private javax.swing.JPanel retrySpinPanel;
    private javax.swing.JScrollBar maxRetriesScroller;
    private javax.swing.JTextField maxRetriesField;
    private javax.swing.JLabel retryRangeLabel;
    private javax.swing.JLabel logFileSizeLabel;
    private javax.swing.JLabel logFileSizeUnitsLabel;
    private javax.swing.JPanel logFileSizeSpinPanel;
    private javax.swing.JTextField logFileSizeField;
    private javax.swing.JScrollBar logFileSizeScroller;
    private JLabel overwriteBehaviorLabel;
    private JComboBox overwriteJComboBox;
    /**
     * Positions of the overwrite choices in overwriteJComboBox. initDownloadPanel fills the option
     * array by these indexes, and loadProperties and saveProperties map the selection through
     * them, so reordering the choices means changing these constants.
     */
    private static final int overwriteJComboBoxIndex = 0;
    private static final int renameJComboBoxIndex = 1;
    private JComboBox unzipJComboBox;
    /**
     * Positions of the three unzip choices; saveProperties maps 0 to extract and keep, 2 to
     * extract and remove, and any other index to no extraction, and loadProperties maps the two
     * stored flags back the same way.
     */
    private static final int doUnzipJComboBoxIndex = 0;
    private static final int notUnzipJComboBoxIndex = 1;
    private static final int unzipAndDeleteJComboBoxIndex = 2;
    private javax.swing.JCheckBox deleteStoppedFilesCheckbox;
    private javax.swing.JCheckBox verificationCheckbox;
    private javax.swing.JCheckBox autoDLCheckbox;
    private JPanel proxyPanel;
    // HTTP
    private javax.swing.JPanel proxyHttpPanel;
    private javax.swing.JCheckBox useProxyCheckbox;
    private javax.swing.JLabel proxyPortLabel;
    private javax.swing.JTextField proxyPortField;
    private javax.swing.JLabel proxySettingsLabel;
    private javax.swing.JTextField proxyAddressField;
    private javax.swing.JLabel proxyAddressLabel;
    private javax.swing.JTextField nonProxyHostsField;
    private javax.swing.JLabel nonProxyHostsLabel;
    // FTP
    private javax.swing.JPanel proxyFtpPanel;
    private javax.swing.JCheckBox useProxyFtpCheckbox;
    private javax.swing.JCheckBox useHttpProxyFtpCheckbox;
    private javax.swing.JLabel proxyFtpPortLabel;
    private javax.swing.JTextField proxyFtpPortField;
    private javax.swing.JTextField proxyFtpAddressField;
    private javax.swing.JLabel proxyFtpAddressLabel;
    private javax.swing.JCheckBox useAnonFtpCheckbox;
    private javax.swing.JLabel ftpLoginLabel;
    private javax.swing.JLabel ftpPasswordLabel;
    private javax.swing.JTextField ftpLoginField;
    private javax.swing.JTextField ftpPasswordField;
    // HTTPS
    private javax.swing.JPanel proxyHttpsPanel;
    private javax.swing.JCheckBox useProxyHttpsCheckbox;
    private javax.swing.JCheckBox useHttpProxyHttpsCheckbox;
    private javax.swing.JLabel proxyHttpsPortLabel;
    private javax.swing.JTextField proxyHttpsPortField;
    private javax.swing.JTextField proxyHttpsAddressField;
    private javax.swing.JLabel proxyHttpsAddressLabel;
    // Auth
    private javax.swing.JPanel authPanel;
    private javax.swing.JCheckBox authProxyCheckbox;
    private javax.swing.JButton setAuthProxyButton;
    private javax.swing.JCheckBox authProxyFtpCheckbox;
    private javax.swing.JButton setAuthProxyFtpButton;
    private javax.swing.JCheckBox authProxyHttpsCheckbox;
    private javax.swing.JButton setAuthProxyHttpsButton;
    private javax.swing.JLabel authHostListLabel;
    private javax.swing.JComboBox authHostListComboBox;
    private javax.swing.JButton authAddButton;
    private javax.swing.JButton authEditButton;
    private javax.swing.JButton authDeleteButton;
    private javax.swing.JCheckBox authSaveCheckbox;
    // Bottom panel
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton okButton;
    private javax.swing.JButton cancelButton;

    /**
     * Settings object passed in by the caller; loadProperties reads it into the widgets, and
     * saveProperties writes the widgets back into it and calls saveProps and initProxies on it.
     */
    private SDMConfigurationProperties configurationProperties;

    /**
     * Dialog size recorded right after pack in the constructor.
     */
    Dimension optMinDimension;
    /**
     * Lower bounds for doresize, where 0 means not yet set; the first resize event fills them from
     * the current size, capped at 800 by 600.
     */
    private int nxmin = 0;
    private int nymin = 0;

    /**
     * Shared by the labels, borders and checkboxes; family, size and colour come from SDMRes keys
     * and are read once when the class loads.
     */
    private static Font font = new Font(SDMRes.getMsg("TEXT_OPTIONS_NAME"), Font.PLAIN,
                                        SDMRes.getInt("TEXT_OPTIONS_SIZE"));
    private static Color fontC = Color.decode(SDMRes.getMsg("TEXT_COLOR_OPTIONS"));

    /**
     * Builds the widgets, sizes the dialog with pack, then positions it and loads the settings.
     * loadProperties must come after initComponents because it writes into fields created there
     * and runs handlers that read the checkboxes.
     */
    public SDMOptionsDialog(SDMConfigurationProperties configurationProperties,
                            java.awt.Frame parent, boolean modal, boolean doBeep) {
        super(parent, modal);
        this.doBeep = doBeep;
	this.configurationProperties = configurationProperties;
        this.parent = parent;
	initComponents();
        pack();

        // Packed size, taken before the resize listener exists and before loadProperties fills any
        // text.
        optMinDimension = getSize();
        // Each resize goes through doresize, which pushes the dialog back up to its recorded
        // minimum size.
        addComponentListener(new ComponentAdapter() {
                public void componentResized(ComponentEvent e) {
                    doresize(e);
                    return;
                }
            });
	//Center the dialog box on the screen
	Dimension screenDim =  Toolkit.getDefaultToolkit().getScreenSize();
	// Half the screen size minus half the dialog size gives a centred corner, then 50 pixels come
	// off the horizontal position. On a 1280 by 1024 screen a 600 by 400 dialog lands at x 640 -
	// 300 - 50 = 290 and y 512 - 200 = 312; the vertical result is held in the local named x.
	Dimension dim = getSize();
	screenDim.height = screenDim.height/2;
	screenDim.width = screenDim.width/2;
	dim.height = dim.height/2;
	dim.width = dim.width/2;
	int x = screenDim.height - dim.height;
	setLocation(screenDim.width - dim.width - 50, x);

	// Runs after pack, so the packed size reflects the empty widgets, not the loaded text.
	loadProperties();
        // Esc and Enter bindings go on the root pane once the widgets exist.
        initKeycapture();
	// The user cannot drag-resize the window; setSize calls from doresize still take effect.
	setResizable(false);
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        // Builds the three tab panels through initDownloadPanel, initProxyPanel and initAuthPanel,
        // puts them in a tabbed pane at row 0 of the main panel, and the OK, Cancel and note row
        // at row 1. The widgets created at the top must exist before the download and proxy
        // helpers run, because those helpers configure and place these fields rather than create
        // them.
        JPanel mainPanel =
            new SDMJPanel(new ImageIcon(getClass().getClassLoader().
                                                getResource(SDMRes.getMsg("BG_PANEL_HELP"))),
                                  true);
        mainPanel.setLayout(new java.awt.GridBagLayout());

        downloadDirectoryField = new javax.swing.JTextField();
        downloadDirectoryLabel = new SDMJLabel(font, fontC);
        buttonPanel = new javax.swing.JPanel();
        okButton = new SDMJButton(lImg, lImgOn, cImg, cImgOn, rImg, rImgOn,
                                  SDMRes.getMsg("OK_BUTTON_TEXT"));
        cancelButton = new SDMJButton(lImg, lImgOn, cImg, cImgOn, rImg, rImgOn,
                                      SDMRes.getMsg("CANCEL_BUTTON_TEXT"));
        browseButton = new SDMJButton(lImg, lImgOn, cImg, cImgOn, rImg, rImgOn,
                                      SDMRes.getMsg("BROWSE_BUTTON_TEXT"));
        maxRetriesLabel = new SDMJLabel(font, fontC);
        logFileSizeLabel = new SDMJLabel(font, fontC);
        logFileSizeUnitsLabel = new SDMJLabel(font, fontC);
        overwriteBehaviorLabel = new SDMJLabel(font, fontC);
        // Proxy
        proxyHttpPanel = new javax.swing.JPanel();
        useProxyCheckbox = new javax.swing.JCheckBox();
        proxyPortLabel = new SDMJLabel(font, fontC);
        // Column counts give the preferred widths: 4 for each port field, 40 for the non-proxy
        // hosts field.
        proxyPortField = new javax.swing.JTextField(4);
        proxySettingsLabel = new SDMJLabel(font, fontC);
        proxyAddressField = new javax.swing.JTextField();
        proxyAddressLabel = new SDMJLabel(font, fontC);
        nonProxyHostsField = new javax.swing.JTextField(40);
        nonProxyHostsLabel = new SDMJLabel(font, fontC);
        /////
        proxyFtpPanel = new javax.swing.JPanel();
        useProxyFtpCheckbox = new javax.swing.JCheckBox();
        useHttpProxyFtpCheckbox = new javax.swing.JCheckBox();
        useAnonFtpCheckbox =  new javax.swing.JCheckBox();
        proxyFtpPortLabel = new SDMJLabel(font, fontC);
        proxyFtpPortField = new javax.swing.JTextField(4);
        proxyFtpAddressField = new javax.swing.JTextField();
        proxyFtpAddressLabel = new SDMJLabel(font, fontC);
        ftpPasswordField = new javax.swing.JTextField(10);
        ftpPasswordLabel = new SDMJLabel(font, fontC);
        ftpLoginField = new javax.swing.JTextField(12);
        ftpLoginLabel = new SDMJLabel(font, fontC);
        /////
        proxyHttpsPanel = new javax.swing.JPanel();
        useProxyHttpsCheckbox = new javax.swing.JCheckBox();
        useHttpProxyHttpsCheckbox = new javax.swing.JCheckBox();
        proxyHttpsPortLabel = new SDMJLabel(font, fontC);
        proxyHttpsPortField = new javax.swing.JTextField(4);
        proxyHttpsAddressField = new javax.swing.JTextField();
        proxyHttpsAddressLabel = new SDMJLabel(font, fontC);

        retrySpinPanel = new javax.swing.JPanel();
        maxRetriesScroller = new javax.swing.JScrollBar();
        maxRetriesField = new javax.swing.JTextField(2);
        logFileSizeSpinPanel = new javax.swing.JPanel();
        logFileSizeField = new javax.swing.JTextField(5);
        logFileSizeScroller = new javax.swing.JScrollBar();
        retryRangeLabel = new SDMJLabel(font, fontC);
        getContentPane().setLayout(new java.awt.GridBagLayout());

        setTitle(SDMRes.getMsg("OPTIONS_TITLE_TEXT"));
        setBackground(java.awt.Color.lightGray);
        // Makes the dialog modal whatever modal argument the constructor received.
        setModal(true);
        // Closing from the title bar goes through closeDialog, which also shows the parent frame
        // again.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog();
            }
        });

        // Row counter that starts at -1 and is incremented before each use, so the tabbed pane
        // gets row 0 and the button panel row 1.
        int line = -1;

        initDownloadPanel();
        initProxyPanel();
        initAuthPanel();

        Color tabBgColor = Color.decode(SDMRes.getMsg("BG_OPTIONS_TAB"));
        JTabbedPane optionsTabbedPane = new JTabbedPane();
        optionsTabbedPane.addTab(SDMRes.getMsg("DOWNLOAD_TAB_TEXT"), downloadPanel);
        optionsTabbedPane.addTab(SDMRes.getMsg("PROXIES_TAB_TEXT"), proxyPanel);
        optionsTabbedPane.addTab(SDMRes.getMsg("AUTH_TAB_TEXT"), authPanel);

        // Tab indexes 0 to 2 follow the addTab order just above.
        optionsTabbedPane.setBackgroundAt(0, tabBgColor);
        optionsTabbedPane.setBackgroundAt(1, tabBgColor);
        optionsTabbedPane.setBackgroundAt(2, tabBgColor);

        line++;
        java.awt.GridBagConstraints gridBagConstraints_1 = new java.awt.GridBagConstraints();
        gridBagConstraints_1.gridx = 0;
        gridBagConstraints_1.gridy = line;
        gridBagConstraints_1.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints_1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints_1.insets = new java.awt.Insets(5, 5, 5, 5);
        // Not opaque, so whatever mainPanel paints behind the tabs stays visible.
        optionsTabbedPane.setOpaque(false);
        mainPanel.add(optionsTabbedPane, gridBagConstraints_1);

        //////////////////// Command Buttons ////////////////////
        buttonPanel.setLayout(new java.awt.GridBagLayout());

        okButton.setMnemonic(SDMRes.getMnemonic("OK_BUTTON_HOT_KEY"));
        okButton.setText(SDMRes.getMsg("OK_BUTTON_TEXT"));
        okButton.setToolTipText(SDMRes.getMsg("OK_BUTTON_TEXT"));
        // Routes to okListener, which validates, saves and closes.
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 5, 5);
        // Equal weights of 10 on the three cells share extra width evenly among OK, Cancel and the
        // note label.
        gridBagConstraints.weightx = 10.0;
        buttonPanel.add(okButton, gridBagConstraints);

        cancelButton.setMnemonic(SDMRes.getMnemonic("CANCEL_BUTTON_HOT_KEY"));
        cancelButton.setText(SDMRes.getMsg("CANCEL_BUTTON_TEXT"));
        cancelButton.setToolTipText(SDMRes.getMsg("CANCEL_BUTTON_TEXT"));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        // Advances line to 1 for the button panel below the tabbed pane; the buttons inside
        // buttonPanel use their own row 0.
        line++;
        java.awt.GridBagConstraints gridBagConstraints_2 = new java.awt.GridBagConstraints();
        gridBagConstraints_2.gridx = 1;
        gridBagConstraints_2.gridy = 0;
        gridBagConstraints_2.insets = new java.awt.Insets(10, 5, 5, 5);
        gridBagConstraints_2.weightx = 10.0;
        buttonPanel.add(cancelButton, gridBagConstraints_2);

        SDMJLabel proNote1Label = new SDMJLabel(font, fontC);
        proNote1Label.setText(SDMRes.getMsg("NOTE_COMPLETE_PROXIES_TAB_TEXT"));

        java.awt.GridBagConstraints gridBagConstraints_3 = new java.awt.GridBagConstraints();
        gridBagConstraints_3.gridx = 2;
        gridBagConstraints_3.gridy = 0;
        gridBagConstraints_3.insets = new java.awt.Insets(10, 5, 5, 5);
        gridBagConstraints_3.weightx = 10.0;
        buttonPanel.add(proNote1Label, gridBagConstraints_3);

        java.awt.GridBagConstraints gridBagConstraintsButton = new java.awt.GridBagConstraints();
        // button panel goes one line below the tabbed pane
        gridBagConstraintsButton.gridx = 0;
        gridBagConstraintsButton.gridy = line;
        gridBagConstraintsButton.insets = new java.awt.Insets(0, 5, 5, 5);
        gridBagConstraintsButton.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraintsButton.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraintsButton.weightx = 1;
        buttonPanel.setOpaque(false);

        mainPanel.add(buttonPanel, gridBagConstraintsButton);
        // main panel will contain tabbed pane and button panel
        getContentPane().add(mainPanel);
    }


     /**
      * Builds the Auth tab: one row per protocol with a checkbox and a Set button, then a host
      * list with Add, Edit and Delete and a save checkbox. The buttons act on SDMAuthenticator at
      * once, not through saveProperties; only the checkbox states are written to the configuration
      * on OK.
      */
     private void initAuthPanel()
    {
        // AUTH panel
        authPanel =
            new SDMJPanel(new ImageIcon(getClass().getClassLoader().
                                                getResource(SDMRes.getMsg("BG_PANEL_OPTIONS_TAB"))),
                                  true, new java.awt.GridBagLayout());
        // Row counter for the protocol rows: HTTP row 0, FTP row 1 and, when HTTPS is supported,
        // HTTPS row 2. The hosts panel sits at fixed row 3, and GridBagLayout gives an empty row
        // no height, so the layout holds with or without the HTTPS row.
        int line = -1;
        authProxyCheckbox = new javax.swing.JCheckBox(SDMRes.getMsg("USE_AUTH_HTTP_TEXT"));
        authProxyCheckbox.setOpaque(false);
        authProxyCheckbox.setFont(font);
        authProxyCheckbox.setForeground(fontC);
        // Ticking an auth checkbox reruns the whole HTTP handler, which also reruns the FTP and
        // HTTPS state methods, so each Set button's enabled state is recomputed. A button
        // ChangeListener also fires on rollover and press changes, so the handler must give the
        // same result when run repeatedly.
        authProxyCheckbox.addChangeListener(new javax.swing.event.ChangeListener() {
                public void stateChanged(javax.swing.event.ChangeEvent evt) {
                    useProxyCheckboxStateChanged(evt);
                }
            });
        setAuthProxyButton = new SDMJButton(lImg, lImgOn, cImg, cImgOn, rImg, rImgOn,
                                            SDMRes.getMsg("SET_AUTH_HTTP_BUTTON"));
        setAuthProxyButton.setToolTipText(SDMRes.getMsg("SET_AUTH_HTTP_BUTTON_TOOL_TIP"));
        setAuthProxyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setHttpAuthProxyAction();
            }
        });

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Fixed row 0, the same row the Set button gets from line after its first increment below.
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        authPanel.add(authProxyCheckbox, gridBagConstraints);


        line ++;

        java.awt.GridBagConstraints gridBagConstraints_10 = new java.awt.GridBagConstraints();
        gridBagConstraints_10.gridx = 1;
        gridBagConstraints_10.gridy = line;
        gridBagConstraints_10.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints_10.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints_10.insets = new java.awt.Insets(5, 5, 5, 5);
        authPanel.add(setAuthProxyButton, gridBagConstraints_10);

        authProxyFtpCheckbox = new javax.swing.JCheckBox(SDMRes.getMsg("USE_AUTH_FTP_TEXT"));
        authProxyFtpCheckbox.setOpaque(false);
        authProxyFtpCheckbox.setFont(font);
        authProxyFtpCheckbox.setForeground(fontC);
        authProxyFtpCheckbox.addChangeListener(new javax.swing.event.ChangeListener() {
                public void stateChanged(javax.swing.event.ChangeEvent evt) {
                    useProxyCheckboxStateChanged(evt);
                }
            });
        setAuthProxyFtpButton = new SDMJButton(lImg, lImgOn, cImg, cImgOn, rImg, rImgOn,
                                               SDMRes.getMsg("SET_AUTH_FTP_BUTTON"));
        setAuthProxyFtpButton.setToolTipText(SDMRes.getMsg("SET_AUTH_FTP_BUTTON_TOOL_TIP"));
        setAuthProxyFtpButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setFtpAuthProxyAction();
            }
        });


        line ++;

        java.awt.GridBagConstraints gridBagConstraints_20 = new java.awt.GridBagConstraints();
        gridBagConstraints_20.gridx = 0;
        gridBagConstraints_20.gridy = line;
        gridBagConstraints_20.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints_20.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints_20.insets = new java.awt.Insets(5, 5, 5, 5);
        authPanel.add(authProxyFtpCheckbox, gridBagConstraints_20);

        java.awt.GridBagConstraints gridBagConstraints_21 = new java.awt.GridBagConstraints();
        gridBagConstraints_21.gridx = 1;
        gridBagConstraints_21.gridy = line;
        gridBagConstraints_21.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints_21.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints_21.insets = new java.awt.Insets(5, 5, 5, 5);
        authPanel.add(setAuthProxyFtpButton, gridBagConstraints_21);


        // Created and wired even when HTTPS is unsupported and the row is never added, because
        // setProxyHttpsCheckboxState, loadProperties and saveProperties use these widgets in every
        // case.
        authProxyHttpsCheckbox = new javax.swing.JCheckBox(SDMRes.getMsg("USE_AUTH_HTTPS_TEXT"));
        authProxyHttpsCheckbox.addChangeListener(new javax.swing.event.ChangeListener() {
                public void stateChanged(javax.swing.event.ChangeEvent evt) {
                    useProxyCheckboxStateChanged(evt);
                }
            });
        setAuthProxyHttpsButton = new SDMJButton(lImg, lImgOn, cImg, cImgOn, rImg, rImgOn,
                                                 SDMRes.getMsg("SET_AUTH_HTTPS_BUTTON"));
        setAuthProxyHttpsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setHttpsAuthProxyAction();
            }
        });

        // The HTTPS row is added only when HTTPS support is reported; otherwise the tab shows just
        // the HTTP and FTP rows.
        if (SunDownloadManager.supportHttps()) {

            line ++;

            java.awt.GridBagConstraints gridBagConstraints_25 = new java.awt.GridBagConstraints();
            gridBagConstraints_25.gridx = 0;
            gridBagConstraints_25.gridy = line;
            gridBagConstraints_25.fill = java.awt.GridBagConstraints.HORIZONTAL;
            gridBagConstraints_25.anchor = java.awt.GridBagConstraints.WEST;
            gridBagConstraints_25.insets = new java.awt.Insets(5, 5, 5, 5);
            authPanel.add(authProxyHttpsCheckbox, gridBagConstraints_25);

            java.awt.GridBagConstraints gridBagConstraints_26 = new java.awt.GridBagConstraints();
            gridBagConstraints_26.gridx = 1;
            gridBagConstraints_26.gridy = line;
            gridBagConstraints_26.gridwidth = java.awt.GridBagConstraints.REMAINDER;
            gridBagConstraints_26.anchor = java.awt.GridBagConstraints.WEST;
            gridBagConstraints_26.insets = new java.awt.Insets(5, 5, 5, 5);
            authPanel.add(setAuthProxyHttpsButton, gridBagConstraints_26);
        }

        java.awt.GridBagConstraints hostListConstraint;
        //////////////////// Hosts selection panel ////////////////////
        JPanel authHostsPanel = new JPanel(new GridBagLayout());
        authHostsPanel.setOpaque(false);
        authHostsPanel.setBorder(new TitledBorder(new EmptyBorder(0,0,0,0),
                                                  SDMRes.getMsg("AUTH_HOSTS_BORDER_TEXT"),
                                                  TitledBorder.CENTER,
                                                  TitledBorder.TOP,
                                                  font, fontC));

        authHostListLabel = new SDMJLabel(SDMRes.getMsg("AUTH_HOSTS_LIST_LABEL"), font, fontC);
        // Hosts selection combobox
        authHostListComboBox = new javax.swing.JComboBox();

        // Label at column 0, combo box at column 1 with weight 40 and horizontal fill, so the
        // combo box takes the extra width of the hosts panel.
        hostListConstraint = new java.awt.GridBagConstraints();
        hostListConstraint.gridx = 0;
        hostListConstraint.gridy = 0;
        hostListConstraint.anchor = java.awt.GridBagConstraints.WEST;
        hostListConstraint.insets = new java.awt.Insets(5,5,5,5);
        authHostsPanel.add(authHostListLabel, hostListConstraint);

        hostListConstraint = new java.awt.GridBagConstraints();
        hostListConstraint.gridx = 1;
        hostListConstraint.gridy = 0;
        hostListConstraint.weightx = 40;
        hostListConstraint.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        hostListConstraint.anchor = java.awt.GridBagConstraints.WEST;
        hostListConstraint.fill = java.awt.GridBagConstraints.HORIZONTAL;
        hostListConstraint.insets = new java.awt.Insets(5,5,5,5);
        authHostsPanel.add(authHostListComboBox, hostListConstraint);

        //////////////////// Command Buttons ////////////////////
        JPanel command = new JPanel(new GridBagLayout());
        command.setOpaque(false);

        // Add Button
        authAddButton = new SDMJButton(lImg, lImgOn, cImg, cImgOn, rImg, rImgOn,
                                       SDMRes.getMsg("AUTH_ADD_BUTTON"));
        authAddButton.setToolTipText(SDMRes.getMsg("AUTH_ADD_BUTTON_TOOL_TIP"));
        // Add passes -1 to the authenticator, where Edit passes a selected index, and then
        // rebuilds the list so a new entry shows up.
        authAddButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    addHostButtonAction();
                }
            });
        // Edit Button
        authEditButton = new SDMJButton(lImg, lImgOn, cImg, cImgOn, rImg, rImgOn,
                                        SDMRes.getMsg("AUTH_EDIT_BUTTON"));
        authEditButton.setToolTipText(SDMRes.getMsg("AUTH_EDIT_BUTTON_TOOL_TIP"));
        authEditButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    editHostButtonAction();
                }
            });
            // Delete Button
        authDeleteButton = new SDMJButton(lImg, lImgOn, cImg, cImgOn, rImg, rImgOn,
                                          SDMRes.getMsg("AUTH_DELETE_BUTTON"));
        authDeleteButton.setToolTipText(SDMRes.getMsg("AUTH_DELETE_BUTTON_TOOL_TIP"));
        authDeleteButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    deleteHostButtonAction();
                }
            });

        java.awt.GridBagConstraints gridBagConstraints_0 = new java.awt.GridBagConstraints();
        gridBagConstraints_0.gridx = 0;
        gridBagConstraints_0.gridy = 0;
        gridBagConstraints_0.insets = new java.awt.Insets(10, 5, 10, 5);
        gridBagConstraints_0.weightx = 10.0;
        command.add(authAddButton, gridBagConstraints_0);

        java.awt.GridBagConstraints gridBagConstraints_1 = new java.awt.GridBagConstraints();
        gridBagConstraints_1.gridx = 1;
        gridBagConstraints_1.gridy = 0;
        gridBagConstraints_1.insets = new java.awt.Insets(10, 5, 10, 5);
        gridBagConstraints_1.weightx = 10.0;
        command.add(authEditButton, gridBagConstraints_1);

        java.awt.GridBagConstraints gridBagConstraints_2 = new java.awt.GridBagConstraints();
        gridBagConstraints_2.gridx = 2;
        gridBagConstraints_2.gridy = 0;
        gridBagConstraints_2.insets = new java.awt.Insets(10, 5, 10, 5);
        gridBagConstraints_2.weightx = 10.0;
        command.add(authDeleteButton, gridBagConstraints_2);




        // The button row spans both columns of the hosts panel under the label and combo box; the
        // save checkbox follows at row 2.
        java.awt.GridBagConstraints gridBagConstraints_3 = new java.awt.GridBagConstraints();
        gridBagConstraints_3.gridx = 0;
        gridBagConstraints_3.gridy = 1;
        gridBagConstraints_3.weightx = 1;
        gridBagConstraints_3.gridwidth = 2;
        gridBagConstraints_3.insets = new java.awt.Insets(5,5,5,5);
        authHostsPanel.add(command, gridBagConstraints_3);

        authSaveCheckbox = new javax.swing.JCheckBox(SDMRes.getMsg("AUTH_SAVE_TEXT"));
        authSaveCheckbox.setFont(font);
        authSaveCheckbox.setForeground(fontC);
        authSaveCheckbox.setOpaque(false);

        GridBagConstraints saveCheckboxC = new GridBagConstraints();
        saveCheckboxC.gridx = 0;
        saveCheckboxC.gridy = 2;
        saveCheckboxC.gridwidth = 2;
        saveCheckboxC.fill = GridBagConstraints.BOTH;
        saveCheckboxC.anchor = GridBagConstraints.WEST;
        saveCheckboxC.insets = new java.awt.Insets(5, 5, 5, 5);
        authHostsPanel.add(authSaveCheckbox, saveCheckboxC);

        line ++;

        // The hosts panel goes to row 3 across four columns, 20 pixels below the protocol rows,
        // whatever value line has reached.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.weightx = 40;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;

        gridBagConstraints.insets = new java.awt.Insets(20, 5, 5, 5);
        authPanel.add(authHostsPanel, gridBagConstraints);
    }



    /**
     * Builds the Proxies tab: HTTP, FTP and, when supported, HTTPS sub-panels stacked in rows,
     * then the non-proxy hosts label and field on the next row. Inside each sub-panel the use
     * checkbox sits at column 0, address label and field on row 0 at columns 1 and 2, and port
     * label and field on row 1; FTP and HTTPS add a reuse-HTTP checkbox under the use checkbox.
     */
    private void initProxyPanel()
    {
        // Proxy panel
        proxyPanel =
            new SDMJPanel(new ImageIcon(getClass().getClassLoader().
                                                getResource(SDMRes.getMsg("BG_PANEL_OPTIONS_TAB"))),
                                  true, new java.awt.GridBagLayout());
        // line goes to 0 for HTTP, 1 for FTP, 2 for HTTPS when supported, and then one more for
        // the non-proxy hosts row, which lands on 3 with HTTPS and on 2 without.
        int line = -1;
        //////////////////// "Proxy settings" panel //////////////////
        line++;

        proxyHttpPanel.setLayout(new java.awt.GridBagLayout());
        proxyHttpPanel.setForeground(fontC);
        proxyHttpPanel.setOpaque(false);
        proxyHttpPanel.setBorder(new TitledBorder(new EmptyBorder(0,0,0,0),
                                                                  SDMRes.getMsg("PROXY_SETTINGS_LABEL_TEXT"),
                                                                  TitledBorder.LEFT,
                                                                  TitledBorder.TOP,
                                                                  font, fontC));



        //////////////////// "Proxy checkbox panel" ////////////////////
        useProxyCheckbox.setText(SDMRes.getMsg("USE_PROXY_CHECKBOX_TEXT"));
        useProxyCheckbox.setOpaque(false);
        useProxyCheckbox.setFont(font);
        useProxyCheckbox.setForeground(fontC);
        // Toggling the HTTP proxy enables or disables its own fields and also rechecks FTP and
        // HTTPS, because both may reuse the HTTP proxy.
        useProxyCheckbox.addChangeListener(new javax.swing.event.ChangeListener() {
                public void stateChanged(javax.swing.event.ChangeEvent evt) {
                    useProxyCheckboxStateChanged(evt);
                }
            });
        java.awt.GridBagConstraints gridBagConstraints_2 = new java.awt.GridBagConstraints();
        gridBagConstraints_2.gridx = 0;
        gridBagConstraints_2.gridy = 0;
        gridBagConstraints_2.fill = java.awt.GridBagConstraints.HORIZONTAL;
         gridBagConstraints_2.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints_2.insets = new java.awt.Insets(5, 5, 5, 5);
        proxyHttpPanel.add(useProxyCheckbox, gridBagConstraints_2);

        //////////////////// "Proxy port panel" ///////////////////
        proxyPortLabel.setText(SDMRes.getMsg("PROXY_PORT_LABEL_TEXT"));

        java.awt.GridBagConstraints gridBagConstraints_portLabel = new java.awt.GridBagConstraints();
        gridBagConstraints_portLabel.gridx = 1;
        gridBagConstraints_portLabel.gridy = 1;
        gridBagConstraints_portLabel.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints_portLabel.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints_portLabel.insets = new java.awt.Insets(5, 5, 5, 5);
        proxyHttpPanel.add(proxyPortLabel, gridBagConstraints_portLabel);

        java.awt.GridBagConstraints gridBagConstraints_3 = new java.awt.GridBagConstraints();
        gridBagConstraints_3.gridx = 2;
        gridBagConstraints_3.gridy = 1;
        gridBagConstraints_3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints_3.insets = new java.awt.Insets(5, 5, 5, 5);
        gridBagConstraints_3.weightx = 10;
        proxyHttpPanel.add(proxyPortField, gridBagConstraints_3);

        proxyAddressLabel.setText(SDMRes.getMsg("PROXY_ADDRESS_LABEL_TEXT"));

        java.awt.GridBagConstraints gridBagConstraints_32 = new java.awt.GridBagConstraints();
        gridBagConstraints_32.gridx = 1;
        gridBagConstraints_32.gridy = 0;
        gridBagConstraints_32.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints_32.insets = new java.awt.Insets(5, 5, 5, 5);

        gridBagConstraints_32.anchor = java.awt.GridBagConstraints.WEST;
        proxyHttpPanel.add(proxyAddressLabel, gridBagConstraints_32);

        java.awt.GridBagConstraints gridBagConstraints_33 = new java.awt.GridBagConstraints();
        gridBagConstraints_33.gridx = 2;
        gridBagConstraints_33.gridy = 0;
        gridBagConstraints_33.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints_33.insets = new java.awt.Insets(5, 5, 5, 5);

        gridBagConstraints_33.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints_33.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        // The address field takes the rest of the row with weight 10 and horizontal fill, so it
        // stretches while the port field below keeps its 4-column width.
        gridBagConstraints_33.weightx = 10;
        proxyHttpPanel.add(proxyAddressField, gridBagConstraints_33);

        java.awt.GridBagConstraints gridBagConstraints_proxy_http = new java.awt.GridBagConstraints();
        gridBagConstraints_proxy_http.gridx = 0;
        gridBagConstraints_proxy_http.gridy = line;
        gridBagConstraints_proxy_http.gridwidth = 4;
        gridBagConstraints_proxy_http.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints_proxy_http.insets = new java.awt.Insets(0, 0, 5, 0);

        proxyPanel.add(proxyHttpPanel, gridBagConstraints_proxy_http);

        line++;

        /* start FTP */
        //////////////////// "Proxy settings" panel //////////////////
        proxyFtpPanel.setLayout(new java.awt.GridBagLayout());
        proxyFtpPanel.setForeground(fontC);
        proxyFtpPanel.setOpaque(false);
        // The inner TitledBorder carries the title, font and colour; the outer TitledBorder only
        // wraps it.
        proxyFtpPanel.setBorder(new TitledBorder(new TitledBorder(new EmptyBorder(0,0,0,0),
                                                                  SDMRes.getMsg("PROXY_FTP_SETTINGS_LABEL_TEXT"),
                                                                  TitledBorder.LEFT,
                                                                  TitledBorder.TOP,
                                                                  font, fontC)));

        ///// FTP row 1
        useProxyFtpCheckbox.setText(SDMRes.getMsg("USE_PROXY_CHECKBOX_TEXT"));
        useProxyFtpCheckbox.setOpaque(false);
        useProxyFtpCheckbox.setFont(font);
        useProxyFtpCheckbox.setForeground(fontC);
        // The guard skips the handler while setProxyFtpCheckboxState is itself unticking this box,
        // so the state method is not re-entered mid-update.
        useProxyFtpCheckbox.addChangeListener(new javax.swing.event.ChangeListener() {
                public void stateChanged(javax.swing.event.ChangeEvent evt) {
                    if (!setProxyFtpCheckboxStateWorks) {
                        useProxyFtpCheckboxStateChanged(evt);
                    }
                }
            });

        java.awt.GridBagConstraints gridBagConstraints_13 = new java.awt.GridBagConstraints();
        gridBagConstraints_13.gridx = 0;
        gridBagConstraints_13.gridy = 0;
        gridBagConstraints_13.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints_13.insets = new java.awt.Insets(0, 0, 0, 5);
        proxyFtpPanel.add(useProxyFtpCheckbox, gridBagConstraints_13);



        //////////////////// "Proxy port panel" ////////////////////
        proxyFtpPortLabel.setText(SDMRes.getMsg("PROXY_PORT_LABEL_TEXT"));

        java.awt.GridBagConstraints gridBagConstraints_yportFtp = new java.awt.GridBagConstraints();
        gridBagConstraints_yportFtp.gridx = 1;
        gridBagConstraints_yportFtp.gridy = 1;
        gridBagConstraints_yportFtp.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints_yportFtp.fill = java.awt.GridBagConstraints.HORIZONTAL;

        gridBagConstraints_yportFtp.insets = new java.awt.Insets(5, 5, 5, 5);
        proxyFtpPanel.add(proxyFtpPortLabel, gridBagConstraints_yportFtp);

        java.awt.GridBagConstraints gridBagConstraints_15 = new java.awt.GridBagConstraints();
        gridBagConstraints_15.gridx = 2;
        gridBagConstraints_15.gridy = 1;
        gridBagConstraints_15.anchor = java.awt.GridBagConstraints.WEST;

        gridBagConstraints_15.insets = new java.awt.Insets(5, 5, 5, 5);
        proxyFtpPanel.add(proxyFtpPortField, gridBagConstraints_15);

        useHttpProxyFtpCheckbox.setText(SDMRes.getMsg("USE_HTTP_PROXY_TEXT"));
        useHttpProxyFtpCheckbox.setOpaque(false);
        useHttpProxyFtpCheckbox.setFont(font);
        useHttpProxyFtpCheckbox.setForeground(fontC);
        // The reuse-HTTP checkbox shares the handler and guard of the FTP use checkbox, since
        // either one changes which FTP fields are active.
        useHttpProxyFtpCheckbox.addChangeListener(new javax.swing.event.ChangeListener() {
                public void stateChanged(javax.swing.event.ChangeEvent evt) {
                    if (!setProxyFtpCheckboxStateWorks) {
                        useProxyFtpCheckboxStateChanged(evt);
                    }
                }
            });


        //////////////////// "Proxy checkbox panel" ////////////////////

        java.awt.GridBagConstraints gridBagConstraints_14 = new java.awt.GridBagConstraints();
        gridBagConstraints_14.gridx = 0;
        gridBagConstraints_14.gridy = 1;
        gridBagConstraints_14.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints_14.insets = new java.awt.Insets(5, 0, 5, 5);
        proxyFtpPanel.add(useHttpProxyFtpCheckbox, gridBagConstraints_14);




        proxyFtpAddressLabel.setText(SDMRes.getMsg("PROXY_ADDRESS_LABEL_TEXT"));

        java.awt.GridBagConstraints gridBagConstraints_Faddress = new java.awt.GridBagConstraints();
        gridBagConstraints_Faddress.gridx = 1;
        gridBagConstraints_Faddress.gridy = 0;
        gridBagConstraints_Faddress.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints_Faddress.insets = new java.awt.Insets(5, 5, 5, 5);
        gridBagConstraints_Faddress.anchor = java.awt.GridBagConstraints.WEST;
        proxyFtpPanel.add(proxyFtpAddressLabel, gridBagConstraints_Faddress);

        java.awt.GridBagConstraints gridBagConstraints_26 = new java.awt.GridBagConstraints();
        gridBagConstraints_26.gridx = 2;
        gridBagConstraints_26.gridy = 0;
        gridBagConstraints_26.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints_26.insets = new java.awt.Insets(5, 5, 5, 5);

        gridBagConstraints_26.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints_26.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints_26.weightx = 10;
        proxyFtpPanel.add(proxyFtpAddressField, gridBagConstraints_26);


        /////// Line 2
        useAnonFtpCheckbox.setText(SDMRes.getMsg("USE_ANON_FTP_TEXT"));
        // Anonymous login disables the login and password widgets; their text stays and is still
        // saved by saveProperties.
        useAnonFtpCheckbox.addChangeListener(new javax.swing.event.ChangeListener() {
                public void stateChanged(javax.swing.event.ChangeEvent evt) {
                    useAnonFtpCheckboxState();
                }
            });


        // Four leading spaces separate each label from the widget before it in the FlowLayout row.
        ftpLoginLabel.setText("    " + SDMRes.getMsg("FTP_LOGIN_LABEL_TEXT"));
        ftpPasswordLabel.setText("    " + SDMRes.getMsg("FTP_PWD_LABEL_TEXT"));

        JPanel anonFtpPane = new JPanel();
        anonFtpPane.setLayout(new FlowLayout());
        anonFtpPane.add(useAnonFtpCheckbox);
        anonFtpPane.add(ftpLoginLabel);
        anonFtpPane.add(ftpLoginField);
        anonFtpPane.add(ftpPasswordLabel);
        anonFtpPane.add(ftpPasswordField);

        // The anonymous-login row is row 3 of the FTP panel and spans every column.
        java.awt.GridBagConstraints anonFtpConstraints = new java.awt.GridBagConstraints();
        anonFtpConstraints.gridx = 0;
        anonFtpConstraints.gridy = 3;
        anonFtpConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
        anonFtpConstraints.anchor = java.awt.GridBagConstraints.WEST;
        anonFtpConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        anonFtpConstraints.weightx = 10;
        proxyFtpPanel.add(anonFtpPane, anonFtpConstraints);


        GridBagConstraints mixerFtpConstraints = new GridBagConstraints();
        mixerFtpConstraints.gridx = 0;
        mixerFtpConstraints.gridy = line;
        mixerFtpConstraints.gridwidth = 4;
        mixerFtpConstraints.fill = java.awt.GridBagConstraints.BOTH;
        mixerFtpConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        proxyPanel.add(proxyFtpPanel, mixerFtpConstraints);

        /* End FTP */

        /* start https */
        //////////////////// "Proxy settings" panel //////////////////

        proxyHttpsPanel.setLayout(new java.awt.GridBagLayout());

        proxyHttpsPanel.setFont(font);

        // A null border lets TitledBorder fall back to the look and feel's default border; unlike
        // the HTTP and FTP panels, no title colour is passed here.
        proxyHttpsPanel.setBorder(new TitledBorder(null, SDMRes.getMsg("PROXY_HTTPS_SETTINGS_LABEL_TEXT"),
                                                   TitledBorder.CENTER,
                                                   TitledBorder.TOP,
                                                   font));

        //////////////////// "Proxy checkbox panel" ////////////////////
        useProxyHttpsCheckbox.setText(SDMRes.getMsg("USE_PROXY_CHECKBOX_TEXT"));
        useProxyHttpsCheckbox.setFont(font);
        useProxyHttpsCheckbox.setForeground(fontC);
        // Same guard as the FTP listeners, using the HTTPS flag.
        useProxyHttpsCheckbox.addChangeListener(new javax.swing.event.ChangeListener() {
                public void stateChanged(javax.swing.event.ChangeEvent evt) {
                    if (!setProxyHttpsCheckboxStateWorks)
                        useProxyHttpsCheckboxStateChanged(evt);
                }
            });

        java.awt.GridBagConstraints gridBagConstraints_11 = new java.awt.GridBagConstraints();
        gridBagConstraints_11.gridx = 0;
        gridBagConstraints_11.gridy = 0;
        gridBagConstraints_11.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints_11.insets = new java.awt.Insets(0, 5, 0, 5);
        proxyHttpsPanel.add(useProxyHttpsCheckbox, gridBagConstraints_11);

        java.awt.GridBagConstraints gridBagConstraints_5 = new java.awt.GridBagConstraints();
        gridBagConstraints_5.gridx = 1;
        gridBagConstraints_5.gridy = 1;
        gridBagConstraints_5.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints_5.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints_5.insets = new java.awt.Insets(5, 5, 5, 5);


        //////////////////// "Proxy port panel" ////////////////////
        proxyHttpsPortLabel.setText(SDMRes.getMsg("PROXY_PORT_LABEL_TEXT"));
        proxyHttpsPanel.add(proxyHttpsPortLabel, gridBagConstraints_5);

        java.awt.GridBagConstraints gridBagConstraints_6 = new java.awt.GridBagConstraints();
        gridBagConstraints_6.gridx = 2;
        gridBagConstraints_6.gridy = 1;
        gridBagConstraints_6.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints_6.insets = new java.awt.Insets(5, 5, 5, 5);
        proxyHttpsPanel.add(proxyHttpsPortField, gridBagConstraints_6);

        useHttpProxyHttpsCheckbox.setText(SDMRes.getMsg("USE_HTTP_PROXY_TEXT"));
        useHttpProxyHttpsCheckbox.addChangeListener(new javax.swing.event.ChangeListener() {
                public void stateChanged(javax.swing.event.ChangeEvent evt) {
                    if (!setProxyHttpsCheckboxStateWorks)
                        useProxyHttpsCheckboxStateChanged(evt);
                }
            });

        java.awt.GridBagConstraints gridBagConstraints_35 = new java.awt.GridBagConstraints();
        gridBagConstraints_35.gridx = 0;
        gridBagConstraints_35.gridy = 1;
        gridBagConstraints_35.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints_35.insets = new java.awt.Insets(5, 5, 5, 5);
        proxyHttpsPanel.add(useHttpProxyHttpsCheckbox, gridBagConstraints_35);

        proxyHttpsAddressLabel.setText(SDMRes.getMsg("PROXY_ADDRESS_LABEL_TEXT"));

        java.awt.GridBagConstraints gridBagConstraints_34 = new java.awt.GridBagConstraints();
        gridBagConstraints_34.gridx = 1;
        gridBagConstraints_34.gridy = 0;
        gridBagConstraints_34.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints_34.insets = new java.awt.Insets(5, 5, 5, 5);
        gridBagConstraints_34.anchor = java.awt.GridBagConstraints.WEST;
        proxyHttpsPanel.add(proxyHttpsAddressLabel,  gridBagConstraints_34);

        java.awt.GridBagConstraints gridBagConstraints_7 = new java.awt.GridBagConstraints();
        gridBagConstraints_7.gridx = 2;
        gridBagConstraints_7.gridy = 0;

        gridBagConstraints_7.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints_7.insets = new java.awt.Insets(5, 5, 5, 5);

        gridBagConstraints_7.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints_7.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints_7.weightx = 10;
        proxyHttpsPanel.add(proxyHttpsAddressField, gridBagConstraints_7);

        // The HTTPS panel is placed only when HTTPS is supported, but the widgets inside it were
        // set up above in either case, since other methods read them.
        if (SunDownloadManager.supportHttps()) {
            line ++;

            gridBagConstraints_5 = new java.awt.GridBagConstraints();
            gridBagConstraints_5.gridx = 0;
            gridBagConstraints_5.gridy = line;
            gridBagConstraints_5.gridwidth = 4;
            gridBagConstraints_5.fill = java.awt.GridBagConstraints.BOTH;
            gridBagConstraints_5.insets = new java.awt.Insets(0, 0, 5, 0);
            proxyPanel.add(proxyHttpsPanel, gridBagConstraints_5);

        }
        // Moves past the last proxy panel to the non-proxy hosts row.
        line ++;
        /* END https */

        //////////////////// "Non-proxy hosts" panel //////////////////
        nonProxyHostsLabel.setText(SDMRes.getMsg("NON_PROXY_HOSTS_LABEL_TEXT"));
        gridBagConstraints_2 = new java.awt.GridBagConstraints();
        gridBagConstraints_2.gridx = 0;
        gridBagConstraints_2.gridy = line;
        gridBagConstraints_2.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints_2.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints_2.insets = new java.awt.Insets(5, 5, 5, 5);
        proxyPanel.add(nonProxyHostsLabel, gridBagConstraints_2);

        java.awt.GridBagConstraints gridBagConstraints_1 = new java.awt.GridBagConstraints();
        gridBagConstraints_1.gridx = 1;
        gridBagConstraints_1.gridy = line;
        gridBagConstraints_1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints_1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints_1.insets = new java.awt.Insets(5, 5, 5, 5);
        gridBagConstraints_1.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints_1.weightx = 10;
        proxyPanel.add(nonProxyHostsField, gridBagConstraints_1);

    }



    /**
     * Builds the Download tab row by row: directory with Browse at row 0, retries spin control at
     * 1, log size spin control at 2, overwrite combo at 3, unzip combo at 4, then the
     * delete-stopped, auto-download and verification checkboxes at rows 5 to 7. Each spin control
     * is a text field in the centre of a BorderLayout panel with a 17-pixel scroll bar on its east
     * side.
     */
    private void initDownloadPanel()
    {
        // Download panel
        downloadPanel =
            new SDMJPanel(new ImageIcon(getClass().getClassLoader().
                                                getResource(SDMRes.getMsg("BG_PANEL_OPTIONS_TAB"))),
                                  true, new java.awt.GridBagLayout());
        int line = -1;
        //////////////////// "Download directory" panel ////////////////////
        line++;
        JPanel dirPanel = new JPanel();
        dirPanel.setLayout(new java.awt.GridBagLayout());
        dirPanel.setOpaque(false);
        dirPanel.setForeground(fontC);
        dirPanel.setBorder(new TitledBorder(new EmptyBorder(0,0,0,0),
                                                            SDMRes.getMsg("DOWNLOAD_DIRECTORY_LABEL_TEXT"),
                                                            TitledBorder.LEFT,
                                                            TitledBorder.TOP, font, fontC));

        java.awt.GridBagConstraints gridBagConstraints_42 = new java.awt.GridBagConstraints();
        gridBagConstraints_42.gridx = 0;
        gridBagConstraints_42.gridy = 0;
        gridBagConstraints_42.gridwidth = 5;
        gridBagConstraints_42.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints_42.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints_42.insets = new java.awt.Insets(5, 0, 5, 5);
        // Weight 10 against the browse button's 1 gives the text field most of the extra width.
        gridBagConstraints_42.weightx = 10;
        dirPanel.add(downloadDirectoryField, gridBagConstraints_42);

        browseButton.setMnemonic(SDMRes.getMnemonic("BROWSE_BUTTON_HOT_KEY"));
        browseButton.setText(SDMRes.getMsg("BROWSE_BUTTON_TEXT"));
        browseButton.setToolTipText(SDMRes.getMsg("BROWSE_BUTTON_TEXT"));
        browseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                browseButtonActionPerformed(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints_43 = new java.awt.GridBagConstraints();
        gridBagConstraints_43.gridx = 5;
        gridBagConstraints_43.gridy = 0;
        gridBagConstraints_43.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints_43.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints_43.weightx = 1;
        gridBagConstraints_43.insets = new java.awt.Insets(5, 5, 5, 5);
        dirPanel.add(browseButton, gridBagConstraints_43);

        java.awt.GridBagConstraints gridBagConstraints_41 = new java.awt.GridBagConstraints();
        gridBagConstraints_41.gridx = 0;
        gridBagConstraints_41.gridy = line;
        gridBagConstraints_41.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints_41.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints_41.insets = new java.awt.Insets(10, 0, 5, 0);
        downloadPanel.add(dirPanel, gridBagConstraints_41);

        //////////////////// "Max. number of retries" panel ////////////////////
        retryRangeLabel.setText(SDMRes.getMsg("RETRY_RANGE_LABEL"));
        retrySpinPanel.setLayout(new java.awt.BorderLayout());
        // The range matches the retries check in saveProperties.
        maxRetriesScroller.setMaximum(SDMConfigurationProperties.CONFIG_PROP_MAXVAL_RETRIES);
        maxRetriesScroller.setMinimum(SDMConfigurationProperties.CONFIG_PROP_MINVAL_RETRIES);
        // A negative unit increment makes the scroll bar's upper arrow raise the value, so the
        // vertical bar behaves like a spinner.
        maxRetriesScroller.setUnitIncrement(-1);
        // A visible amount of 0 lets the value reach the maximum itself, since a scroll bar's
        // value can only go up to maximum minus visible amount.
        maxRetriesScroller.setVisibleAmount(0);
        maxRetriesScroller.setPreferredSize(new java.awt.Dimension(17, 17));
        // Every change of the scroller value, from an arrow or from setValue, goes through
        // maxRetriesScrollerAdjustmentValueChanged, which rewrites the text field.
        maxRetriesScroller.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
            public void adjustmentValueChanged(java.awt.event.AdjustmentEvent evt) {
                maxRetriesScrollerAdjustmentValueChanged(evt);
            }
        });

        // East holds the scroll bar and Center the field, so the field takes the panel's remaining
        // width.
        retrySpinPanel.add(maxRetriesScroller, "East");
        retrySpinPanel.add(maxRetriesField, "Center");

        line++;
        maxRetriesLabel.setText(SDMRes.getMsg("MAX_RETRIES_LABEL_TEXT"));

        java.awt.GridBagConstraints gridBagConstraints_46 = new java.awt.GridBagConstraints();
        gridBagConstraints_46.gridx = 0;
        gridBagConstraints_46.gridy = line;
        gridBagConstraints_46.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints_46.insets = new java.awt.Insets(5, 5, 5, 5);
        downloadPanel.add(maxRetriesLabel, gridBagConstraints_46);

        java.awt.GridBagConstraints gridBagConstraints_47 = new java.awt.GridBagConstraints();
        gridBagConstraints_47.gridx = 1;
        gridBagConstraints_47.gridy = line;
        gridBagConstraints_47.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints_47.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints_47.insets = new java.awt.Insets(5, 5, 5, 5);


        downloadPanel.add(retrySpinPanel, gridBagConstraints_47);

        java.awt.GridBagConstraints gridBagConstraints_RetryRanceLabel = new java.awt.GridBagConstraints();
        gridBagConstraints_RetryRanceLabel.gridx = 2;
        gridBagConstraints_RetryRanceLabel.gridy = line;
        gridBagConstraints_RetryRanceLabel.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints_RetryRanceLabel.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints_RetryRanceLabel.insets = new java.awt.Insets(5, 5, 5, 5);

        downloadPanel.add(retryRangeLabel, gridBagConstraints_RetryRanceLabel);

        line++;
        logFileSizeLabel.setText(SDMRes.getMsg("LOG_FILE_SIZE_LABEL_TEXT"));

        java.awt.GridBagConstraints gridBagConstraints_48 = new java.awt.GridBagConstraints();
        gridBagConstraints_48.gridx = 0;
        gridBagConstraints_48.gridy = line;
        gridBagConstraints_48.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints_48.insets = new java.awt.Insets(5, 5, 5, 5);
        downloadPanel.add(logFileSizeLabel, gridBagConstraints_48);

        logFileSizeSpinPanel.setLayout(new java.awt.BorderLayout());
        logFileSizeSpinPanel.add(logFileSizeField, "Center");
        logFileSizeScroller.setMaximum(SDMConfigurationProperties.CONFIG_PROP_MAXVAL_LOG_SIZE);
        logFileSizeScroller.setMinimum(SDMConfigurationProperties.CONFIG_PROP_MINVAL_LOG_SIZE);
        // Same inverted step and zero visible amount as the retries scroller, so the arrows step
        // by one with the upper arrow counting up.
        logFileSizeScroller.setUnitIncrement(-1);
        logFileSizeScroller.setVisibleAmount(0);
        logFileSizeScroller.setPreferredSize(new java.awt.Dimension(17, 17));
        logFileSizeScroller.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
            public void adjustmentValueChanged(java.awt.event.AdjustmentEvent evt) {
                logFileSizeScrollerAdjustmentValueChanged(evt);
            }
        });

        logFileSizeSpinPanel.add(logFileSizeScroller, "East");

        java.awt.GridBagConstraints gridBagConstraints_49 = new java.awt.GridBagConstraints();
        gridBagConstraints_49.gridx = 1;
        gridBagConstraints_49.gridy = line;
        gridBagConstraints_49.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints_49.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints_49.insets = new java.awt.Insets(5, 5, 5, 5);
        downloadPanel.add(logFileSizeSpinPanel, gridBagConstraints_49);


        logFileSizeUnitsLabel.setText(SDMRes.getMsg("KB"));

        java.awt.GridBagConstraints gridBagConstraints_100 = new java.awt.GridBagConstraints();
        gridBagConstraints_100.gridx = 2;
        gridBagConstraints_100.gridy = line;
        gridBagConstraints_100.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints_100.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints_100.insets = new java.awt.Insets(5, 5, 5, 5);
        gridBagConstraints_100.anchor = java.awt.GridBagConstraints.WEST;

        downloadPanel.add(logFileSizeUnitsLabel, gridBagConstraints_100);

        //////////////////// "Overwrite downloaded files" checkbox //////////////////
        // Overwrite behavior
        line++;
        overwriteBehaviorLabel.setText(SDMRes.getMsg("OVERWRITE_BEHAVIOR_LABEL_TEXT"));
        overwriteBehaviorLabel.setToolTipText(SDMRes.getMsg("OVERWRITE_BEHAVIOR_LABEL_TIP_TEXT"));
        java.awt.GridBagConstraints gridBagConstraints_39 = new java.awt.GridBagConstraints();
        gridBagConstraints_39.gridx = 0;
        gridBagConstraints_39.gridy = line;
        gridBagConstraints_39.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints_39.insets = new java.awt.Insets(5, 5, 5, 5);
        downloadPanel.add(overwriteBehaviorLabel, gridBagConstraints_39);

        // Overwrite behavior combobox
        String overwriteOptions[] = { null, null };
        // Entries are placed by the index constants, so the combo order matches what
        // loadProperties and saveProperties expect.
        overwriteOptions[overwriteJComboBoxIndex] =
            SDMRes.getMsg("OVERWRITE_EXISTING_FILE_TEXT");
        overwriteOptions[renameJComboBoxIndex] =
            SDMRes.getMsg("RENAME_EXISTING_FILE_TEXT");
        overwriteJComboBox = new JComboBox(overwriteOptions);
        overwriteJComboBox.setToolTipText(SDMRes.getMsg("OVERWRITE_BEHAVIOR_LABEL_TIP_TEXT"));
        java.awt.GridBagConstraints gridBagConstraints_60 = new java.awt.GridBagConstraints();
        gridBagConstraints_60.gridx = 1;
        gridBagConstraints_60.gridy = line;
        gridBagConstraints_60.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints_60.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints_60.insets = new java.awt.Insets(5, 5, 5, 5);
        downloadPanel.add(overwriteJComboBox, gridBagConstraints_60);

        //////////////////// Unzip downloaded files
        line++;
        SDMJLabel unzip_behavior_label = new SDMJLabel(SDMRes.getMsg("UNZIP_BEHAVIOR_TEXT"), font, fontC);
        java.awt.GridBagConstraints gridBagConstraints_79 = new java.awt.GridBagConstraints();
        gridBagConstraints_79.gridx = 0;
        gridBagConstraints_79.gridy = line;
        gridBagConstraints_79.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints_79.insets = new java.awt.Insets(5, 5, 5, 5);
        downloadPanel.add(unzip_behavior_label, gridBagConstraints_79);

        // Unzip choice combobox
        String unzipOptions[] = { null, null, null };
        // Same placement by index constants for the three unzip choices.
        unzipOptions[doUnzipJComboBoxIndex] =
            SDMRes.getMsg("DO_UNZIP_TEXT");
        unzipOptions[notUnzipJComboBoxIndex] =
            SDMRes.getMsg("NOT_UNZIP_TEXT");
        unzipOptions[unzipAndDeleteJComboBoxIndex] =
            SDMRes.getMsg("UNZIP_AND_DELETE_TEXT");
        unzipJComboBox = new JComboBox(unzipOptions);
        java.awt.GridBagConstraints gridBagConstraints_80 = new java.awt.GridBagConstraints();
        gridBagConstraints_80.gridx = 1;
        gridBagConstraints_80.gridy = line;
        gridBagConstraints_80.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints_80.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints_80.insets = new java.awt.Insets(5, 5, 5, 5);
        downloadPanel.add(unzipJComboBox, gridBagConstraints_80);

        //////////////////// "Delete stopped files" checkbox //////////////////
        line++;
        JPanel stoppedPanel = new JPanel();
        stoppedPanel.setLayout(new java.awt.BorderLayout());
        stoppedPanel.setOpaque(false);
        deleteStoppedFilesCheckbox =
        new javax.swing.JCheckBox(SDMRes.getMsg("DELETE_CANCELED_FILES_TEXT"));
        deleteStoppedFilesCheckbox.setFont(font);
        deleteStoppedFilesCheckbox.setForeground(fontC);
        deleteStoppedFilesCheckbox.setOpaque(false);

        // A non-opaque BorderLayout panel lets the checkbox fill the row, and the cell spans 10
        // columns so it runs under all the widgets of the rows above.
        stoppedPanel.add("Center", deleteStoppedFilesCheckbox);
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = line;
        gridBagConstraints.gridwidth = 10;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);

        downloadPanel.add(stoppedPanel, gridBagConstraints);

        //////////////////// "AutoDownload enabled" checkbox //////////////////
        line++;
        JPanel autoDLPanel = new JPanel();
        autoDLPanel.setLayout(new java.awt.BorderLayout());
        autoDLPanel.setForeground(fontC);
        autoDLPanel.setOpaque(false);

        autoDLCheckbox =
        new javax.swing.JCheckBox(SDMRes.getMsg("AUTODOWNLOAD_ENABLED_TEXT"));
        autoDLCheckbox.setFont(font);
        autoDLCheckbox.setForeground(fontC);
        autoDLCheckbox.setOpaque(false);
        autoDLPanel.add("Center", autoDLCheckbox);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = line;
        gridBagConstraints.gridwidth = 10;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);

        downloadPanel.add(autoDLPanel, gridBagConstraints);

        //////////////////// "Verification enabled" checkbox //////////////////
        line++;
        JPanel verificationPanel = new JPanel();
        verificationPanel.setLayout(new java.awt.BorderLayout());
        verificationPanel.setOpaque(false);
        verificationPanel.setForeground(fontC);
        verificationCheckbox =
        new javax.swing.JCheckBox(SDMRes.getMsg("VERIFICATION_ENABLED_TEXT"));
        verificationCheckbox.setFont(font);
        verificationCheckbox.setForeground(fontC);
        verificationCheckbox.setOpaque(false);

        verificationPanel.add("Center", verificationCheckbox);



        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = line;
        gridBagConstraints.gridwidth = 10;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 5);
        downloadPanel.add(verificationPanel, gridBagConstraints);
    }

    /**
     * Keeps the dialog at least as big as the first size seen here, capped at 800 by 600. If the
     * first event sees 900 by 500 the floor becomes 800 by 500; a later size of 700 by 550 is
     * below the floor in width, so setSize(800, 550) restores the width and keeps the larger
     * height. A size at or above the floor in both directions is left alone.
     */
    private void doresize(ComponentEvent e) {
        java.awt.Dimension dim = getSize();
        if (nxmin == 0) {
            // Init min resize dimensions.
            nxmin = dim.width;
            // The caps keep an unusually large first size from becoming a floor larger than 800 by
            // 600.
            if (nxmin > 800) {
                nxmin = 800;
            }
            nymin = dim.height;
            if (nymin > 600) {
                nymin = 600;
            }
        }
        java.awt.Dimension newdim = new java.awt.Dimension(nxmin, nymin);
        // Only grows: the dimension below its floor is raised, and the other keeps its current
        // value when that is larger than its floor.
        if ((dim.width < nxmin) || (dim.height < nymin)) {
            if (dim.width > nxmin) {
                newdim.width = dim.width;
            }
            if (dim.height > nymin) {
                newdim.height = dim.height;
            }
            setSize(newdim);
        }

        return;
    }

    /**
     * Records the step, lets maxRetriesFieldFocusLost apply it to the field's number, then
     * overwrites the field with the scroller's value. Moving from 3 to 4 with the field showing 3
     * gives delta 1; focusLost computes 3 + 1 = 4, sets the scroller to 4, which it already holds,
     * and resets the delta; the field then shows 4.
     */
    private void maxRetriesScrollerAdjustmentValueChanged(java.awt.event.AdjustmentEvent evt)
    {
        maxRetriesScrollDelta = maxRetriesScroller.getValue() - maxRetriesScrollValue;
        maxRetriesScrollValue = maxRetriesScroller.getValue();
        // A null event tells maxRetriesFieldFocusLost that the change came from the scroller, so
        // it adds the delta instead of taking the text as the new value.
        maxRetriesFieldFocusLost((java.awt.event.FocusEvent) null);
        // Fallback text, replaced by the scroller value unless reading it throws.
        String maxRetriesStr = String.valueOf(10);
        try {
            maxRetriesStr = String.valueOf(maxRetriesScroller.getValue());
        } catch (Exception eee) {
        }
        // The field ends on the scroller's value, so an unparsable or out-of-range entry is
        // replaced by a number within the scroller's range.
        maxRetriesField.setText(maxRetriesStr);
    }




    /**
     * Reconciles the retries field and scroller. With a real event the typed number becomes the
     * scroller value; with null it is the scroller path, the delta is added to the field's number,
     * and the scroller is moved only while a delta is pending. Unparsable text beeps and falls
     * back to the scroller value before the move, scrollValue minus delta.
     */
    private void maxRetriesFieldFocusLost(java.awt.event.FocusEvent evt)
    {
        // split behavior if coming from scrollbar
        int maxRetries = 0;
        try {
            maxRetries = Integer.parseInt(maxRetriesField.getText());
        } catch (NumberFormatException e) {
            beep();
            // With the field holding abc and the scroller just moved from 5 to 6, scrollValue is 6
            // and delta 1, so this gives 5, and the null-event step below adds 1 back to reach 6.
            maxRetries = maxRetriesScrollValue - maxRetriesScrollDelta;
            if (evt != null)
                maxRetriesField.setText(String.valueOf(maxRetries));
        }
        // now we want to know the destination
        if (evt == null) maxRetries += maxRetriesScrollDelta;
        // Out-of-range numbers only beep and are written back unchanged here; the scroller keeps
        // its value within its own range when set below, and in the scroller path the adjustment
        // handler then replaces the text with the scroller's value.
        if (maxRetries < SDMConfigurationProperties.CONFIG_PROP_MINVAL_RETRIES) {
            beep();
            maxRetriesField.setText(String.valueOf(maxRetries));
        } else if (maxRetries > SDMConfigurationProperties.CONFIG_PROP_MAXVAL_RETRIES) {
            beep();
            maxRetriesField.setText(String.valueOf(maxRetries));
        }
        if (evt != null) {
            maxRetriesScrollValue = maxRetries;
            maxRetriesScroller.setValue(maxRetries);
        } else {
            // Resetting the delta to 0 marks the move as applied, so a later null-event call with
            // no new movement leaves the scroller where it is.
            if (maxRetriesScrollDelta != 0) {
                maxRetriesScrollValue = maxRetries;
                maxRetriesScroller.setValue(maxRetries);
                maxRetriesScrollDelta = 0;
            }
        }
    }


    /**
     * Same scheme as the retries scroller, for the log size: record the step, let
     * logFileSizeFieldFocusLost add it to the field's number, then show the scroller's value.
     * Moving from 200 to 201 with the field at 200 gives delta 1, so the field ends at 201.
     */
    private void logFileSizeScrollerAdjustmentValueChanged(java.awt.event.AdjustmentEvent evt)
    {
        logFileSizeScrollDelta = logFileSizeScroller.getValue() - logFileSizeScrollValue;
        logFileSizeScrollValue = logFileSizeScroller.getValue();

        logFileSizeFieldFocusLost((java.awt.event.FocusEvent) null);
        // Fallback text, replaced by the scroller value unless reading it throws.
        String logFileSizeStr = String.valueOf(1024);
        try {
            logFileSizeStr = String.valueOf(logFileSizeScroller.getValue());
        } catch (Exception eee) {
        }
        logFileSizeField.setText(logFileSizeStr);
    }




    /**
     * Mirror of maxRetriesFieldFocusLost for the log size: a null event means the scroller moved
     * and the pending delta is added; a real event makes the typed number the scroller value.
     * Unparsable text beeps and falls back to the scroller value before the move.
     */
    private void logFileSizeFieldFocusLost(java.awt.event.FocusEvent evt)
    {
        // split behavior if coming from scrollbar
        int logFileSize = 0;
        try {
            logFileSize = Integer.parseInt(logFileSizeField.getText());
        } catch (NumberFormatException e) {
            beep();
            logFileSize = logFileSizeScrollValue - logFileSizeScrollDelta;
            if (evt != null)
                logFileSizeField.setText(String.valueOf(logFileSize));
        }
        // With the field holding x and the scroller moved from 300 to 299, delta is -1, the
        // fallback is 299 - (-1) = 300, and adding -1 here gives 299.
        if (evt == null) logFileSize += logFileSizeScrollDelta;
        if (logFileSize < SDMConfigurationProperties.CONFIG_PROP_MINVAL_LOG_SIZE) {
            beep();
            logFileSizeField.setText(String.valueOf(logFileSize));
        } else if (logFileSize > SDMConfigurationProperties.CONFIG_PROP_MAXVAL_LOG_SIZE) {
            beep();
            logFileSizeField.setText(String.valueOf(logFileSize));
        }
        if (evt != null) {
            logFileSizeScrollValue = logFileSize;
            logFileSizeScroller.setValue(logFileSize);
        } else {
            if (logFileSizeScrollDelta != 0) {
                logFileSizeScrollValue = logFileSize;
                logFileSizeScroller.setValue(logFileSize);
                logFileSizeScrollDelta = 0;
            }
        }
    }


    /**
     * Opens a directory-only chooser that starts at the stored download directory, not at the text
     * in the field, and on approval puts the canonical path of the choice into the field; nothing
     * is stored until OK. If the canonical path cannot be worked out, the exception is swallowed
     * and the field keeps its text.
     */
    private void browseButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        File currentDownloadFolder = new File(configurationProperties.getDownloadDirectory());
        // make the dialog box for selecting directories

        JFileChooser chooser = new JFileChooser(currentDownloadFolder);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        chooser.setApproveButtonText(SDMRes.getMsg("OK_BUTTON_TEXT"));
        chooser.setApproveButtonToolTipText(SDMRes.getMsg("OK_BUTTON_TOOL_TIP"));

        int returnVal = chooser.showOpenDialog(SDMOptionsDialog.this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File chooserFile =  chooser.getSelectedFile();
            try{
                downloadDirectoryField.setText(chooserFile.getCanonicalPath());
            }catch (Exception e){}
        }
    }


    //////////////////// useProxyCheckboxStateChanged ////////////////////
    private void useProxyCheckboxStateChanged(javax.swing.event.ChangeEvent evt)
    {
        // If the checkbox is checked, the text fields are editable. Otherwise they don't.
        if (useProxyCheckbox.isSelected()){
            // The HTTP auth checkbox is usable only while the HTTP proxy is on, and its Set button
            // only when that checkbox is ticked too; turning the proxy off disables the address
            // and port widgets but keeps their text.
            authProxyCheckbox.setEnabled(true);
            if (authProxyCheckbox.isSelected())
                setAuthProxyButton.setEnabled(true);
            else
                setAuthProxyButton.setEnabled(false);
            proxyAddressField.setEnabled(true);
            proxyPortField.setEnabled(true);
            proxyAddressLabel.setEnabled(true);
            proxyPortLabel.setEnabled(true);
        }
        else{
            authProxyCheckbox.setEnabled(false);
            setAuthProxyButton.setEnabled(false);
            proxyAddressLabel.setEnabled(false);
            proxyPortLabel.setEnabled(false);
            proxyAddressField.setEnabled(false);
            proxyPortField.setEnabled(false);
        }
        // FTP and HTTPS may reuse the HTTP proxy, so their states are recomputed each time this
        // handler runs; loadProperties relies on this when it calls the handler with a null event.
        setProxyFtpCheckboxState();
        setProxyHttpsCheckboxState();
        // Repaints so the enabled or disabled look shows at once.
        authProxyCheckbox.repaint();
        proxyAddressLabel.repaint();
        proxyPortLabel.repaint();
        proxyAddressField.repaint();
        proxyPortField.repaint();
    }



    //////////////////// useProxyHttpsCheckboxStateChanged ////////////////////
    private void useProxyHttpsCheckboxStateChanged(javax.swing.event.ChangeEvent evt)
    {
        // Lets the HTTPS change listeners and loadProperties share setProxyHttpsCheckboxState; the
        // event is not used.
        setProxyHttpsCheckboxState();
    }
    /**
     * Derives every HTTPS widget's enabled state from three checkboxes: use HTTPS proxy, reuse the
     * HTTP proxy, and use HTTP proxy. If reuse is ticked while the HTTP proxy is off, both HTTPS
     * boxes are unticked first. Then HTTPS off disables everything; on with reuse disables the
     * address, port and auth widgets since the HTTP ones apply; on without reuse enables them,
     * with the Set button following its auth checkbox.
     */
    private void setProxyHttpsCheckboxState() {
        /*If the HTTP proxy is used for HTTPS, the address field and port field
          are inactive.*/

        if (useHttpProxyHttpsCheckbox.isSelected() && !useProxyCheckbox.isSelected()) {
            // HTTP proxy is off, so it can't be reused for HTTPS
            setProxyHttpsCheckboxStateWorks = true;
            // The flag set just before keeps the HTTPS checkbox listeners from calling back into
            // this method during these two setSelected calls; it must be cleared afterwards or
            // those listeners stay silent.
            useProxyHttpsCheckbox.setSelected(false);
            useHttpProxyHttpsCheckbox.setSelected(false);
            setProxyHttpsCheckboxStateWorks = false;
        }

        if (useProxyHttpsCheckbox.isSelected()){

            // The reuse checkbox is enabled only while the HTTP proxy is on.
            useHttpProxyHttpsCheckbox.setEnabled(useProxyCheckbox.isSelected());

            if (useHttpProxyHttpsCheckbox.isSelected())    {
                // Import HTTP proxy
                proxyHttpsAddressField.setEnabled(false);
                proxyHttpsPortField.setEnabled(false);
                proxyHttpsAddressLabel.setEnabled(false);
                proxyHttpsPortLabel.setEnabled(false);
                authProxyHttpsCheckbox.setEnabled(false);
                setAuthProxyHttpsButton.setEnabled(false);
            }
            else{
                proxyHttpsAddressField.setEnabled(true);
                proxyHttpsPortField.setEnabled(true);
                proxyHttpsAddressLabel.setEnabled(true);
                proxyHttpsPortLabel.setEnabled(true);
                authProxyHttpsCheckbox.setEnabled(true);
                if (authProxyHttpsCheckbox.isSelected())
                    setAuthProxyHttpsButton.setEnabled(true);
                else
                    setAuthProxyHttpsButton.setEnabled(false);
            }
        } else {
            // The HTTPS proxy is inactive.
            useHttpProxyHttpsCheckbox.setEnabled(false);
            proxyHttpsAddressLabel.setEnabled(false);
            proxyHttpsPortLabel.setEnabled(false);
            proxyHttpsAddressField.setEnabled(false);
            proxyHttpsPortField.setEnabled(false);
            authProxyHttpsCheckbox.setEnabled(false);
            setAuthProxyHttpsButton.setEnabled(false);
        }
    }

    //////////////////// useProxyFtpCheckboxStateChanged ////////////////////
    private void useProxyFtpCheckboxStateChanged(javax.swing.event.ChangeEvent evt)
    {
        // Lets the FTP change listeners and loadProperties share setProxyFtpCheckboxState; the
        // event is not used.
        setProxyFtpCheckboxState();
    }
    /**
     * FTP counterpart of setProxyHttpsCheckboxState with the same three cases. For example,
     * turning the HTTP proxy off while FTP reuses it unticks both FTP boxes, which then falls into
     * the inactive branch and disables every FTP proxy widget.
     */
    private void setProxyFtpCheckboxState() {
        /*If the HTTP proxy is used for FTP, the address field and port field
          are inactive.*/

        if (useHttpProxyFtpCheckbox.isSelected() && !useProxyCheckbox.isSelected()) {
            // HTTP proxy is off, so it can't be reused for FTP
            setProxyFtpCheckboxStateWorks = true;
            // Guarded by the FTP flag the same way as the HTTPS case, so the FTP listeners do not
            // re-enter.
            useProxyFtpCheckbox.setSelected(false);
            useHttpProxyFtpCheckbox.setSelected(false);
            setProxyFtpCheckboxStateWorks = false;
        }

        if (useProxyFtpCheckbox.isSelected()){

            useHttpProxyFtpCheckbox.setEnabled(useProxyCheckbox.isSelected());

            if (useHttpProxyFtpCheckbox.isSelected())    {
                // Import HTTP proxy
                proxyFtpAddressField.setEnabled(false);
                proxyFtpPortField.setEnabled(false);
                proxyFtpAddressLabel.setEnabled(false);
                proxyFtpPortLabel.setEnabled(false);
                authProxyFtpCheckbox.setEnabled(false);
                setAuthProxyFtpButton.setEnabled(false);
            }
            else{
                proxyFtpAddressField.setEnabled(true);
                proxyFtpPortField.setEnabled(true);
                proxyFtpAddressLabel.setEnabled(true);
                proxyFtpPortLabel.setEnabled(true);
                authProxyFtpCheckbox.setEnabled(true);
                if (authProxyFtpCheckbox.isSelected())
                    setAuthProxyFtpButton.setEnabled(true);
                else
                    setAuthProxyFtpButton.setEnabled(false);
            }
        } else {
            // The FTP proxy is inactive.
            useHttpProxyFtpCheckbox.setEnabled(false);
            proxyFtpAddressLabel.setEnabled(false);
            proxyFtpPortLabel.setEnabled(false);
            proxyFtpAddressField.setEnabled(false);
            proxyFtpPortField.setEnabled(false);
            authProxyFtpCheckbox.setEnabled(false);
            setAuthProxyFtpButton.setEnabled(false);
        }
    }

    /**
     * Anonymous FTP greys out the login and password widgets; called by the checkbox listener and
     * once from loadProperties to match the loaded state.
     */
    private void useAnonFtpCheckboxState() {
        if (useAnonFtpCheckbox.isSelected()) {
            ftpLoginLabel.setEnabled(false);
            ftpLoginField.setEnabled(false);
            ftpPasswordLabel.setEnabled(false);
            ftpPasswordField.setEnabled(false);
        } else {
            ftpLoginLabel.setEnabled(true);
            ftpLoginField.setEnabled(true);
            ftpPasswordLabel.setEnabled(true);
            ftpPasswordField.setEnabled(true);
        }
    }

    /**
     * Asks SDMAuthenticator to restore its parameters before closing, because the Auth tab buttons
     * change the authenticator directly; no configuration values are written. Esc and the window
     * close button go through closeDialog alone.
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        SDMAuthenticator.restoreAuthParams();
        closeDialog();
    }


    /**
     * Delegates to the shared okListener.
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        okListener.actionPerformed(evt);
    }


    //////////////////// closeDialog ////////////////////
    /** Closes the dialog */
    final void closeDialog() {
        // Hides and disposes this dialog, then shows the owner frame again if there is one; used
        // by OK, Cancel, Esc and the window close button.
        setVisible(false);
        dispose();

        if (parent != null)
            parent.setVisible(true);
    }

    /**
     * Binds Esc and Enter on the root pane for the whole focused window. Esc closes the dialog;
     * Enter, bound to key release, clicks the focused button or checkbox or opens the focused
     * combo box's list, and does nothing for other components such as text fields.
     */
    private void initKeycapture() {

        // Close dialog if user presses Esc
        ActionListener closeDialog = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeDialog();
            }
        };

        // WHEN_IN_FOCUSED_WINDOW makes Esc work whichever component inside the dialog has focus.
        this.getRootPane().registerKeyboardAction(closeDialog, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), JComponent.WHEN_IN_FOCUSED_WINDOW);

        // If ENTER is pressed with an AbstractButton focused, the button's ActionListener should fire
        final ActionListener keyAction = new ActionListener () {
                public void actionPerformed (ActionEvent e) {
                    // With no focus owner, Enter does nothing.
                    Component comp = getFocusOwner();

                    if (comp == null)
                        return;
                    // JButton is tested before AbstractButton; both branches click, and the
                    // AbstractButton branch is the one that covers the checkboxes.
                    if (comp instanceof JButton) {
                        ((JButton) comp).doClick();
                        return;
                    }
                    else if (comp instanceof AbstractButton) {
                        ((AbstractButton) comp).doClick();
                        return;
                    }
                    else if (comp instanceof JComboBox) {
                        ((JComboBox) comp).showPopup();
                        return;
                    }
                }
            };

        getRootPane ().registerKeyboardAction (keyAction, KeyStroke.getKeyStroke (KeyEvent.VK_ENTER, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Rebuilds the host list from SDMAuthenticator in list order, so a combo index equals the list
     * position that editHostButtonAction and deleteHostButtonAction pass back. Each entry is the
     * protocol, then ://, then the site, and a colon and port only when the port is above 0.
     */
    private void initAuthListComboBox() {
        // just in case
        authHostListComboBox.removeAllItems();
        LinkedList alist = SDMAuthenticator.getAuthParamsList();
        int i = 0;
        // the loop ends when the list runs out of elements
        while (true) {

            // The loop reads by index until something throws, so running past the end stops it,
            // and a null list or an element that is not SDMAuthParams stops it too, keeping the
            // entries already added.
            try {
                SDMAuthParams ap = (SDMAuthParams)alist.get(i);
                String item = ap.protocol+"://"+ap.site;
                // A port of 21 appends :21; a port of 0 or below shows protocol and site only.
                if (ap.port > 0) {
                    item +=":"+ap.port;
                }
                authHostListComboBox.addItem(item);
                i++;
            } catch (Exception e) {
                break;
            }
        }
        // Edit and Delete are usable only when there is at least one entry; adding the first item
        // selects it, so the selected index is then 0 or above.
        if (authHostListComboBox.getItemCount() > 0) {
            authEditButton.setEnabled(true);
            authDeleteButton.setEnabled(true);
        }
        else {
            authEditButton.setEnabled(false);
            authDeleteButton.setEnabled(false);
        }

    }

    /**
     * Passes -1, where Edit passes a selected index, then rebuilds the list so any change shows
     * up.
     */
    private void addHostButtonAction() {
        SDMAuthenticator.setOthersAuthentication(-1);
        initAuthListComboBox();
    }

    /**
     * Passes the selected row, which is the authenticator list position because
     * initAuthListComboBox adds entries in list order.
     */
    private void editHostButtonAction() {
        SDMAuthenticator.setOthersAuthentication(authHostListComboBox.getSelectedIndex());
    }

    /**
     * Removes the selected position from the authenticator and rebuilds the list; the Delete
     * button is disabled whenever the list is empty.
     */
    private void deleteHostButtonAction() {
        SDMAuthenticator.removeAuthentification(authHostListComboBox.getSelectedIndex());
        initAuthListComboBox();
    }

    /**
     * Checks the HTTP proxy host and port after trimming, shows an error and stops at the first
     * bad value, and otherwise passes the trimmed strings to SDMAuthenticator. The button is
     * enabled only while the HTTP proxy and its auth checkbox are both on.
     */
    private void setHttpAuthProxyAction() {
        String host = proxyAddressField.getText();
        host = host.trim();
        if (!SDMUtility.isValidHost(host)) {
            new SDMException("EXM_PROXY_ADDRESS_ERROR_TEXT", host, "http").showError();
            return;
        }
        String port = proxyPortField.getText();
        port = port.trim();
        // getPortValue below 0 marks an unusable port; the host check comes first, so a bad host
        // is reported before the port is looked at.
        if (SDMUtility.getPortValue(port) < 0) {
            new SDMException("EXM_PROXY_PORT_ERROR_TEXT", port, "http").showError();
            return;
        }
        SDMAuthenticator.setHttpProxyAuthentication(host, port);
    }

    /**
     * Same checks as the HTTP version, on the HTTPS address and port fields, with https named in
     * the error.
     */
    private void setHttpsAuthProxyAction() {
        String host = proxyHttpsAddressField.getText();
        host = host.trim();
        if (!SDMUtility.isValidHost(host)) {
            new SDMException("EXM_PROXY_ADDRESS_ERROR_TEXT", host, "https").showError();
            return;
        }
        String port = proxyHttpsPortField.getText();
        port = port.trim();
        if (SDMUtility.getPortValue(port) < 0) {
            new SDMException("EXM_PROXY_PORT_ERROR_TEXT", port, "https").showError();
            return;
        }
        SDMAuthenticator.setHttpsProxyAuthentication(host, port);
    }

    /**
     * Same checks as the HTTP version, on the FTP address and port fields, with ftp named in the
     * error.
     */
    private void setFtpAuthProxyAction() {
        String host = proxyFtpAddressField.getText();
        host = host.trim();
        if (!SDMUtility.isValidHost(host)) {
            new SDMException("EXM_PROXY_ADDRESS_ERROR_TEXT", host, "ftp").showError();
            return;
        }
        String port = proxyFtpPortField.getText();
        port = port.trim();
        if (SDMUtility.getPortValue(port) < 0) {
            new SDMException("EXM_PROXY_PORT_ERROR_TEXT", port, "ftp").showError();
            return;
        }
        SDMAuthenticator.setFtpProxyAuthentication(host, port);
    }

    /** Shows the dialog on its own.
     * @param args the command line arguments
     */
    public static void main(String args[])
    {

        // Standalone entry point: builds configuration properties, prints a message and returns if
        // that throws, then shows the dialog over a new frame with beeping on; since the dialog is
        // modal, show returns only after it closes.
        SDMConfigurationProperties configurationProperties = null;
        try {
            configurationProperties = new SDMConfigurationProperties();
        } catch (Exception ex) {
            System.out.println("Couldn't create configuration properties");
            return;
        }

        SDMOptionsDialog optionsDialog = new SDMOptionsDialog(configurationProperties,new javax.swing.JFrame(), true, true);
        optionsDialog.show();
    }


    /** Save properties to configurationProperties object and to disk.
     */
    private boolean saveProperties() throws SDMException
    {
        // Directory for downloads
        String downloadDirectory      = downloadDirectoryField.getText();
        // Validates in order, directory, HTTP, FTP and HTTPS proxies, retries, then log size, and
        // returns false at the first failure after showing an error, before any setting is copied.
        // Only then does it copy every widget into configurationProperties, save to disk,
        // reinitialise the proxies and tell SDMAuthenticator whether to keep its data on disk. An
        // SDMException from these steps reaches okListener.
        File dirFileTest = new File(downloadDirectory);
        // A path that is not a directory, whether missing or a plain file, prompts for creation;
        // Yes creates it with any parents and a failure aborts the save, while any other answer
        // keeps the previously stored directory and goes on with the other settings.
        if (!dirFileTest.isDirectory()) {
            if (new SDMException("EXM_DIR_NOTEXISTS", downloadDirectory).showQuestion()
                == JOptionPane.YES_OPTION) {
                if (!dirFileTest.mkdirs()) {
                    new SDMException("EXM_DIR_CREATE_ERROR", downloadDirectory).showError();
                    return false;
                }
            } else {
                // get back to a legal value
                downloadDirectory = configurationProperties.getDownloadDirectory();
            }
        }

        // The HTTP proxy host and port are checked, as typed, only while the HTTP proxy is on.
        if (useProxyCheckbox.isSelected()) {
            String proxyAddr = proxyAddressField.getText();
            if (!SDMUtility.isValidHost(proxyAddr)) {
                new SDMException("EXM_PROXY_ADDRESS_ERROR_TEXT", proxyAddr, "http").showError();
                return false;
            }
            if (SDMUtility.getPortValue(proxyPortField.getText()) < 0) {
                new SDMException("EXM_PROXY_PORT_ERROR_TEXT", proxyPortField.getText(), "http").showError();
                return false;
            }
        }
        // FTP and HTTPS fields are checked only when that proxy is on and does not reuse the HTTP
        // proxy, which matches the fields the state methods leave enabled.
        if (useProxyFtpCheckbox.isSelected() && !useHttpProxyFtpCheckbox.isSelected()) {
            String proxyAddr = proxyFtpAddressField.getText();
            if (!SDMUtility.isValidHost(proxyAddr)) {
                new SDMException("EXM_PROXY_ADDRESS_ERROR_TEXT", proxyAddr, "ftp").showError();
                return false;
            }
            if (SDMUtility.getPortValue(proxyFtpPortField.getText()) < 0) {
                new SDMException("EXM_PROXY_PORT_ERROR_TEXT", proxyFtpPortField.getText(), "ftp").showError();
                return false;
            }
        }
        if (useProxyHttpsCheckbox.isSelected() && !useHttpProxyHttpsCheckbox.isSelected()) {
            String proxyAddr = proxyHttpsAddressField.getText();
            if (!SDMUtility.isValidHost(proxyAddr)) {
                new SDMException("EXM_PROXY_ADDRESS_ERROR_TEXT", proxyAddr, "https").showError();
                return false;
            }
            if (SDMUtility.getPortValue(proxyHttpsPortField.getText()) < 0) {
                new SDMException("EXM_PROXY_PORT_ERROR_TEXT", proxyHttpsPortField.getText(), "https").showError();
                return false;
            }
        }

        // Unparsable text leaves 0, which is rejected unless 0 lies within the allowed range; the
        // error names the minimum and maximum.
        int maxRetries = 0;
        try {
            maxRetries = Integer.parseInt(maxRetriesField.getText());
        } catch (NumberFormatException e) {}
        if (maxRetries < SDMConfigurationProperties.CONFIG_PROP_MINVAL_RETRIES || maxRetries > SDMConfigurationProperties.CONFIG_PROP_MAXVAL_RETRIES) {
           new SDMException("EXM_INVALID_RETRIES", new String[] {String.valueOf(SDMConfigurationProperties.CONFIG_PROP_MINVAL_RETRIES), String.valueOf(SDMConfigurationProperties.CONFIG_PROP_MAXVAL_RETRIES)})
                    .showError();
           return false;
        }

        // Same rule for the log size: unparsable text counts as 0 and anything outside the range
        // stops the save.
        int logMaxSize = 0;
        try {
            logMaxSize = Integer.parseInt(logFileSizeField.getText());
        } catch (NumberFormatException e) {}
        if (logMaxSize < SDMConfigurationProperties.CONFIG_PROP_MINVAL_LOG_SIZE || logMaxSize > SDMConfigurationProperties.CONFIG_PROP_MAXVAL_LOG_SIZE) {
           new SDMException("EXM_INVALID_LOG_SIZE", new String[] {String.valueOf(SDMConfigurationProperties.CONFIG_PROP_MINVAL_LOG_SIZE), String.valueOf(SDMConfigurationProperties.CONFIG_PROP_MAXVAL_LOG_SIZE)})
                    .showError();
           return false;
        }

        // Read before the setters and written back after them, so the license version saved is the
        // one held when saving began.
        String myLicense = configurationProperties.getLicenseVersion();

        configurationProperties.setDownloadDirectory(downloadDirectory);
        configurationProperties.setProxyAddress(proxyAddressField.getText());
        configurationProperties.setProxyPort(proxyPortField.getText());
        configurationProperties.setUseProxy(useProxyCheckbox.isSelected());
        configurationProperties.setAuthProxy(authProxyCheckbox.isSelected());
        configurationProperties.setNonProxyHosts(nonProxyHostsField.getText());
        configurationProperties.setProxyHttpsAddress(proxyHttpsAddressField.getText());
        configurationProperties.setProxyHttpsPort(proxyHttpsPortField.getText());
        configurationProperties.setUseProxyHttps(useProxyHttpsCheckbox.isSelected());
        configurationProperties.setHttpProxyHttps(useHttpProxyHttpsCheckbox.isSelected());
        configurationProperties.setAuthProxyHttps(authProxyHttpsCheckbox.isSelected());
        configurationProperties.setProxyFtpAddress(proxyFtpAddressField.getText());
        configurationProperties.setProxyFtpPort(proxyFtpPortField.getText());
        configurationProperties.setUseProxyFtp(useProxyFtpCheckbox.isSelected());
        configurationProperties.setHttpProxyFtp(useHttpProxyFtpCheckbox.isSelected());
        configurationProperties.setAuthProxyFtp(authProxyFtpCheckbox.isSelected());
        configurationProperties.setUseAnonFtp(useAnonFtpCheckbox.isSelected());
        configurationProperties.setLoginFtp(ftpLoginField.getText());
        configurationProperties.setPasswordFtp(ftpPasswordField.getText());
        configurationProperties.setSaveAuth(authSaveCheckbox.isSelected());
        configurationProperties.setMaxRetries(maxRetries);
        configurationProperties.setMaxLogSize(logMaxSize);
        configurationProperties.setUseVerification(verificationCheckbox.isSelected());

        // Index 0 stores true for overwrite; the rename choice stores false.
        configurationProperties.setOverwriteDownloadFiles(overwriteJComboBox.getSelectedIndex() ==
                                                          overwriteJComboBoxIndex);
        // Maps the unzip choice to two flags: extract and keep, extract and remove, or, for the
        // remaining choice, neither.
        if (unzipJComboBox.getSelectedIndex() ==
            doUnzipJComboBoxIndex) {
            configurationProperties.setArchiveExtraction(true);
            configurationProperties.setArchiveRemoving(false);

        } else if (unzipJComboBox.getSelectedIndex() ==
                   unzipAndDeleteJComboBoxIndex) {
            configurationProperties.setArchiveExtraction(true);
            configurationProperties.setArchiveRemoving(true);
        } else {
            configurationProperties.setArchiveExtraction(false);
            configurationProperties.setArchiveRemoving(false);
        }
        configurationProperties.setDeleteStoppedFiles(deleteStoppedFilesCheckbox.isSelected());
        configurationProperties.setAutoDLEnabled(autoDLCheckbox.isSelected());
        configurationProperties.setLicenseVersion(myLicense);
        // Clears the first-time flag on each successful save.
        configurationProperties.setOptionsSetFirstTime(false);

        // Writes to disk first, then initProxies runs with the new proxy values, and saveOnDisk
        // gets the auth save choice last.
        configurationProperties.saveProps();

        configurationProperties.initProxies();
        // Save the authentication in memory on disk if the choice is allowed
        SDMAuthenticator.saveOnDisk(authSaveCheckbox.isSelected());
        return true;
    }

    /** Load all properties from the configuration properties object.
     */
    private void loadProperties()
    {
        // Directory for downloads
        downloadDirectoryField.setText(configurationProperties.getDownloadDirectory());

        // Copies every stored value into its widget, then brings dependent enabled states and spin
        // controls into line. All checkboxes are set before the handler calls because setSelected
        // can fire listeners midway, and only the explicit calls afterwards see the final
        // combination.
        proxyAddressField.setText(configurationProperties.getProxyAddress());
        proxyPortField.setText(configurationProperties.getProxyPort());
        useProxyCheckbox.setSelected(configurationProperties.getUseProxy());
        authProxyCheckbox.setSelected(configurationProperties.getAuthProxy());
        nonProxyHostsField.setText(configurationProperties.getNonProxyHosts());

        proxyHttpsAddressField.setText(configurationProperties.getProxyHttpsAddress());
        proxyHttpsPortField.setText(configurationProperties.getProxyHttpsPort());
        useProxyHttpsCheckbox.setSelected(configurationProperties.getUseProxyHttps());
        useHttpProxyHttpsCheckbox.setSelected(configurationProperties.getHttpProxyHttps());
        authProxyHttpsCheckbox.setSelected(configurationProperties.getAuthProxyHttps());

        proxyFtpAddressField.setText(configurationProperties.getProxyFtpAddress());
        proxyFtpPortField.setText(configurationProperties.getProxyFtpPort());
        useProxyFtpCheckbox.setSelected(configurationProperties.getUseProxyFtp());
        useHttpProxyFtpCheckbox.setSelected(configurationProperties.getHttpProxyFtp());
        authProxyFtpCheckbox.setSelected(configurationProperties.getAuthProxyFtp());

        useAnonFtpCheckbox.setSelected(configurationProperties.getUseAnonFtp());
        ftpLoginField.setText(configurationProperties.getLoginFtp());
        ftpPasswordField.setText(configurationProperties.getPasswordFtp());
        authSaveCheckbox.setSelected(configurationProperties.getSaveAuth());

        // Linked properties
        useProxyCheckboxStateChanged((javax.swing.event.ChangeEvent) null);
        // The HTTP handler above already recomputes FTP and HTTPS; these calls repeat that, and
        // either state method may untick a loaded reuse-HTTP choice when the HTTP proxy is off.
        useProxyFtpCheckboxStateChanged((javax.swing.event.ChangeEvent) null);
        useProxyHttpsCheckboxStateChanged((javax.swing.event.ChangeEvent) null);
        useAnonFtpCheckboxState();

        // scrollValue is set before setValue, so an adjustment event from setValue sees a delta of
        // N minus N, which is 0, and leaves the field at the loaded number.
        maxRetriesScrollValue = configurationProperties.getMaxRetries();
        maxRetriesField.setText(String.valueOf(maxRetriesScrollValue));
        maxRetriesScroller.setValue(maxRetriesScrollValue);

        // Linked properties
        logFileSizeScrollValue = configurationProperties.getMaxLogSize();
        // Same order for the log size: stored value and field first, scroller last.
        logFileSizeField.setText(String.valueOf(logFileSizeScrollValue));
        logFileSizeScroller.setValue(logFileSizeScrollValue);

        verificationCheckbox.setSelected(configurationProperties.getUseVerification());

         // A stored true selects overwrite and false selects rename.
         if (configurationProperties.getOverwriteDownloadFiles()) {
             overwriteJComboBox.setSelectedIndex(overwriteJComboBoxIndex);
         } else {
             overwriteJComboBox.setSelectedIndex(renameJComboBoxIndex);
         }

         // No extraction selects the not-unzip entry whatever the remove flag says; otherwise the
         // remove flag picks between the two extract entries.
         if (! configurationProperties.getArchiveExtraction()) {
             unzipJComboBox.setSelectedIndex(notUnzipJComboBoxIndex);
         }else if (configurationProperties.getArchiveRemoving()) {
             unzipJComboBox.setSelectedIndex(unzipAndDeleteJComboBoxIndex);
         }else{
             unzipJComboBox.setSelectedIndex(doUnzipJComboBoxIndex);
         }

        deleteStoppedFilesCheckbox.setSelected(configurationProperties.getDeleteStoppedFiles());
        autoDLCheckbox.setSelected(configurationProperties.getAutoDLEnabled());

        // The host list comes from SDMAuthenticator, not from configurationProperties.
        initAuthListComboBox();

        // initProxies is called here as well as after each save.
        configurationProperties.initProxies();
    }

    /** Beep if necessary
     */
    private void beep()
    {
        // Sounds the toolkit beep only when the constructor's doBeep was true; every validation
        // beep in the spin-control methods passes through here.
        if (doBeep)
            getToolkit().beep();
    }
}
