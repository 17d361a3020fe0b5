/*
 * Paints a panel background from one image, either tiled across the whole panel or drawn once at
 * the top-left corner.
 */
package com.sun.sdm;

import java.awt.Graphics;
import java.awt.LayoutManager;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class SDMJPanel extends JPanel {
    private ImageIcon img=null;
    private int imgWidth=1;
    private int imgHeight=1;
    private boolean tile=false;
    
    
    public SDMJPanel(ImageIcon icon, boolean tile) {
	setBackground(icon);
	setTile(tile);
    }
    
    public SDMJPanel(ImageIcon icon, boolean tile, LayoutManager layout){
	super( layout );
	setBackground(icon);
	setTile(tile);
    }
    
    /**
     * Caches the icon size that paintComponent uses for the tile counts.
     */
    public void setBackground(ImageIcon icon){
	this.img=icon;
	imgWidth=icon.getIconWidth();
	imgHeight=icon.getIconHeight();
    }

    public void setTile (boolean t){
	this.tile=t;
    }

    public void paintComponent(Graphics g){

	int wlow=getSize().width;
	int hlow=getSize().height;
	
	// Integer division plus one covers any remainder: a 580 px wide panel with a 100 px image
	// gives 6 columns, the last cut off at the edge.
	double wn = (wlow/imgWidth)+1;
	double hn = (hlow/imgHeight)+1;

	if (tile==true) {
	    // The outer loop runs over the wn columns and the inner over the hn rows, drawing each
	    // copy at column times width and row times height.
	    for (int y=0; y < wn; y++) {
		for (int x=0; x < hn; x++) {
		    g.drawImage(img.getImage(), y*imgWidth, x*imgHeight, null);
		}
	    }
	} else {
	    g.drawImage(img.getImage(), 0, 0, null);
	}
    }

} // end SDMJPanel
