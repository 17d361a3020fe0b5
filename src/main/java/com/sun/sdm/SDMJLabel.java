/*
 * Supplies labels that take their font and text colour at construction, with or without initial
 * text.
 */
package com.sun.sdm;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;

public class SDMJLabel extends JLabel {

  public SDMJLabel(Font f,Color c){
    super();
    setFont(f);
    setForeground(c);
  }

  public SDMJLabel(String text, Font f, Color c){
    super(text);
    setFont(f);
    setForeground(c);
  }

}
