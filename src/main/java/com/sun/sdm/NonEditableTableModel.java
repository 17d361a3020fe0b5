/*
 * A DefaultTableModel in which every cell reports as not editable, so users cannot edit cells in
 * place through a table.
 */
package com.sun.sdm;

import javax.swing.table.DefaultTableModel;

class NonEditableTableModel extends DefaultTableModel
{
	
	private final SunDownloadManager owner;
	
	
	NonEditableTableModel(SunDownloadManager owner, Object[] columnNames, int rowCount)
	{
		super(columnNames, rowCount);
		this.owner = owner;
	}
	
	
	@Override
	public boolean isCellEditable(int row, int col) {return false;}
	
	
}
