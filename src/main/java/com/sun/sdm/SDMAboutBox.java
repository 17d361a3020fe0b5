package com.sun.sdm;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;

public class SDMAboutBox extends javax.swing.JDialog {

    private boolean first_time = true;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel aboutPanel;
    private javax.swing.JButton closeButton;
    private javax.swing.JScrollPane aboutBoxCopyrightTextScrollPane;
    private javax.swing.JTextArea aboutBoxCopyrightTextArea;
    private javax.swing.JLabel copyrightNoticesLabel;
    private javax.swing.JLabel versionLabel;
    private javax.swing.JLabel aboutBoxLabel1;

    /** Creates new form SDMAboutBox */
    public SDMAboutBox(java.awt.Frame parent, boolean modal) {

	super(parent, modal);

	initComponents();

	// This must follow initComponents, which set the label to the bare caption; here a fixed
	// version string is appended to that caption.
	versionLabel.setText(SDMRes.getMsg("VERSION_LABEL_TEXT") + " " + "2.0" + 
			     ", " + "December 11, 2006");

        java.awt.Dimension sd = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        java.awt.Dimension maxsize = new java.awt.Dimension(sd.width - 100, sd.height - 80);
	// center the dialog on the screen
	java.awt.Dimension d = getSize();
	// Centring relies on pack() having already sized the dialog. Example: on a 1280x1024 screen, a
	// 400x300 dialog is placed at column 440, row 362.
	int row = (sd.height - d.height) / 2;
	int col = (sd.width - d.width) / 2;
	setLocation(col, row);

        initKeycapture();
    }

