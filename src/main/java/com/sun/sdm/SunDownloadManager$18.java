/*
 * Table model over the given column names and row count whose isCellEditable returns false for
 * every cell, so no cell can be edited in place.
 */
package com.sun.sdm;

import javax.swing.table.DefaultTableModel;

class SunDownloadManager$18 extends DefaultTableModel {
    private final SunDownloadManager owner;
    SunDownloadManager$18(SunDownloadManager sunDownloadManager, Object[] columnNames, int rowCount) {
        super(columnNames, rowCount);
        this.owner = sunDownloadManager;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }
}
