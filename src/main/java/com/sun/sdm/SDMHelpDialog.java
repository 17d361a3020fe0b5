/*
 * Shows HTML help pages in a browsable dialog with Home, Back, Next and Close buttons. The
 * constructor builds the widgets through initComponents, loads the start page, sizes the window
 * and then sets the button states with checkStacks. The start page is the saved runtime URL, or
 * the online home URL when that is empty. Navigation keeps two stacks of URLs: following a link or
 * going Home pushes currentUrl onto backLinks and clears forvardLinks, while Back and Next move
 * URLs between the two stacks. Window size and position live in static fields, so a later dialog
 * reopens where the last one closed, and the Close button also stores currentUrl as the next start
 * page.
 */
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
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Stack;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

//
// Dialog that browses the online help pages.
//
public class SDMHelpDialog extends JDialog {

    /**
     * Static so it outlives each dialog: closeDialog sets it and the next constructor reads it,
     * and the saved geometry is used only when both this and myPoint are non-null.
     */
    static Dimension myDimension = null;    // last size of this window
    static Point myPoint = null;        // last location of this window
    /**
     * Tiled background panel with a GridBagLayout holding the help area above and the four buttons
     * in grid row 18.
     */
    private JPanel mainPanel;               // Membed the entire window
    private JPanel helpPanel;               // Membed the html help panel and Scrollpane
    private JScrollPane helpScrollPane;         // Provide a scroll capability for the help panel
    private JEditorPane helpEditorPanel;        // Editor used for the HTML help file
    private JButton backButton;             // Go to the last Last visit help topic
    private JButton nextButton;             // Go to the next visit help topic
    private JButton homeButton;             // Go to the Home page topic
    private JButton cancelButton;           // Close the help window

    private SDMConfigurationProperties cp;      // Handle all the configuration properties
    private SDMOnlineProperties olprops;        // Provides the online help home URL
    private SDMRuntimeProperties rtprops;       // Local copy of the runtime properties

    private String homeUrl;             // private home Url address of the help file
    private String currentUrl;              // Input string. Current url.
    /**
     * Pages left by Back and taken again by Next; replaced by an empty stack whenever a link or
     * Home chooses a new page.
     */
    private Stack forvardLinks;             // Use for keeping track of visit hyber links
    /**
     * Pages to return to; every navigation except Back pushes the page being left.
     */
    private Stack backLinks;                // Use for keeping track of visit hyber links
    /**
     * Taken from the packed size in initComponents and enforced by the resize listener.
     */
    Dimension minSize;                  // The window may not be resized below this size

    //
    // Constructor. Build the interface for the window
    //
    public SDMHelpDialog(SDMConfigurationProperties config,
			 SDMRuntimeProperties runtime,
			 Frame parent,
			 boolean modal) throws SDMException {
        super(parent, modal);
        cp = config;
        olprops = new SDMOnlineProperties();
	rtprops = runtime;
	
	// Created before any page loads, since the hyperlink handler and checkStacks read them.
	forvardLinks = new Stack();
	backLinks = new Stack();

        // Build the Help Window
        initComponents();


	// JEditorPane.setPage may throw IOException
	try {
	    homeUrl = olprops.getOnlineHelpURL();
	    currentUrl = rtprops.getHelpStartUrl();
	    // An empty saved start URL means there is no earlier visit, so the online home page is
	    // shown.
	    if (currentUrl.length() == 0) currentUrl = homeUrl;

	    helpEditorPanel.setEditable(false);
	    // setPage loads the page now; if this or anything above throws, the constructor fails with
	    // an SDMException and no dialog is returned.
	    helpEditorPanel.setPage(currentUrl);
	    helpScrollPane.repaint();
	    helpEditorPanel.repaint();
	} catch (Exception e) {
            no_connect = true;
	    throw (new SDMException("HELP_FAILED_CONNECTING", currentUrl.toString()));
	}
	
        // Set the size and the location of the "help" window
        if (myDimension != null && myPoint != null) {
            setLocation(myPoint);
            setSize(myDimension);
        } else {
            Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
            // On a 1280x1024 screen this gives 1180x944 placed at (50, 40), splitting the 100 px
            // width margin and the 80 px height margin evenly on both sides.
            Dimension dim = new Dimension((int)(screenDim.width - 100),
                (int)(screenDim.height - 80));
            int heightToPad = (screenDim.height - dim.height) / 2;
            setLocation((int)(screenDim.width - dim.width) / 2, heightToPad);
            setSize(dim);
        }

	
	// Both stacks are still empty here, so Back and Next start disabled.
	checkStacks();
        initKeycapture();
    }
    
