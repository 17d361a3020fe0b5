/*
 * Shows a modal license dialog that reads a license text resource into a read-only, word-wrapped
 * text area under title, version and instruction labels. The constructor must call initComponents
 * first, because that method creates every component and calls pack; the constructor then replaces
 * the version text, centres the packed dialog and binds keys. Accept, Escape and Enter hide and
 * dispose the dialog, which returns control to whoever called show. Decline, or any failure while
 * loading the license text, ends the whole process with System.exit(0).
 */
package com.sun.sdm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.util.LinkedList;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;

public class SDMLicenseBox extends JDialog {
	
	private boolean first_time = true;
	private JPanel mainPanel;
	private JPanel licensePanel;
	
	private JButton acceptButton;
	private JButton declineButton;
	
	private JScrollPane licenseBoxTextScrollPane;
	private JTextArea licenseBoxTextArea;
	
	private JLabel licenseLabel;
	private JLabel versionLabel;
	private JLabel licenseBoxLabel1;
	
	/**
	 * Creates a new instance of SDMLicenseBox.
	 */
	public SDMLicenseBox(Frame parent, boolean modal) {
		// Because the dialog is modal, show blocks the caller until the dialog is hidden or
		// disposed.
		super(parent, modal);
		
		// Must run before the next line, since versionLabel is still null until initComponents
		// creates it.
		initComponents();
		
		// Replaces the plain label text set in initComponents with the resource prefix followed by
		// a fixed version and release string.
		versionLabel.setText(SDMRes.getMsg("VERSION_LABEL_TEXT") + " " + "2.0" + ", " + "December 11, 2006");
		
		Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension maxDim = new Dimension(screenDim.width-100, screenDim.height-80);
		// Reads the size that pack gave the dialog; centring it on a 1280x1024 screen at 600x400
		// gives x=(1280-600)/2=340 and y=(1024-400)/2=312.
		Dimension dim = getSize();
		int x = (screenDim.width-dim.width)/2;
		int y = (screenDim.height-dim.height)/2;
		setLocation(x, y);
		initKeycapture();
	}
	
