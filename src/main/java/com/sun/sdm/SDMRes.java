package com.sun.sdm;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Class which provides support for obtaining strings defined in the
 * SDM resources file. The SDMResources file contain ordered pairs which 
 * contain a message key and an associate string or character value.
 */
public class SDMRes {
  /**    SDM product information. */
  public static final String SDM_NAME = "Sun Download Manager";
  public static final String SDM_VERSION = "2.0";
  public static final String SDM_DATE = "December 11, 2006";

  /****************************** PRIVATE DATA MEMBERS ***************************/
  /** Message Bundle path. */
  private static final String MESSAGE_BUNDLE = "com.sun.sdm.SDMResources";

  /** Default return message. */
  private static final String DEFAULT_MESSAGE = "??????????";

  /** Default return character. */
  private static final char DEFAULT_CHARACTER = '?';

  /********************************** PUBLIC METHODS ******************************/
  /**
   * Static method named like the class; it does nothing.
   */
  public static void SDMRes() {};

  /**
   * Method which gets a message and converts the string to an integer value.
   */
  public static int getInt(String key) {
    // A missing key yields the placeholder text, which fails to parse. Callers therefore get
    // Integer.MIN_VALUE for both a missing key and a bad number.
    int integer = 0;
    try {
      integer = Integer.parseInt(getMsg(key));
    } catch (Exception e) {
      integer = Integer.MIN_VALUE;
    }
    return integer;
  }

  /**
   * Method which gets a string related to the indicated resource key.
   */
  public static String getString(String key) {
    return getMsg(key);
  }

  /**
   * Method which gets a string from the resource bundle. Note: If the
   * introductory message key is not found or if any other problem is
   * encountered, a default string is returned.
   */
  public static String getMsg(String key) {
    String msg = DEFAULT_MESSAGE;
    try {
      // The bundle is looked up on every call. ResourceBundle keeps its own cache.
      ResourceBundle rb = ResourceBundle.getBundle(MESSAGE_BUNDLE);
      msg = rb.getString(key);
    } catch (Exception e) {
      // A missing key never throws or yields null. Callers get the placeholder text, and the stack
      // trace is printed.
      msg = DEFAULT_MESSAGE;
      SDMUtility.printStackTrace(e);
    }
    return msg;
  }

  /**
   * Method which gets a formatted string from the resource bundle. Note: If 
   * the introductory message key is not found or if any other problem is 
   * encountered, a default string is returned.
   */
  public static String getMsg(String key, String par1) {
    String msg = DEFAULT_MESSAGE;
    try {
      ResourceBundle rb = ResourceBundle.getBundle(MESSAGE_BUNDLE);
      msg = rb.getString(key);
    } catch (Exception e) {
      msg = DEFAULT_MESSAGE;
      SDMUtility.printStackTrace(e);
    }
    try {
      // The placeholder is passed through formatting as well. If the pattern is malformed, the
      // unformatted text is kept. MessageFormat treats a single quote as an escape, so literal
      // quotes in formatted resources must be doubled.
      msg = MessageFormat.format(msg, par1);
    } catch (Exception e) { /* Ignore all errors */ }
    return msg;
  }

  /**
   * Method which gets a formatted string from the resource bundle. Note: If
   * the introductory message key is not found or if any other problem is
   * encountered, a default string is returned.
   */
  public static String getMsg(String key, String par1, String par2) {
    String msg = DEFAULT_MESSAGE;
    try {
      ResourceBundle rb = ResourceBundle.getBundle(MESSAGE_BUNDLE);
      msg = rb.getString(key);
    } catch (Exception e) {
      msg = DEFAULT_MESSAGE;
      SDMUtility.printStackTrace(e);
    }
    try {
      msg = MessageFormat.format(msg, par1, par2);
    } catch (Exception e) { /* Ignore all errors */ }
    return msg;
  }

  /**
   * Method which gets a formatted string from the resource file where the key
   * is the message key, and pars are the keywords whose index {0} <= i <= {2}
   * are replaced by the values of the String parameters par1 <= i <= par3.
   */
  public static String getMsg(String key,String par1,String par2,String par3) {
    // local variables
    String msg = DEFAULT_MESSAGE;
    try {
      ResourceBundle rb = ResourceBundle.getBundle(MESSAGE_BUNDLE);
      msg = rb.getString(key);
    } catch (Exception e) { 
      msg = DEFAULT_MESSAGE;
      SDMUtility.printStackTrace(e);
    }
    try {
      // Arguments fill {0}, {1} and {2} in order. Any argument left unused by the pattern is
      // ignored.
      msg = MessageFormat.format(msg, par1, par2, par3);
    } catch (Exception e) { /* Ignore all errors */ }
    return msg;
  }

  /**
   * Method which gets a mnemonic string from the resource bundle. Note: If 
   * the introductory message key is not found or if any other problem is 
   * encountered, a default character is returned.
   */
  public static char getMnemonic(String key) {
    char mnemonic;
    try {
      // Only the first character counts. An empty value throws here and yields '?'. A missing key
      // gives the placeholder, whose first character is also '?'.
      mnemonic = getMsg(key).charAt(0);
    } catch (Exception e) {
      mnemonic = DEFAULT_CHARACTER;
      SDMUtility.printStackTrace(e);
    }
    return mnemonic;
  }
}
