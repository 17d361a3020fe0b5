/*
 * Table model whose cells can never be edited; columns and starting row count go to the
 * superclass.
 */
package com.sun.sdm;

import javax.swing.table.DefaultTableModel;

final class SunDownloadManager$16 extends DefaultTableModel {
	SunDownloadManager$16(Object[] columnNames,int numRows) {
		super(columnNames,numRows);
	}

	public boolean isCellEditable(int row,int col) {
		return false;
	}
}