	private void initComponents() {
		
		// Color.decode parses the resource string as an integer, so a value that is not a number
		// throws NumberFormatException here.
		Font panelFont = new Font(SDMRes.getMsg("TEXT_LIC_NAME"), Font.PLAIN,SDMRes.getInt("TEXT_LIC_SIZE"));
		Color panelColor = java.awt.Color.decode(SDMRes.getMsg("TEXT_COLOR_LIC"));
		
		
		mainPanel = new SDMJPanel(new ImageIcon(getClass().getClassLoader().getResource(SDMRes.getMsg("BG_PANEL_LIC"))), true);
		licensePanel = new JPanel();
		
		// Three image pieces, each with a normal and an On variant, are loaded once and shared by
		// both buttons.
		ImageIcon buttonLeftIcon   = new ImageIcon(getClass().getClassLoader().getResource(SDMRes.getMsg("BUTTON_LEFT_IMG")));
		ImageIcon buttonLeftIconOn = new ImageIcon(getClass().getClassLoader().getResource(SDMRes.getMsg("BUTTON_LEFT_IMG_ON")));
		ImageIcon buttonCenterIcon   = new ImageIcon(getClass().getClassLoader().getResource(SDMRes.getMsg("BUTTON_CENTER_IMG")));
		ImageIcon buttonCenterIconOn = new ImageIcon(getClass().getClassLoader().getResource(SDMRes.getMsg("BUTTON_CENTER_IMG_ON")));
		ImageIcon buttonRightIcon   = new ImageIcon(getClass().getClassLoader().getResource(SDMRes.getMsg("BUTTON_RIGHT_IMG")));
		ImageIcon buttonRightIconOn = new ImageIcon(getClass().getClassLoader().getResource(SDMRes.getMsg("BUTTON_RIGHT_IMG_ON")));
		
		
		acceptButton = new SDMJButton(buttonLeftIcon, buttonLeftIconOn,
		buttonCenterIcon, buttonCenterIconOn,
		buttonRightIcon, buttonRightIconOn,
		SDMRes.getMsg("LICENSE_ACCEPT_BUTTON_TEXT"));
		declineButton = new SDMJButton(buttonLeftIcon, buttonLeftIconOn,
		buttonCenterIcon, buttonCenterIconOn,
		buttonRightIcon, buttonRightIconOn,
		SDMRes.getMsg("LICENSE_DECLINE_BUTTON_TEXT"));
		
		licenseBoxTextScrollPane = new JScrollPane();
		licenseBoxTextArea = new JTextArea();
		licenseLabel = new SDMJLabel(panelFont, panelColor);
		versionLabel = new SDMJLabel(panelFont, panelColor);
		licenseBoxLabel1 = new SDMJLabel(panelFont, panelColor);
		
		setTitle(SDMRes.getMsg("LICENSE_BOX_TITLE_TEXT"));
		// The adapter adds no behaviour, so the close button still falls back to JDialog's default
		// close operation, which hides the dialog.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				// Nothing happens on close
			}
		});
		
		mainPanel.setLayout(new GridBagLayout());
		
		acceptButton.setMnemonic('a');
		acceptButton.setText(SDMRes.getMsg("LICENSE_ACCEPT_BUTTON_TEXT"));
		acceptButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				acceptButtonActionPerformed(evt);
			}
		});
		
		declineButton.setMnemonic('d');
		declineButton.setText(SDMRes.getMsg("LICENSE_DECLINE_BUTTON_TEXT"));
		declineButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				declineButtonActionPerformed(evt);
			}
		});
		
		// Both buttons share row 18, in columns 4 and 5, just below the license panel, which
		// covers rows 3 through 17.
		GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
		gridBagConstraints17.gridx = 4;
		gridBagConstraints17.gridy = 18;
		gridBagConstraints17.insets = new Insets(5, 5, 5, 5);
		mainPanel.add(acceptButton, gridBagConstraints17);
		
		GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
		gridBagConstraints13.gridx = 5;
		gridBagConstraints13.gridy = 18;
		gridBagConstraints13.insets = new Insets(5, 5, 5, 5);
		mainPanel.add(declineButton, gridBagConstraints13);
		
		licensePanel.setLayout(new BoxLayout(licensePanel, BoxLayout.X_AXIS));
		
		licensePanel.setBorder(new EtchedBorder());
		// Line wrapping keeps the text within the viewport width, so a horizontal bar is never
		// needed.
		licenseBoxTextScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		licenseBoxTextScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		
		licenseBoxTextArea.setEditable(false);
		licenseBoxTextArea.setLineWrap(true);
		licenseBoxTextArea.setWrapStyleWord(true);
		
		try {
			ClassLoader loader = getClass().getClassLoader();
			BufferedInputStream stream = new BufferedInputStream(loader.getResourceAsStream(LICENSE_FILE_NAME));
			
			
			// The buffer is sized by available(), and one read fills it, so the text shown is
			// whatever that single read returns.
			byte[] buffer = new byte[stream.available()];
			stream.read(buffer);
			stream.close();
			// The bytes are decoded with the platform default charset.
			String licText = new String(buffer);
			licenseBoxTextArea.append(licText);
		} catch (Exception ex) {
			// Any exception while the text loads ends the process with status 0, the same status
			// as declining.
			System.exit(0);
        }
		
		// Moves the caret back to the start after append, so the scroll pane opens at the top of
		// the license.
		licenseBoxTextArea.setCaretPosition(0);
		// Fifteen rows and sixty columns set the text area's preferred size, which pack uses.
		licenseBoxTextArea.setRows(15);
		licenseBoxTextArea.setColumns(60);
		licensePanel.add(licenseBoxTextScrollPane);
		// setViewportView below takes the text area into the scroll pane, because a Swing
		// component has only one parent. After that, licensePanel holds only the scroll pane, so
		// that call must come after this add.
		licensePanel.add(licenseBoxTextArea);
		
		licenseBoxTextScrollPane.setViewportView(licenseBoxTextArea);
		
		// Weights of 1.0 give this panel all extra space when the dialog is resized.
		GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
		gridBagConstraints19.gridx = 0;
		gridBagConstraints19.gridy = 3;
		gridBagConstraints19.gridwidth = 8;
		gridBagConstraints19.gridheight = 15;
		gridBagConstraints19.fill = GridBagConstraints.BOTH;
		gridBagConstraints19.insets = new Insets(5, 5, 5, 5);
		gridBagConstraints19.weightx = 1.0;
		gridBagConstraints19.weighty = 1.0;
		mainPanel.add(licensePanel, gridBagConstraints19);
		
		// This text is fixed in the code and is not read from SDMRes like the other labels.
		licenseLabel.setText("Please read the following license agreement carefully.");
		GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
		gridBagConstraints16.gridx = 0;
		gridBagConstraints16.gridy = 2;
		gridBagConstraints16.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints16.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints16.insets = new Insets(5, 5, 5, 5);
		mainPanel.add(licenseLabel, gridBagConstraints16);
		
		// The constructor overwrites this text after initComponents returns.
		versionLabel.setText(SDMRes.getMsg("VERSION_LABEL_TEXT"));
		GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
		gridBagConstraints18.gridx = 0;
		gridBagConstraints18.gridy = 1;
		gridBagConstraints18.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints18.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints18.insets = new Insets(5, 5, 5, 5);
		gridBagConstraints18.anchor = GridBagConstraints.WEST;
		mainPanel.add(versionLabel, gridBagConstraints18);
		
		// Style 1 is Font.BOLD. This replaces the font passed to the SDMJLabel constructor.
		licenseBoxLabel1.setFont(new Font("Dialog", 1, 14));
		licenseBoxLabel1.setText(SDMRes.getMsg("SDM_TITLE_TEXT"));
		GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
		gridBagConstraints11.gridx = 0;
		gridBagConstraints11.gridy = 0;
		gridBagConstraints11.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints11.insets = new Insets(5, 5, 5, 5);
		mainPanel.add(licenseBoxLabel1, gridBagConstraints11);
		
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		
		// The constructor relies on pack running here, because it centres the dialog using the
		// size that pack sets.
		pack();
	}
	
	/**
	 * Splits on '\n' and drops the terminators, but adds '\n' back to a trailing piece that had
	 * none. For example, "a\nb" gives ["a", "b\n"], "a\n" gives ["a"], and "" gives an empty list.
	 */
	private LinkedList split(String t){
		LinkedList llist = new LinkedList();
		int k = t.indexOf('\n');
		try{
			while(k >= 0){
				llist.add(t.substring(0, k));
				t = t.substring(k+1);
				k = t.indexOf('\n');
			}
		}catch(Exception exx){}
		if(t != null && t.length() >0){
			llist.add(t+'\n');
		}
		
		return llist;
	}
	
	/**
	 * Hiding and disposing ends the modal show, so the caller goes on as after acceptance.
	 */
	private void acceptButtonActionPerformed(ActionEvent evt) {
		setVisible(false);
		dispose();
	}
	
	private void declineButtonActionPerformed(ActionEvent evt) {
		// Declining ends the JVM with status 0.
		System.exit(0);
	}
	
	private void initKeycapture() {
		
		// Escape and Enter share this one listener, so both act like the accept button.
		ActionListener cmdListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				dispose();
				
			}
		};
		
		// The true argument fires on key release, and WHEN_IN_FOCUSED_WINDOW fires whichever
		// component inside the dialog has focus.
		getRootPane().registerKeyboardAction(cmdListener,KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);
		getRootPane().registerKeyboardAction(cmdListener,KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }
	
	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[]) {
		
		// A new JFrame that is never shown becomes the owner, and the modal show blocks main until
		// the dialog closes.
		new SDMLicenseBox(new javax.swing.JFrame(), true).show();
	}
	
    /**
     * The Variable holding name of the file with license conditions
     */
    private static final String LICENSE_FILE_NAME = "com/sun/sdm/SDMlicense.txt";
}
