package com.sun.sdm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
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

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

/**
 * Class which defines generic functions relating to a simple prompt dialog.
 * This class presents the user with a simple prompt dialog complete with 
 * an optional text field, an optional caller panel and up to four user
 * selectable buttons, as well as providing the capability for the SDM to
 * change the look and feel of the prompt dialog to match the skin
 * definitions set forth in the SDMResources.
 */
public class SDMPromptDialog extends JDialog {
  /** Reference to parent dialog. */
  private Dialog dialog;
  /** Reference to parent frame. */
  private Frame frame;
  /** Main panel. */
  private JPanel mainPanel;
  /** Reference to caller's panel. */
  private JPanel extraPanel;
  /** Prompt label. */
  private JLabel promptLabel;
  /** Reference to caller's text field. */
  private JTextField textField;
  /** OK button (if shown). */
  private JButton okButton;
  /** Yes button (if shown). */
  private JButton yesButton;
  /** No button (if shown). */
  private JButton noButton;
  /** Cancel button (if shown). */
  private JButton cancelButton;
  /** Background image. */
  private ImageIcon background;
  /** Prompt dialog font. */
  private Font font;
  /** Prompt dialog font color. */
  private Color fontC;
  /** Original text field value. */
  private String textFieldValue;
  /** Prompt label text. */
  private String promptLabelText;
  /** OK button text. */
  private String buttonTextOK;
  /** Yes button text. */
  private String buttonTextYes;
  /** No button text. */
  private String buttonTextNo;
  /** Cancel button text. */
  private String buttonTextCancel;
  /** Value reflecting which button was pushed. */
  private volatile int buttonValue = -1;
  /** Value indicating whether or not the text field will have focus. */
  private boolean textFieldFocus = false;
  /** Value indicating which buttons should be shown. */
  private int showButtonMask;
  /** Dialog mask flag indicating show OK button. */
  public static final int SHOW_BUTTON_OK = 1;
  /** Dialog mask flag indicating show CANCEL button. */
  public static final int SHOW_BUTTON_CANCEL = 2;
  /** Dialog mask flag indicating show YES button. */
  public static final int SHOW_BUTTON_YES = 4;
  /** Dialog mask flag indicating show NO button. */
  public static final int SHOW_BUTTON_NO = 8;

  /**
   * Class constructor which takes a reference to the parent dialog.
   */
  public SDMPromptDialog(Dialog dialog, boolean modal, String title,
      String promptLabelText, int showButtonMask, JTextField textField,
      JPanel extraPanel) {
    // Swing needs an owner, so a null parent is swapped for a new JDialog here, which dispose
    // releases. The field below still keeps the null, so the dialog is then centered on the screen.
    super((dialog == null ? new JDialog() : dialog),
        (title == null ? SDMRes.getMsg("SDM_TITLE_TEXT") : title), modal);
    // This may be null. initComponents centers on it only when it is non-null.
    this.dialog = dialog;
    this.setResizable(false);
    this.promptLabelText = promptLabelText;
    this.showButtonMask = showButtonMask;
    this.textField = textField;
    this.extraPanel = extraPanel;
    // These are default labels from the resources. The setters can replace them, but only before
    // showPrompt builds the buttons.
    buttonTextOK = SDMRes.getMsg("OK_BUTTON_TEXT");
    buttonTextYes = SDMRes.getMsg("YES_BUTTON_TEXT");
    buttonTextNo = SDMRes.getMsg("NO_BUTTON_TEXT");
    buttonTextCancel = SDMRes.getMsg("CANCEL_BUTTON_TEXT");
  }

