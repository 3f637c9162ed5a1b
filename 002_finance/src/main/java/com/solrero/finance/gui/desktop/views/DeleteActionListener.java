/*
 * Binds one transaction to a menu action: when fired, it asks the table to delete that
 * transaction.
 */
package com.solrero.finance.gui.desktop.views;

import com.solrero.finance.core.transaction.bo.Transaction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Delete action listener.
 * 
 *
 */
final class DeleteActionListener implements ActionListener {

  private TransactionTable table = null;
  /**
   * Fixed at construction, so the action always targets the transaction this listener was made
   * for.
   */
  private final Transaction transaction;


  DeleteActionListener(final TransactionTable table, final Transaction transaction) {
    super();
    this.table = table;
    this.transaction = transaction;
  }


  @Override
  public void actionPerformed(final ActionEvent e) {
    table.deleteTransaction(transaction);
  }
  
}