    private void initComponents() {

	// The main panel paints the about-box background image named by the resource key.
	mainPanel = new SDMJPanel(new ImageIcon(getClass().getClassLoader().getResource(SDMRes.getMsg("BG_PANEL_ABOUT"))), true);

        aboutPanel = new javax.swing.JPanel();

	// The button is drawn from left, centre and right images, each with a normal and an "_ON"
	// variant, plus its label text.
	closeButton = new SDMJButton(new ImageIcon(getClass().getClassLoader().getResource(SDMRes.getMsg("BUTTON_LEFT_IMG"))), 
				    new ImageIcon(getClass().getClassLoader().getResource(SDMRes.getMsg("BUTTON_LEFT_IMG_ON"))), 
				    new ImageIcon(getClass().getClassLoader().getResource(SDMRes.getMsg("BUTTON_CENTER_IMG"))),
				    new ImageIcon(getClass().getClassLoader().getResource(SDMRes.getMsg("BUTTON_CENTER_IMG_ON"))),
				    new ImageIcon(getClass().getClassLoader().getResource(SDMRes.getMsg("BUTTON_RIGHT_IMG"))),
				    new ImageIcon(getClass().getClassLoader().getResource(SDMRes.getMsg("BUTTON_RIGHT_IMG_ON"))),
				    SDMRes.getMsg("CLOSE_BUTTON_TEXT"));

     	Font abouttextFont = new java.awt.Font(SDMRes.getMsg("TEXT_ABOUT_NAME"), Font.PLAIN, SDMRes.getInt("TEXT_ABOUT_SIZE"));
	Color abouttextColor = Color.decode(SDMRes.getMsg("TEXT_COLOR_ABOUT"));	

	aboutBoxCopyrightTextScrollPane = new javax.swing.JScrollPane();
        aboutBoxCopyrightTextArea = new javax.swing.JTextArea();
	copyrightNoticesLabel = new SDMJLabel(abouttextFont, abouttextColor);
        versionLabel = new SDMJLabel(abouttextFont, abouttextColor);
	// The title label takes its font name, style and size from resources, unlike the other labels,
	// which share abouttextFont.
	aboutBoxLabel1 = new SDMJLabel(new java.awt.Font(SDMRes.getMsg("TEXT_ABOUT_LBL_NAME"), SDMRes.getInt("TEXT_ABOUT_LBL_STYLE"), SDMRes.getInt("TEXT_ABOUT_LBL_SIZE")), abouttextColor);


        setTitle(SDMRes.getMsg("ABOUT_BOX_TITLE_TEXT"));
        // Closing the window from its frame goes through closeDialog, with the same effect as the
        // Close button.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

       // This panel has a grid bag layout

           mainPanel.setLayout(new java.awt.GridBagLayout());

        // Now add the elements

        closeButton.setMnemonic(SDMRes.getMnemonic("CLOSE_BUTTON_HOT_KEY"));
        closeButton.setText(SDMRes.getMsg("CLOSE_BUTTON_TEXT"));
	closeButton.setToolTipText(SDMRes.getMsg("CLOSE_BUTTON_TEXT"));
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();

        // The button sits in column 4, row 18, just below the text block, which covers rows 3 to
        // 17.
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 18;
	gridBagConstraints.insets = new java.awt.Insets(5,5,5,5); 
        mainPanel.add(closeButton, gridBagConstraints);

        aboutPanel.setLayout(new BoxLayout(aboutPanel, BoxLayout.X_AXIS));
	aboutPanel.setBorder(new javax.swing.border.EtchedBorder());

	aboutBoxCopyrightTextScrollPane.setHorizontalScrollBarPolicy
	    (ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	aboutBoxCopyrightTextScrollPane.setVerticalScrollBarPolicy
	    (ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        aboutBoxCopyrightTextArea.setEditable(false);
	aboutBoxCopyrightTextArea.setLineWrap(true);
	aboutBoxCopyrightTextArea.setWrapStyleWord(true);
        aboutBoxCopyrightTextArea.append(SDMRes.getMsg("ABOUT_BOX_COPYRIGHT_TEXT"));
	aboutBoxCopyrightTextArea.setCaretPosition(0);
	// Ten rows by forty columns set the area's preferred size, and pack() uses that size.
	aboutBoxCopyrightTextArea.setRows(10);
	aboutBoxCopyrightTextArea.setColumns(40);
	aboutPanel.add(aboutBoxCopyrightTextScrollPane);
	aboutPanel.add(aboutBoxCopyrightTextArea);
	// A Swing component has only one parent, so making the text area the viewport view moves it
	// into the scroll pane, leaving aboutPanel holding just the scroll pane.
	aboutBoxCopyrightTextScrollPane.setViewportView(aboutBoxCopyrightTextArea);

	java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();

        // The text block starts at row 3 and spans 8 columns and 15 rows. Its weights of 1 give it
        // all extra space, so resizing the dialog grows the text area.
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 3;
	gridBagConstraints2.gridwidth = 8;
	gridBagConstraints2.gridheight = 15;
        gridBagConstraints2.fill = java.awt.GridBagConstraints.BOTH;
	gridBagConstraints2.insets = new java.awt.Insets(5,5,5,5); 
	gridBagConstraints2.weightx = 1;
	gridBagConstraints2.weighty = 1;
        mainPanel.add(aboutPanel, gridBagConstraints2);

        // Rows 0 to 2 hold the title, the version and this notices label, each spanning the full
        // width.
        copyrightNoticesLabel.setText(SDMRes.getMsg("COPYRIGHT_NOTICES_LABEL"));
        java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 2;
        gridBagConstraints3.gridwidth = java.awt.GridBagConstraints.REMAINDER;
	gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
	gridBagConstraints3.insets = new java.awt.Insets(5,5,5,5); 

        mainPanel.add(copyrightNoticesLabel, gridBagConstraints3);

        versionLabel.setText(SDMRes.getMsg("VERSION_LABEL_TEXT"));
        java.awt.GridBagConstraints gridBagConstraints31 = new java.awt.GridBagConstraints();
        gridBagConstraints31.gridx = 0;
        gridBagConstraints31.gridy = 1;
        gridBagConstraints31.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints31.fill = java.awt.GridBagConstraints.HORIZONTAL;
	gridBagConstraints31.insets = new java.awt.Insets(5,5,5,5); 
      	// WEST keeps the version text at the left edge.
      	gridBagConstraints31.anchor = GridBagConstraints.WEST;

        mainPanel.add(versionLabel, gridBagConstraints31);

        aboutBoxLabel1.setText(SDMRes.getMsg("SDM_TITLE_TEXT"));
        java.awt.GridBagConstraints gridBagConstraints33 = new java.awt.GridBagConstraints();
        gridBagConstraints33.gridx = 0;
        gridBagConstraints33.gridy = 0;
        gridBagConstraints33.gridwidth = java.awt.GridBagConstraints.REMAINDER;
	gridBagConstraints33.fill = java.awt.GridBagConstraints.HORIZONTAL;
	gridBagConstraints33.insets = new java.awt.Insets(5,5,5,5); 

        mainPanel.add(aboutBoxLabel1, gridBagConstraints33);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        // pack() sizes the dialog to its preferred layout, and the constructor's centring depends
        // on that size.
        pack();
    }

    /**
     * Splits s at each "\n" into strings without the separator. A non-empty tail after the last
     * separator is added with "\n" appended. Example: "a\nb" gives ["a", "b\n"], while "a\n" gives
     * just ["a"].
     */
    private java.util.LinkedList split(String s) {

	java.util.LinkedList l = new java.util.LinkedList();

	int m = s.indexOf("\n");

	try {
	    while (m >= 0) {
		l.add(s.substring(0, m));
		s = s.substring(m + 1);
		m = s.indexOf("\n");
	    }
	} catch (Exception e) { /* ignore */ }

	if (s != null && s.length() > 0) {
	    l.add(s + "\n");
	}

	return l;
    }

   
    private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {
        setVisible(false);
        dispose();
    }

   /** Closes the dialog */
    final void closeDialog(java.awt.event.WindowEvent evt) {
        setVisible(false);
        dispose();
    }

        // Escape and Enter close the dialog
    private void initKeycapture() {
	ActionListener esc_action = new java.awt.event.ActionListener() {
	        public void actionPerformed(java.awt.event.ActionEvent evt) {
        	    setVisible(false);
        	    dispose();
	        }
    	    };

	// The binding fires on key release (the true argument) while the dialog's window has focus;
	// Enter below reuses the same close action.
	getRootPane().registerKeyboardAction(esc_action,KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE,0,true),javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW);
	getRootPane().registerKeyboardAction(esc_action,KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ENTER,0,true),javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW);
   }

    /**
    * @param args the command line arguments
    */
    public static void main(String args[]) {

        // Runs the dialog on its own, with a new, never-shown frame as owner.
        new SDMAboutBox(new javax.swing.JFrame(), true).show();
    }

}