    //
    // This method is called from within the constructor to
    // initialize the form.
    // 
    private void initComponents() {
	
        // Background image, button images and labels all come from SDMRes keys, with images loaded
        // as class-path resources; the true flag makes the panel tile its image.
        mainPanel = new SDMJPanel(new ImageIcon(this.getClass().getClassLoader().getResource(SDMRes.getMsg("BG_PANEL_HELP"))), true);
        helpPanel = new JPanel();
        helpScrollPane = new JScrollPane();
        helpEditorPanel = new JEditorPane();

	// The same six left, centre and right images, plain and highlighted, are shared by all four
	// buttons.
	ImageIcon lImg=new ImageIcon(getClass().getClassLoader().getResource(SDMRes.getMsg("BUTTON_LEFT_IMG")));
	ImageIcon lImgOn=new ImageIcon(getClass().getClassLoader().getResource(SDMRes.getMsg("BUTTON_LEFT_IMG_ON")));

	ImageIcon cImg=new ImageIcon(getClass().getClassLoader().getResource(SDMRes.getMsg("BUTTON_CENTER_IMG")));
	ImageIcon cImgOn=new ImageIcon(getClass().getClassLoader().getResource(SDMRes.getMsg("BUTTON_CENTER_IMG_ON")));

	ImageIcon rImg=new ImageIcon(getClass().getClassLoader().getResource(SDMRes.getMsg("BUTTON_RIGHT_IMG")));
	ImageIcon rImgOn=new ImageIcon(getClass().getClassLoader().getResource(SDMRes.getMsg("BUTTON_RIGHT_IMG_ON")));

	backButton = new SDMJButton(lImg, 
			            lImgOn,
			            cImg, 
			            cImgOn, 
			            rImg, 
			            rImgOn, 
			            SDMRes.getMsg("BACK_BUTTON_TEXT"));
			    
	nextButton = new SDMJButton(lImg, 
			            lImgOn,
			            cImg, 
			            cImgOn, 
			            rImg, 
			            rImgOn, 
			            SDMRes.getMsg("NEXT_BUTTON_TEXT"));
			    
	homeButton = new SDMJButton(lImg, 
			            lImgOn,
			            cImg, 
			            cImgOn, 
			            rImg, 
			            rImgOn, 
			            SDMRes.getMsg("HOME_BUTTON_TEXT"));
			    
	cancelButton = new SDMJButton(lImg, 
			              lImgOn,
			              cImg, 
			              cImgOn, 
			              rImg, 
			              rImgOn, 
			              SDMRes.getMsg("CLOSE_BUTTON_TEXT"));
			    
        setTitle(SDMRes.getMsg("HELP_DIALOG_TITLE_TEXT"));

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog();
            }
        });

        mainPanel.setLayout(new GridBagLayout());

        homeButton.setMnemonic(SDMRes.getMnemonic("HOME_BUTTON_HOT_KEY"));
        homeButton.setText(SDMRes.getMsg("HOME_BUTTON_TEXT"));
        homeButton.setToolTipText(SDMRes.getMsg("HOME_BUTTON_TEXT"));
        homeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                homeButtonActionPerformed(evt);
            }
        });

        // All four buttons go in grid row 18, columns 0 to 3, below the help area that spans 18
        // rows and 8 columns.
        GridBagConstraints gridBagConstraint = new GridBagConstraints();
        gridBagConstraint.gridx = 0;
        gridBagConstraint.gridy = 18;
        gridBagConstraint.insets = new Insets(5, 5, 5, 5);
        mainPanel.add(homeButton, gridBagConstraint);

        backButton.setMnemonic(SDMRes.getMnemonic("BACK_BUTTON_HOT_KEY"));

        backButton.setText(SDMRes.getMsg("BACK_BUTTON_TEXT"));
        backButton.setToolTipText(SDMRes.getMsg("BACK_BUTTON_TEXT"));
        backButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                backButtonActionPerformed(evt);
            }
        });

        gridBagConstraint = new GridBagConstraints();
        gridBagConstraint.gridx = 1;
        gridBagConstraint.gridy = 18;
        gridBagConstraint.insets = new Insets(5, 5, 5, 5);
        mainPanel.add(backButton, gridBagConstraint);

        nextButton.setMnemonic(SDMRes.getMnemonic("NEXT_BUTTON_HOT_KEY"));
        nextButton.setText(SDMRes.getMsg("NEXT_BUTTON_TEXT"));
        nextButton.setToolTipText(SDMRes.getMsg("NEXT_BUTTON_TEXT"));
        nextButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                nextButtonActionPerformed(evt);
            }
        });

        gridBagConstraint = new GridBagConstraints();
        gridBagConstraint.gridx = 2;
        gridBagConstraint.gridy = 18;
        gridBagConstraint.insets = new Insets(5, 5, 5, 5);
        mainPanel.add(nextButton, gridBagConstraint);

        cancelButton.setMnemonic(SDMRes.getMnemonic("CLOSE_BUTTON_HOT_KEY"));
        cancelButton.setText(SDMRes.getMsg("CLOSE_BUTTON_TEXT"));
        cancelButton.setToolTipText(SDMRes.getMsg("CLOSE_BUTTON_TEXT"));

        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        gridBagConstraint = new GridBagConstraints();
        gridBagConstraint.gridx = 3;
        gridBagConstraint.gridy = 18;
        gridBagConstraint.insets = new Insets(5, 5, 5, 5);
        mainPanel.add(cancelButton, gridBagConstraint);

        helpPanel.setLayout(new BoxLayout(helpPanel, BoxLayout.X_AXIS));
        helpPanel.setBorder(new EtchedBorder());
        // Only vertical scrolling is offered, and the vertical bar stays visible even for short
        // pages.
        helpScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        helpScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        mainPanel.setPreferredSize(new Dimension(580, 400));
        helpEditorPanel.setEditable(false);
        // Both hover and click events on links reach helpEditorPanelHyperlinkUpdate, which changes
        // page only on clicks.
        helpEditorPanel.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent evt) {
                helpEditorPanelHyperlinkUpdate(evt);
            }
        });

        helpPanel.add(helpScrollPane);
        helpPanel.add(helpEditorPanel);
        // setViewportView moves the editor into the scroll pane's viewport, since a Swing
        // component has only one parent, so the scroll pane is what shows the page.
        helpScrollPane.setViewportView(helpEditorPanel);
        
        gridBagConstraint = new GridBagConstraints();
        // Weights of 1.0 with BOTH fill give all spare space to the help area, so the buttons keep
        // their size when the window grows.
        gridBagConstraint.gridwidth = 8;
        gridBagConstraint.gridheight = 18;
        gridBagConstraint.fill = GridBagConstraints.BOTH;
        gridBagConstraint.insets = new Insets(5, 5, 5, 5);
        gridBagConstraint.weightx = 1.0;
        gridBagConstraint.weighty = 1.0;
        
        mainPanel.add(helpPanel, gridBagConstraint);
        getContentPane().add(mainPanel, BorderLayout.CENTER);

        pack();
        // Keep the window from being resized below its packed size
        minSize = getSize();
        // Each axis is checked on its own: with a minimum of 600x450, dragging to 500x600 snaps
        // back to 600x600.
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                boolean sizeChanged = false;
                Dimension currDimension = getSize();
                if (currDimension.width < minSize.width) {
                    currDimension.width = minSize.width;
                    sizeChanged = true;
                }
                if (currDimension.height < minSize.height) {
                    currDimension.height = minSize.height;
                    sizeChanged = true;
                }
                if (sizeChanged) setSize(currDimension);
            }
        });
    }
    

    /**
     * Does nothing when already home; otherwise goNext(homeUrl) records the current page for Back
     * and drops the Next history.
     */
    private void homeButtonActionPerformed(ActionEvent evt) {
	if (java.util.Objects.equals(currentUrl, homeUrl)) return;
	try {
	    goNext(homeUrl);
	} catch (Exception e) {
	}
	helpScrollPane.repaint();
    }
    
    /**
     * Stores the page shown as the next start URL; a failed save is ignored so the dialog still
     * closes.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {
	// Save the last visit topic
	try {
	    rtprops.setHelpStartUrl(currentUrl);
	} catch (SDMException e) {
	    // ignored
	}
	closeDialog();
    }
    
    /**
     * goBack pops without checking, so this relies on checkStacks keeping Back disabled while
     * backLinks is empty.
     */
    private void backButtonActionPerformed(ActionEvent evt) {
	goBack();
	helpScrollPane.repaint();
    }

    /**
     * Likewise relies on Next being disabled while forvardLinks is empty.
     */
    private void nextButtonActionPerformed(ActionEvent evt) {
	goNext();
	helpScrollPane.repaint();
    }

    /**
     * checkStacks and the repaint run for every event, including hovers that change nothing.
     */
    private void helpEditorPanelHyperlinkUpdate(HyperlinkEvent evt) {
	
	HyperlinkEvent.EventType type = evt.getEventType();

	String url = evt.getURL().toString();

	// Clicking a link to the page already shown leaves history untouched.
	if (url.equals(currentUrl)) return; // Ignore if URL hasn't changed.

	if (type == HyperlinkEvent.EventType.ACTIVATED) {
	    try {
		// A newly followed link that loads clears the forward stack
		// and remembers the current page on the backLinks stack.
		helpEditorPanel.setPage(url);
		forvardLinks = new Stack();
		backLinks.push(currentUrl);
	    } catch(java.io.IOException iox) {

		// Fall back to the current page.
		try {
		    // setPage threw before the stacks were touched, so reloading currentUrl leaves history
		    // as it was.
		    url = currentUrl;
		    helpEditorPanel.setPage(url);
		} catch(java.io.IOException iyx) {
		    // Ignore since revert failed.
		}
	    }
	    // Either the new URL or, after a failed load, the unchanged current one.
	    currentUrl = url;
	}
	checkStacks();
	helpScrollPane.repaint();
    }
    

    /**
     * Each button is enabled exactly when its stack holds an entry, which is what keeps the button
     * handlers from popping an empty stack.
     */
    private void checkStacks() {
	if ( forvardLinks.empty()) {
	    nextButton.setEnabled(false);
	} else {
	    nextButton.setEnabled(true);
	}
	
	if ( backLinks.empty()) {
	    backButton.setEnabled(false);
	} else {
	    backButton.setEnabled(true);
	}
	
    }
    
    

    //-----------------------------------------

    private void goNext() {
	// Steps forward: pops the next URL, pushes the page being left onto backLinks and loads it; if
	// loading fails the home page is shown while the stacks keep that push and pop.
	try {
	    String	url;

	    url = (String) forvardLinks.pop();
	    backLinks.push(currentUrl);
	    currentUrl = url;
	    helpEditorPanel.setPage(url);
	} catch (java.io.IOException iox) {
	    

	    // Fall back to the home page.
	    try {
		helpEditorPanel.setPage(homeUrl);
		currentUrl = homeUrl;
	    } catch(java.io.IOException iyx) {
		// Ignore since revert failed.
	    }

	}
	checkStacks();
    }
    
    private void goNext(String url) {
	// Starts a new branch of history: at B with back [A] and forward [C], going Home leaves back
	// [A, B], forward empty and home as current.
	forvardLinks = new Stack();
	backLinks.push(currentUrl);
	currentUrl = url;
	try {
	    helpEditorPanel.setPage(url);
	} catch (java.io.IOException iox) {
	    // Fall back to the home page.
	    try {
		// The stacks already record url, so on failure only the shown page and currentUrl change
		// to home.
		helpEditorPanel.setPage(homeUrl);
		currentUrl = homeUrl;
	    } catch(java.io.IOException iyx) {
		// Ignore since revert failed.
	    }

	}
	checkStacks();
    }
    
    private void goBack() {
	try {
	    // Mirror of goNext(): at C with back [A, B], this leaves back [A], forward [C] and B as
	    // current.
	    String url = (String) backLinks.pop();
	    forvardLinks.push(currentUrl);
	    currentUrl = url;
	    helpEditorPanel.setPage(url);
	} catch (java.io.IOException iox) {

	    // Fall back to the home page.
	    try {
		helpEditorPanel.setPage(homeUrl);
		currentUrl = homeUrl;
	    } catch(java.io.IOException iyx) {
		// Ignore since revert failed.
	    }

	}
	checkStacks();
    }
    

    //-----------------------------------------

    /**
     * Closes the dialog
     */
    final void closeDialog() {
        // Save the current view size
        myPoint = getLocation();
        // Kept in the static fields, so they apply to the next dialog the constructor builds after
        // this one is disposed.
        myDimension = this.getSize();
        setVisible(false);
        dispose();
    }
    
    //
    // Register the ESC key to close the dialog and the ENTER key
    // to click the focused button
    //
    private void initKeycapture() {
        ActionListener actionListener = new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
            // ESC, like the window's close box, calls closeDialog directly and so does not store
            // the current page as the next start URL.
            closeDialog();
        }

        };
        // Register the listener on the window.
        getRootPane().
                        registerKeyboardAction(actionListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,
                0, false), JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Register the listener on the buttons
        actionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // ENTER clicks whichever button has focus; with focus anywhere else the key does
                // nothing.
                Component comp = getFocusOwner();
                if (comp != null && comp instanceof JButton) {
                    JButton theButton = (JButton)comp;
                    theButton.doClick();
                }
            }
        };
        // Bound to the key release rather than the press.
        getRootPane().
                        registerKeyboardAction(actionListener, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,
                0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }
    
    /**
     * Shows this dialog as a stand alone Java application.
     * @param args the command line arguments
     */
    public static void main(String args[]) {

	// Runs the dialog against a new frame; a configuration or page-load failure is shown through
	// showError and ends main.
	SDMConfigurationProperties config;

	try {
	    config =  new SDMConfigurationProperties();
	} catch (SDMException e) {
	    e.showError();
	    return;
	}

	SDMRuntimeProperties rtprops = new SDMRuntimeProperties();


	SDMHelpDialog dialog;
	try {
	    dialog = new SDMHelpDialog(config, rtprops, new javax.swing.JFrame(), 
				       true);
	    // The dialog is modal, so show blocks until it is closed.
	    dialog.show();
	} catch (SDMException e) {
	    e.showError();
	    return;
	}

    }
    

  /**
   * Set when the constructor's page load fails, just before it throws.
   */
  public boolean no_connect = false;

}
