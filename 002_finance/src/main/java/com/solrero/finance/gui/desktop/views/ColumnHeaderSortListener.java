/*
 * Turns clicks on the transaction table's header into sort changes on the table's model, then
 * sorts and refreshes the table. Only the date and amount columns sort; clicking the column that
 * is already sorted flips the direction, and clicking the other one switches to it in descending
 * order.
 */
package com.solrero.finance.gui.desktop.views;

import com.solrero.finance.gui.common.models.SortField;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Column header sort listener.
 * 
 *
 */
final class ColumnHeaderSortListener extends MouseAdapter {

  private TransactionTable table = null;

  
  ColumnHeaderSortListener(final TransactionTable table) {
    super();
    this.table = table;
  }


  @Override
  public void mouseClicked(final MouseEvent e) {
    // The click point is mapped to a view column and then to a model column, so reordered columns
    // still match the model's column constants; a negative index means the click hit no column.
    int tColumn = table.convertColumnIndexToModel(table.columnAtPoint(e.getPoint()));
    if (tColumn < 0) {
      return;
    }

    SortField sortField = table.model.getSortField();
    SortField nextSortField;
    boolean isNextDescending;

    // Example: when sorted by date descending, a date click gives date ascending and an amount
    // click gives amount descending.
    if (table.tableModel.DATE_COLUMN == tColumn) {
      nextSortField = SortField.DATE;
      isNextDescending = sortField.equals(SortField.DATE)
                         ? !table.model.isDescending() : true;
    } else if (table.tableModel.AMOUNT_COLUMN == tColumn) {
      nextSortField = SortField.AMOUNT;
      isNextDescending = sortField.equals(SortField.AMOUNT)
                         ? !table.model.isDescending() : true;
    } else {
      return;
    }

    // Field and direction are both set before sort so it uses them; refresh then redraws the
    // table.
    table.model.setSortField(nextSortField);
    table.model.setDescending(isNextDescending);
    table.model.sort();
    table.refresh();
  }
  
}
