/*
 * Handles mouse input on the transaction table. A double click opens editing for the transaction
 * under the pointer, and a popup trigger shows that transaction's context menu at the pointer.
 * Clicks that land on no transaction do nothing.
 */
package com.solrero.finance.gui.desktop.views;

import com.solrero.finance.core.transaction.bo.Transaction;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Transaction table mouse listener.
 * 
 *
 */
final class TransactionTableMouseListener extends MouseAdapter {
	
  private TransactionTable table = null;
  
  
  TransactionTableMouseListener(final TransactionTable table) {
    super();
    this.table = table;
  }


  @Override
  public void mouseClicked(final MouseEvent e) {
    // on a double click shows the edit dialog
    if (e.getClickCount() == 2) {
      Transaction tg = table.getTransactionAt(e.getPoint());
      if (tg == null) {
        // no valid row has been selected
        return;
      }

      table.editTransaction(tg);
    }
  }


  @Override
  public void mousePressed(final MouseEvent e) {
    // The popup trigger is checked on both press and release because platforms differ on which of
    // the two events reports it.
    if (e.isPopupTrigger()) {
      Transaction tg = table.getTransactionAt(e.getPoint());
      if (tg  == null) {
        return;
      }

      // The menu comes from the table for the transaction under the pointer and opens at the click
      // point in table coordinates.
      table.createPopupMenu(tg).show(table, e.getX(), e.getY());
    }
  }


  @Override
  public void mouseReleased(final MouseEvent e) {
    if (e.isPopupTrigger()) {
      Transaction tg = table.getTransactionAt(e.getPoint());
      if (tg  == null) {
        return;
      }
      
      table.createPopupMenu(tg).show(table, e.getX(), e.getY());
    }
  }

}
