/*
 * Columns by which BudgetModel can sort its transaction rows.
 */
package com.solrero.finance.gui.common.models;

public enum SortField {
  DATE
  , AMOUNT
}
