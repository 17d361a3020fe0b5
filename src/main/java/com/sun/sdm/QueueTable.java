/*
 * A table whose row colours show each download's state. prepareRenderer finds the row's
 * DownloadObject in owner.workQueue, turns its status into a class through SDMStatus, and picks a
 * background; selected cells always get sdmBlue. Pulsing colours step through four phases taken
 * from owner.addTik, or from owner.totalProcessingTime for the entry currently being processed.
 */
package com.sun.sdm;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class QueueTable extends JTable
{
	
	private final Color sdmBlue;
	private final Color sdmYellowWhite;
	private final Color sdmYellow;
	private final Color sdmYellowGreen;
	private final Color sdmGreen;
	private final Color sdmRed;
	
	private final SunDownloadManager owner;
	
	
	QueueTable(SunDownloadManager owner, Color sdmBlue, Color sdmYellowWhite, Color sdmYellow, Color sdmYellowGreen, Color sdmGreen, Color sdmRed)
	{
		super();
		this.owner = owner;
		this.sdmBlue = sdmBlue;
		this.sdmYellowWhite = sdmYellowWhite;
		this.sdmYellow = sdmYellow;
		this.sdmYellowGreen = sdmYellowGreen;
		this.sdmGreen = sdmGreen;
		this.sdmRed = sdmRed;
	}
	
	
	public Component prepareRenderer(TableCellRenderer r, int row, int column)
	{
		Component c = super.prepareRenderer(r, row, column);
		// The foreground is reset on every call because the renderer component is reused for many
		// cells.
		c.setForeground(Color.black);
		DownloadObject dlo;
		
		// The renderer's row index is used directly as the queue index.
		dlo = owner.workQueue.getWorkQueueEntry(row);
		int statusClass = SDMStatus.getStatusClass(dlo.getCurrentStatus());
		if (isCellSelected(row, column)) c.setBackground(sdmBlue);
		else if (statusClass==SDMStatus.CLASS_INITIALIZED)
		{
			c.setForeground(Color.black);
			// addTik%4 steps through white, yellow-white, yellow and yellow-white, so the row
			// pulses between white and yellow; addTik 6 gives 2, yellow. A negative tick gives a
			// negative remainder, hits default and keeps the renderer's background.
			switch (owner.addTik%4)
			{
			case 0: c.setBackground(Color.white); break;
			case 1: c.setBackground(sdmYellowWhite); break;
			case 2: c.setBackground(sdmYellow); break;
			case 3: c.setBackground(sdmYellowWhite); break;
			default: break;
			}
		}
		else if (statusClass==SDMStatus.CLASS_READY) c.setBackground(sdmYellowWhite);
		else if (statusClass==SDMStatus.CLASS_RUNTIME)
		{
			// Running entries other than owner.dlo pulse like initialized ones. The entry in
			// progress is solid yellow when stopped or paused; otherwise it pulses from yellow
			// through yellow-green to green as totalProcessingTime advances.
			if (dlo!=owner.dlo)
			{
				switch (owner.addTik%4)
				{
				case 0: c.setBackground(Color.white); break;
				case 1: c.setBackground(sdmYellowWhite); break;
				case 2: c.setBackground(sdmYellow); break;
				case 3: c.setBackground(sdmYellowWhite); break;
				default: break;
				}
			}
			else
			{
				if (owner.stopped||owner.paused) {c.setBackground(sdmYellow);}
				else
				{
					switch (owner.totalProcessingTime%4)
					{
					case 0: c.setBackground(sdmYellow); break;
					case 1: c.setBackground(sdmYellowGreen); break;
					case 2: c.setBackground(sdmGreen); break;
					case 3: c.setBackground(sdmYellowGreen); break;
					default: break;
					}
				}
			}
		}
		else if (statusClass==SDMStatus.CLASS_FAILED) c.setBackground(sdmRed);
		else if (statusClass==SDMStatus.CLASS_SUCCESS) c.setBackground(sdmGreen);
		else c.setBackground(Color.white);

		return c;
		
	}
	

	
}
