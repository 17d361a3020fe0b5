/*
 * Draws a button from three-part images: a left cap, a centre strip stretched to fill the width,
 * and a right cap. While the button is enabled and hovered or focused, it switches to the
 * highlighted image set. The constructor stores the images and adds a JLabel with the button text,
 * and paintComponent copies the current text and an enabled or disabled colour into that label
 * before drawing. Focus and mouse enter or exit handlers set the two state flags and repaint at
 * once, using the size cached by the last paint.
 */
package com.sun.sdm;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;

public class SDMJButton extends JButton {
    
    private ImageIcon lImg;
    private ImageIcon lImgOn;
    private ImageIcon cImg;
    private ImageIcon cImgOn;
    private ImageIcon rImg;
    private ImageIcon rImgOn;
    
    private boolean mouseOverOn = false;
    private boolean isInFocus = false;
    
    private int cImgW;
    private int cImgH;
    
    private int panelWidth;
    private int panelHeight;
    
    /**
     * Both colours are decoded from SDMRes strings once, when the class loads, and shared by every
     * button.
     */
    private static Color textColor = Color.decode(SDMRes.getMsg("TEXT_COLOR_BUTTON"));
    private static Color textColorOff = Color.decode(SDMRes.getMsg("TEXT_COLOR_BUTTON_OFF"));
    
    
    private JLabel label;
    
    public SDMJButton(ImageIcon lIcon, 
		      ImageIcon lIconOn,
		      ImageIcon cIcon,
		      ImageIcon cIconOn,
		      ImageIcon rIcon, 
		      ImageIcon rIconOn,
		      String name){
	
	setBackground(lIcon, lIconOn, cIcon, cIconOn, rIcon, rIconOn);
	JLabel cLabel = new JLabel(name);
	cLabel.setFont(new Font(SDMRes.getMsg("TEXT_BUTTON_NAME"),
				SDMRes.getInt("TEXT_BUTTON_STYLE"), 
				SDMRes.getInt("TEXT_BUTTON_SIZE")));
	setText(name);
	add(cLabel);
	label=cLabel;

	setBorderPainted(false);
	setOpaque(false);
    }
	
    
    
    public void setBackground(ImageIcon lIcon, 
			      ImageIcon lIconOn,
			      ImageIcon cIcon,
			      ImageIcon cIconOn,
			      ImageIcon rIcon, 
			      ImageIcon rIconOn){
	
	this.lImg=lIcon;
	this.lImgOn=lIconOn;
	this.cImg=cIcon;
	this.cImgOn=cIconOn;
	this.rImg=rIcon;	
	this.rImgOn=rIconOn;
	
	if (cImg != null) {
	    cImgW = cImg.getIconWidth();
	    cImgH = cImg.getIconHeight();
	}
    }
    
    public void resetStates() {
	mouseOverOn = false;
	isInFocus = false;
    }
    
  
    public void paintComponent(Graphics g){
	int vcenter = 0;
	panelWidth=getSize().width;
	panelHeight=getSize().height;  
	
	if (label != null) {
	    // Re-reading getText on each paint keeps the label in step with later setText calls, such
	    // as the ones in SDMHelpDialog.
	    label.setText(getText());
	    if (!isEnabled())
		label.setForeground(textColorOff);
			else label.setForeground(textColor);
	}

	if (lImg != null && rImg != null) {
	    int X2 = lImg.getIconWidth();
	    // X3 is the stretch width for the centre strip: a 100 px button with 8 px caps draws the
	    // strip from x = 8 at 84 px wide, so the right cap ends flush at 100.
	    int X3 = getSize().width - 
		lImg.getIconWidth() - 
		rImg.getIconWidth();
	    // A 30 px tall button with a 20 px strip draws at y = 5; shorter buttons draw at y = 0.
	    if (panelHeight > cImg.getIconHeight())
		vcenter = (panelHeight - cImg.getIconHeight()) / 2;

	    if (isEnabled() && (mouseOverOn || isInFocus)) {
		g.drawImage(lImgOn.getImage(), 0, vcenter, this);
		g.drawImage(cImgOn.getImage(), X2, vcenter, X3, cImg.getIconHeight(), null);
		g.drawImage(rImgOn.getImage(), panelWidth - rImg.getIconWidth(), vcenter, this);
	    } else {
		g.drawImage(lImg.getImage(), 0, vcenter, this);
		g.drawImage(cImg.getImage(), X2, vcenter, X3, cImg.getIconHeight(), null);
		g.drawImage(rImg.getImage(), panelWidth -rImg.getIconWidth(), vcenter, this);
	    }
	} else {
	    // Without both caps, only the centre image is drawn, unscaled, at the left edge.
	    if (isEnabled() && (mouseOverOn || isInFocus))
		g.drawImage(cImgOn.getImage(), 0, vcenter, this);
	    else
		g.drawImage(cImg.getImage(), 0, vcenter, this);
	}


    }

    public void processFocusEvent(FocusEvent evt) {

	if(evt.getID() == FocusEvent.FOCUS_GAINED ) {
	    isInFocus = true;
	    // panelWidth and panelHeight come from the last paintComponent, so this repaint covers the
	    // area last painted.
	    paintImmediately(0, 0, panelWidth, panelHeight);
	} else if (evt.getID() == FocusEvent.FOCUS_LOST) {
	    isInFocus = false;
	    paintImmediately(0, 0, panelWidth, panelHeight);
	}
	super.processFocusEvent(evt);
    }

    protected void processMouseEvent(MouseEvent evt) {
	int id = evt != null ? evt.getID() : -1;
	switch(id) {
	case MouseEvent.MOUSE_ENTERED:
	    // Hand cursor and highlight while the pointer is over the button; every event still
	    // reaches the superclass, so clicks keep working.
	    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	    mouseOverOn = true;
	    paintImmediately(0,0,panelWidth, panelHeight);
	    break;
	case MouseEvent.MOUSE_EXITED:
	    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	    mouseOverOn = false;
	    paintImmediately(0, 0, panelWidth, panelHeight);
	    break;

	}
	super.processMouseEvent(evt);

	
    }
}
