/*
 * Table that colours each row from the status of the matching work-queue entry, using colours
 * passed in by the owner. prepareRenderer looks up the row's DownloadObject and maps its status to
 * a class through SDMStatus.getStatusClass. It then picks the foreground, the background and, for
 * renamed entries in column 0, the font. Initialized entries and runtime entries other than the
 * owner's dlo cycle through four shades driven by owner.addTik. The current download cycles by
 * owner.totalProcessingTime, so each repaint after a counter changes shows the next shade.
 */
package com.sun.sdm;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * queue table that colours its rows by download status
 */
class SunDownloadManager$3
extends JTable {
    private final Color queueTextColor;
    private final Color queueSelected;
    private final Color sdmYellowWhite;
    private final Color sdmYellow;
    private final Color queueUnselected;
    private final Color sdmYellowGreen;
    private final Color sdmGreen;
    private final Color queueFailed;
    private final Color queueSuccess;
    private final SunDownloadManager owner;
    SunDownloadManager$3(SunDownloadManager sunDownloadManager, Color queueTextColor, Color queueSelected, Color sdmYellowWhite, Color sdmYellow, Color queueUnselected, Color sdmYellowGreen, Color sdmGreen, Color queueFailed, Color queueSuccess) {
        this.owner = sunDownloadManager;
        this.queueTextColor = queueTextColor;
        this.queueSelected = queueSelected;
        this.sdmYellowWhite = sdmYellowWhite;
        this.sdmYellow = sdmYellow;
        this.queueUnselected = queueUnselected;
        this.sdmYellowGreen = sdmYellowGreen;
        this.sdmGreen = sdmGreen;
        this.queueFailed = queueFailed;
        this.queueSuccess = queueSuccess;
    }

    @Override
    public Component prepareRenderer(TableCellRenderer tableCellRenderer, int row, int column) {
        Integer n;
        Font font;
        int n2;
        // The text colour is reset on every call because Swing reuses one renderer component for
        // many cells, and it could otherwise keep a colour such as red from a previous cell.
        Component component = super.prepareRenderer(tableCellRenderer, row, column);
        component.setForeground(this.queueTextColor);
        // The view row index is used directly as the work-queue index, so table rows must stay in
        // the same order as workQueue.
        DownloadObject downloadObject = owner.workQueue.getWorkQueueEntry(row);
        final int status = SDMStatus.getStatusClass(downloadObject.getCurrentStatus());
        if (column == 0 && downloadObject.isRenamed()) {
            font = component.getFont();
            n2 = font.getStyle();
            // Flips the italic bit, so renamed entries show in the opposite style to the table font.
            n = font.isItalic() ? Integer.valueOf(n2 & ~Font.ITALIC) : Integer.valueOf(n2 | Font.ITALIC);
            Font font2 = new Font(font.getFontName(), n, font.getSize());
            component.setFont(font2);
        }
        // Selection takes priority over status: a selected cell gets queueSelected whatever its
        // status, along with the text colour set above.
        if (this.isCellSelected(row, column)) {
            component.setBackground(this.queueSelected);
        } else if (status == SDMStatus.CLASS_INITIALIZED) {
            component.setForeground(this.queueTextColor);
            // addTik mod 4 steps white, yellow-white, yellow, yellow-white, so the shade pulses
            // back and forth; for example, addTik 6 gives 2, the yellow shade.
            n2 = owner.addTik % 4;
            switch (n2) {
                case 0: {
                    component.setBackground(Color.white);
                    break;
                }
                case 1: {
                    component.setBackground(this.sdmYellowWhite);
                    break;
                }
                case 2: {
                    component.setBackground(this.sdmYellow);
                    break;
                }
                case 3: {
                    component.setBackground(this.sdmYellowWhite);
                    break;
                }
            }
        } else if (status == SDMStatus.CLASS_READY) {
            component.setBackground(this.queueUnselected);
        } else if (status == SDMStatus.CLASS_RUNTIME) {
            if (downloadObject == owner.dlo) {
                // A stopped or paused current download shows a fixed yellow background with red
                // text instead of pulsing.
                if (owner.stopped || owner.paused) {
                    component.setBackground(this.sdmYellow);
                    component.setForeground(Color.red);
                } else {
                    // totalProcessingTime mod 4 steps yellow, yellow-green, green, yellow-green;
                    // for example, 9 gives 1, yellow-green.
                    n2 = owner.totalProcessingTime % 4;
                    switch (n2) {
                        case 0: {
                            component.setBackground(this.sdmYellow);
                            break;
                        }
                        case 1: {
                            component.setBackground(this.sdmYellowGreen);
                            break;
                        }
                        case 2: {
                            component.setBackground(this.sdmGreen);
                            break;
                        }
                        case 3: {
                            component.setBackground(this.sdmYellowGreen);
                            break;
                        }
                    }
                }
            } else {
                // Runtime entries that are not the current download pulse on addTik, the same way
                // as initialized ones.
                n2 = owner.addTik % 4;
                switch (n2) {
                    case 0: {
                        component.setBackground(Color.white);
                        break;
                    }
                    case 1: {
                        component.setBackground(this.sdmYellowWhite);
                        break;
                    }
                    case 2: {
                        component.setBackground(this.sdmYellow);
                        break;
                    }
                    case 3: {
                        component.setBackground(this.sdmYellowWhite);
                        break;
                    }
                }
            }
        } else if (status == SDMStatus.CLASS_FAILED) {
            component.setBackground(this.queueFailed);
        } else if (status == SDMStatus.CLASS_SUCCESS) {
            component.setBackground(this.queueSuccess);
        } else {
            component.setBackground(this.queueUnselected);
        }
        return component;
    }
}
