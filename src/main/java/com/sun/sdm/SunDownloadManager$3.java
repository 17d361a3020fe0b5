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
    SunDownloadManager$3(SunDownloadManager sunDownloadManager, Color color, Color color2, Color color3, Color color4, Color color5, Color color6, Color color7, Color color8, Color color9) {
        this.owner = sunDownloadManager;
        this.queueTextColor = color;
        this.queueSelected = color2;
        this.sdmYellowWhite = color3;
        this.sdmYellow = color4;
        this.queueUnselected = color5;
        this.sdmYellowGreen = color6;
        this.sdmGreen = color7;
        this.queueFailed = color8;
        this.queueSuccess = color9;
    }

    @Override
    public Component prepareRenderer(TableCellRenderer tableCellRenderer, int row, int column) {
        Integer n;
        Font font;
        int n2;
        Component component = super.prepareRenderer(tableCellRenderer, row, column);
        // The renderer component is shared by all cells, so the foreground is reset for every cell
        // before the status colours are applied.
        component.setForeground(this.queueTextColor);
        // The row index is used directly as the work queue index, so table rows must stay in work
        // queue order.
        DownloadObject downloadObject = owner.workQueue.getWorkQueueEntry(row);
        final int status = SDMStatus.getStatusClass(downloadObject.getCurrentStatus());
        if (column == 0 && downloadObject.isRenamed()) {
            font = component.getFont();
            n2 = font.getStyle();
            // Flips the italic bit (Font.ITALIC is 2, so & -3 clears it). Renamed entries
            // therefore show in the opposite style to the table font.
            n = font.isItalic() ? Integer.valueOf(n2 & -3) : Integer.valueOf(n2 | 2);
            Font font2 = new Font(font.getFontName(), n, font.getSize());
            component.setFont(font2);
        }
        // Selection overrides every status colour.
        if (this.isCellSelected(row, column)) {
            component.setBackground(this.queueSelected);
        } else if (status == 0) {
            component.setForeground(this.queueTextColor);
            // addTik steps through white, light yellow, yellow and light yellow, giving a pulse. A
            // negative counter matches no case and keeps the renderer's background.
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
        } else if (status == 1) {
            component.setBackground(this.queueUnselected);
        } else if (status == 2) {
            // Only the entry currently being processed gets the stopped or paused highlight with
            // red text.
            if (downloadObject == owner.dlo) {
                if (owner.stopped || owner.paused) {
                    component.setBackground(this.sdmYellow);
                    component.setForeground(Color.red);
                } else {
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
        } else if (status == 3) {
            component.setBackground(this.queueFailed);
        } else if (status == 4) {
            component.setBackground(this.queueSuccess);
        } else {
            // Any other status class gets the unselected colour.
            component.setBackground(this.queueUnselected);
        }
        return component;
    }
}
