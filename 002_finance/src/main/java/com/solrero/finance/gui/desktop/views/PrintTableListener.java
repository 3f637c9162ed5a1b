/*
 * Prints the transaction table on A4 paper with a page header that names the account, a localized
 * title and the active filter in parentheses, plus a page-numbered footer. The filter text comes
 * from the first presenter mode found active, checked in the order latest period, year, uncleared,
 * custom range. A printing failure is reported in a localized message dialog.
 */
package com.solrero.finance.gui.desktop.views;

import com.solrero.finance.gui.desktop.Main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;
import java.text.MessageFormat;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.PrintQuality;
import javax.swing.JOptionPane;
import javax.swing.JTable;

final class PrintTableListener implements ActionListener {
    private TransactionView view;
    
    PrintTableListener(TransactionView view) {
        this.view = view;
    }
    
    @Override
    public final void actionPerformed(ActionEvent e) {
        // The prefix is the account name followed by ": " when an account is selected, and empty
        // otherwise.
        String storedAndPeriodInfo = (view.presenter.getAccount() != null ? view.presenter.getAccount().getName() + ": " : "");
        // Stays empty when no mode matches, which leaves "()" at the end of the header.
        String period = "";
        if (view.presenter.isLatestPeriodMode()) {
            period = view.presenter.getPeriod().getLabel();
        } else {
            if (view.presenter.isYearMode()) {
                period = view.presenter.getYear().toString();
            } else {
                if (view.presenter.isUnfilteredMode()) {
                    period = view.bundle.getString("TransactionView.showUnclearedTransactions.text");
                } else {
                    if (view.presenter.isCustomRangeMode()) {
                        // The custom range reads "start - end", both formatted with the view's
                        // date format.
                        period = view.dateFormat.format(view.presenter.getRangeStart()) + 
                                " - " + view.dateFormat.format(view.presenter.getRangeEnd());
                    }
                }
            }
        }
        
        PrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();
        pras.add(PrintQuality.HIGH);
        pras.add(new JobName(view.bundle.getString("TransactionView.table.print.jobName"), Main.getConfig().getLocale()));
        MediaSize mc = MediaSize.ISO.A4;
        float w = mc.getX(MediaSize.MM);
        float h = mc.getY(MediaSize.MM);
        // A4 is 210 x 297 mm, so the printable area starts 10 mm from the left and 20 mm from the
        // top and measures 190 x 257 mm, leaving 10 mm side margins and 20 mm top and bottom
        // margins.
        MediaPrintableArea pArea = new MediaPrintableArea(10, 20, w-10-10, h-20-20, MediaPrintableArea.MM);
        pras.add(pArea);
        
        try {
            // Columns are scaled to fit the page width, the print dialog is shown and printing
            // runs interactively; {0} in the footer becomes the page number. The header is also
            // parsed as a MessageFormat pattern, so braces or apostrophes in the account name or
            // period text are read as pattern syntax.
            view.table.print(
                    JTable.PrintMode.FIT_WIDTH, 
                    new MessageFormat(storedAndPeriodInfo + view.bundle.getString("TransactionView.table.print.pageHeader") + " (" + period + ")"), 
                    new MessageFormat("Page - {0}"), 
                    true, 
                    pras,
                    true
            );
        } catch (PrinterException exception) {
            // Only PrinterException is caught; the boolean that print returns, false when the user
            // cancels, is ignored.
            JOptionPane.showMessageDialog(view, view.bundle.getString("Common.print.failed"));
        }
    }
}