  /**
   * Class constructor which takes a reference to the parent frame.
   */
  public SDMPromptDialog(boolean modal, Frame frame, String title,
      String promptLabelText, int showButtonMask, JTextField textField,
      JPanel extraPanel) {
    super((frame == null ? new JFrame() : frame),
        (title == null ? SDMRes.getMsg("SDM_TITLE_TEXT") : title), modal);
    this.frame = frame;
    this.setResizable(false);
    this.promptLabelText = promptLabelText;
    this.showButtonMask = showButtonMask;
    this.textField = textField;
    this.extraPanel = extraPanel;
    buttonTextOK = SDMRes.getMsg("OK_BUTTON_TEXT");
    buttonTextYes = SDMRes.getMsg("YES_BUTTON_TEXT");
    buttonTextNo = SDMRes.getMsg("NO_BUTTON_TEXT");
    buttonTextCancel = SDMRes.getMsg("CANCEL_BUTTON_TEXT");
  }

  /**
   * Initialize GUI components.
   */
  private void initComponents() {
    // Holds the next free column in the button row. Buttons take columns in the order OK, Yes, No,
    // Cancel, leaving no gaps. For example, a mask of 6 (CANCEL | YES) puts Yes in column 0 and
    // Cancel in column 1.
    int i = 0;

    // Setup background image
    if (background == null) {
      // This runs from showPrompt, so setBackgroundImage only takes effect if it is called before
      // showPrompt.
      background = new ImageIcon(getClass().getClassLoader().getResource(
          SDMRes.getMsg("BG_PANEL_PROMPT_DIALOG")));
    }
    // The panel is built from whatever image is set at this point. Changing the background later
    // has no effect on a dialog already shown.
    mainPanel = new SDMJPanel(background, true);
    mainPanel.setBorder(new EmptyBorder(10, 15, 10, 15));

    // Setup main panel and buttons
    JPanel buttonPanel = new JPanel(new GridBagLayout());
    JPanel textFieldPanel = new JPanel(new GridBagLayout());
    JPanel extraPanelHolder = new JPanel(new GridBagLayout());
    JPanel promptPanel = new JPanel(new GridBagLayout());
    mainPanel.setLayout(new GridBagLayout());
    buttonPanel.setOpaque(false);
    textFieldPanel.setOpaque(false);
    extraPanelHolder.setOpaque(false);
    promptPanel.setOpaque(false);
    ImageIcon leftButtonImg = new ImageIcon(getClass().getClassLoader()
        .getResource(SDMRes.getMsg("BUTTON_LEFT_IMG")));
    ImageIcon leftButtonImgOnMo = new ImageIcon(getClass().getClassLoader()
        .getResource(SDMRes.getMsg("BUTTON_LEFT_IMG_ON")));
    ImageIcon centerButtonImg = new ImageIcon(getClass().getClassLoader()
        .getResource(SDMRes.getMsg("BUTTON_CENTER_IMG")));
    ImageIcon centerButtonImgOnMo = new ImageIcon(getClass().getClassLoader()
        .getResource(SDMRes.getMsg("BUTTON_CENTER_IMG_ON")));
    ImageIcon rightButtonImg = new ImageIcon(getClass().getClassLoader()
        .getResource(SDMRes.getMsg("BUTTON_RIGHT_IMG")));
    ImageIcon rightButtonImgOnMo = new ImageIcon(getClass().getClassLoader()
        .getResource(SDMRes.getMsg("BUTTON_RIGHT_IMG_ON")));

    // Setup font and font color
    if (font == null) {
      // Used only when setFont was not called. If the size resource is missing or not a number,
      // getInt returns Integer.MIN_VALUE and that value is passed on here.
      font = new Font(SDMRes.getMsg("TEXT_PROMPT_DIALOG_NAME"), Font.PLAIN,
          SDMRes.getInt("TEXT_PROMPT_DIALOG_SIZE"));
    }
    if (fontC == null) {
      fontC = Color.decode(SDMRes.getMsg("TEXT_COLOR_PROMPT_DIALOG"));
    }

    // Add a windows listener for window events.
    this.addWindowListener(new WindowAdapter() {
      // Closing the window counts as Cancel and returns 2, even when no Cancel button is shown.
      public void windowClosing(WindowEvent evt) {
        cancelButtonActionPerformed(null);
      }
    });

    // Prompt label
    promptLabel = new SDMJLabel(font, fontC);
    promptLabel.setText(promptLabelText);
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    // The prompt fills row 0. The text field takes row 1, the caller's panel row 2 and the buttons
    // row 3. Rows that are left out take no space in GridBagLayout.
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(0, 5, 0, 5);
    promptPanel.add(promptLabel, gridBagConstraints);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    mainPanel.add(promptPanel, gridBagConstraints);

    // Add text field panel information
    if (textField != null) {
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.insets = new Insets(0, 5, 0, 5);
      textFieldPanel.add(textField, gridBagConstraints);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.insets = new Insets(5, 5, 5, 5);
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      mainPanel.add(textFieldPanel, gridBagConstraints);
    }

    // Add panel passed in by caller
    if (extraPanel != null) {
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.insets = new Insets(0, 5, 0, 5);
      extraPanelHolder.add(extraPanel, gridBagConstraints);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.insets = new Insets(5, 5, 5, 5);
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 2;
      mainPanel.add(extraPanelHolder, gridBagConstraints);
    }

    // OK button
    if ((showButtonMask & SHOW_BUTTON_OK) != 0) {
      okButton = new SDMJButton(leftButtonImg, leftButtonImgOnMo,
          centerButtonImg, centerButtonImgOnMo, rightButtonImg,
          rightButtonImgOnMo, buttonTextOK);
      okButton.setMnemonic(SDMRes.getMnemonic("OK_BUTTON_HOT_KEY"));
      okButton.setText(buttonTextOK);
      okButton.setToolTipText(SDMRes.getMsg("OK_BUTTON_TEXT"));
      okButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          okButtonActionPerformed(evt);
        } // End of method actionPerformed.
      });
      gridBagConstraints = new GridBagConstraints();
      // Post-increment, so this button takes the current column and the next shown button takes
      // the one after it.
      gridBagConstraints.gridx = i++;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.insets = new Insets(0, 5, 0, 5);
      buttonPanel.add(okButton, gridBagConstraints);
    }

    // YES button
    if ((showButtonMask & SHOW_BUTTON_YES) != 0) {
      yesButton = new SDMJButton(leftButtonImg, leftButtonImgOnMo,
          centerButtonImg, centerButtonImgOnMo, rightButtonImg,
          rightButtonImgOnMo, buttonTextYes);
      yesButton.setMnemonic(SDMRes.getMnemonic("YES_BUTTON_HOT_KEY"));
      yesButton.setText(buttonTextYes);
      yesButton.setToolTipText(SDMRes.getMsg("YES_BUTTON_TEXT"));
      yesButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          yesButtonActionPerformed(evt);
        } // End of method actionPerformed.
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = i++;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.insets = new Insets(0, 5, 0, 5);
      buttonPanel.add(yesButton, gridBagConstraints);
    }

    // NO button
    if ((showButtonMask & SHOW_BUTTON_NO) != 0) {
      noButton = new SDMJButton(leftButtonImg, leftButtonImgOnMo,
          centerButtonImg, centerButtonImgOnMo, rightButtonImg,
          rightButtonImgOnMo, buttonTextNo);
      noButton.setMnemonic(SDMRes.getMnemonic("NO_BUTTON_HOT_KEY"));
      noButton.setText(buttonTextNo);
      noButton.setToolTipText(SDMRes.getMsg("NO_BUTTON_TEXT"));
      noButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          noButtonActionPerformed(evt);
        } // End of method actionPerformed.
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = i++;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.insets = new Insets(0, 5, 0, 5);
      buttonPanel.add(noButton, gridBagConstraints);
    }

    // CANCEL button
    if ((showButtonMask & SHOW_BUTTON_CANCEL) != 0) {
      cancelButton = new SDMJButton(leftButtonImg, leftButtonImgOnMo,
          centerButtonImg, centerButtonImgOnMo, rightButtonImg,
          rightButtonImgOnMo, buttonTextCancel);
      cancelButton.setMnemonic(SDMRes.getMnemonic("CANCEL_BUTTON_HOT_KEY"));
      cancelButton.setText(buttonTextCancel);
      cancelButton.setToolTipText(SDMRes.getMsg("CANCEL_BUTTON_TEXT"));
      cancelButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          cancelButtonActionPerformed(evt);
        } // End of method actionPerformed.
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = i++;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.insets = new Insets(0, 5, 0, 5);
      buttonPanel.add(cancelButton, gridBagConstraints);
    }

    // Button panel information
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    mainPanel.add(buttonPanel, gridBagConstraints);

    // Main panel information
    getContentPane().add(mainPanel, BorderLayout.CENTER);
    // pack must run before getSize, or the size used for centering below would be zero.
    pack();

    // Center dialog
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension size = getSize();
    if (frame != null) {
      // Centers the dialog over the parent. For example, a frame at x=100 and 800 wide with a
      // 300-wide dialog gives x = 100 + (800 - 300) / 2 = 350.
      setLocation(frame.getX() + (frame.getWidth() - size.width) / 2,
          frame.getY() + (frame.getHeight() - size.height) / 2);
    } else if (dialog != null) {
      setLocation(dialog.getX() + (dialog.getWidth() - size.width) / 2,
          dialog.getY() + (dialog.getHeight() - size.height) / 2);
    } else {
      // With no parent, the dialog is centered on the whole screen.
      setLocation((d.width - size.width) / 2, (d.height - size.height) / 2);
    }

    // Setup key capture to handle ESC and ENTER keys.
    initKeycapture();

    // Closing is handled by the window listener above.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
  }

  /********************************************************/
  /****************** PUBLIC METHODS **********************/
  /********************************************************/

  /**
   * Method which adds a listener to the OK button.
   */
  public void addOkButtonActionListener(ActionListener oal) {
    // okButton is created only by initComponents, which runs inside showPrompt, and only when
    // SHOW_BUTTON_OK is in the mask. Before that the field is null.
    okButton.addActionListener(oal);
  }

  /**
   * Method which removes a button listener.
   */
  public void removeOkButtonActionListener(ActionListener oal) {
    // The same precondition as addOkButtonActionListener applies: the OK button must already
    // exist.
    okButton.removeActionListener(oal);
  }

  /**
   * Method which shows a simple prompt dialog complete with an optional
   * text field and up to four buttons.
   */
  public int showPrompt() {
    // Initialize components.
    initComponents();

    // Focus is requested before setVisible. The field must belong to this dialog, which
    // initComponents has just arranged.
    if (textField != null) {
      if (textFieldFocus) textField.requestFocus();
    }

    // Set our return value to some unusual number.
    buttonValue = -99;

    // Show or hide window.
    setVisible(true);

    // Wait for return value change.
    while ((buttonValue == -99) && this.isModal() == true)
      ;

    // Return button value.
    return buttonValue;
  }

  /**
   * Method which returns the Text Field value if it's shown.
   */
  public String getTextFieldValue() {
    // Returns null when the dialog was built without a text field.
    if (textField != null) {
      return textField.getText();
    }

    return null;
  }

  /**
   * Method which sets return value to "0" when 'OK' button is hit.
   */
  private void okButtonActionPerformed(ActionEvent e) {
    // Set retVal, then hide the dialog box.
    // OK and Yes both give 0, so a caller cannot tell them apart by the return value.
    buttonValue = 0;
    setVisible(false);
    dispose();
  }

  /**
   * Method which sets return value to "0" when 'YES' button is hit.
   */
  private void yesButtonActionPerformed(ActionEvent e) {
    // Set retVal, then hide the dialog box.
    // The same result as OK, and also what ENTER gives when Yes is shown.
    buttonValue = 0;
    setVisible(false);
    dispose();
  }

  /**
   * Method which sets return value to "1" when the 'NO' button is hit.
   */
  private void noButtonActionPerformed(ActionEvent e) {
    // Set retVal, then hide the dialog box.
    // No gives 1. ESC also gives 1 when the No button is shown.
    buttonValue = 1;
    setVisible(false);
    dispose();
  }

  /**
   * Method which sets return value to "2" when the 'CANCEL' button is hit.
   */
  final void cancelButtonActionPerformed(ActionEvent e) {
    // Set retVal, then hide the dialog box.
    // Cancel gives 2. The window-closing listener and ESC without a No button also arrive here, so
    // 2 can be returned when no Cancel button is shown.
    buttonValue = 2;
    setVisible(false);
    dispose();
  }

  /**
   * Disposes the prompt, and with it the hidden owner made for a prompt without a parent.
   */
  public void dispose() {
    // Only the first dispose releases the owner, whose own dispose disposes this prompt again.
    boolean shown = isDisplayable();
    super.dispose();
    if (shown && dialog == null && frame == null) getOwner().dispose();
  }

  /********************************************************/
  /********************* ACCESSORS ************************/
  /********************************************************/

  /**
   * Method which sets the button text value.
   */
  public void setButtonTextOK(String buttonTextOK) {
    this.buttonTextOK = buttonTextOK;
  }

  /**
   * Method which sets the button text value.
   */
  public void setButtonTextYes(String buttonTextYes) {
    this.buttonTextYes = buttonTextYes;
  }

  /**
   * Method which sets the background image who's default value is
   * defined in the SDMResources for the entire product.
   */
  public void setBackgroundImage(ImageIcon background) {
    this.background = background;
  }

  /**
   * Method which sets the font who's default value is defined in
   * SDMResources for the entire product.
   */
  public void setFont(Font font) {
    this.font = font;
  }

  /**
   * Method which sets the font color who's default value is defined in
   * SDMResources for the entire product.
   */
  public void setFontColor(Color fontC) {
    this.fontC = fontC;
  }

  /**
   * Method which sets the button text value.
   */
  public void setButtonTextNo(String buttonTextNo) {
    this.buttonTextNo = buttonTextNo;
  }

  /**
   * Method which sets the button text value.
   */
  public void setButtonTextCancel(String buttonTextCancel) {
    this.buttonTextCancel = buttonTextCancel;
  }

  /**
   * Method which permits users to set if the text field will have
   * focus when the dialog is shown.
   */
  public void setTextFieldFocus(boolean textFieldFocus) {
    this.textFieldFocus = textFieldFocus;
  }

  /********************************************************/
  /********************* PRIVATE METHODS ******************/
  /********************************************************/

  /**
   * Method to capture key events and set the resulting value for the return.
   */
  private void initKeycapture() {
    // Define action listener for ESC key.
    ActionListener escapeListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // ESC means No when No is shown and Cancel otherwise, whether or not a Cancel button is
        // shown.
        if ((showButtonMask & SHOW_BUTTON_NO) != 0) {
          noButtonActionPerformed(evt);
        } else {
          cancelButtonActionPerformed(evt);
        }
      }
    };

    // Define action listener for ENTER key.
    ActionListener enterListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // ENTER means Yes when Yes is shown and OK otherwise, whether or not an OK button is
        // shown.
        if ((showButtonMask & SHOW_BUTTON_YES) != 0) {
          yesButtonActionPerformed(evt);
        } else {
          okButtonActionPerformed(evt);
        }
      }
    };

    // Register both ESC and ENTER keys.
    getRootPane().registerKeyboardAction(escapeListener,
        KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true),
        JComponent.WHEN_IN_FOCUSED_WINDOW);
    // The stroke is registered for key release, so the action fires when the key comes up.
    // WHEN_IN_FOCUSED_WINDOW lets it fire whichever component has focus.
    getRootPane().registerKeyboardAction(enterListener,
        KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true),
        JComponent.WHEN_IN_FOCUSED_WINDOW);
  }
}
