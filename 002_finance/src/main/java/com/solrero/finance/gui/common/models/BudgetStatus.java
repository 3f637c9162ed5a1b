/*
 * Outcome of comparing budgeted with actual amounts, chosen in BudgetModel.reload.
 */
package com.solrero.finance.gui.common.models;

public enum BudgetStatus {
   INCOME_NOT_REACHED
   , INCOME_REACHED
   , EXPENSE_OVER_BUDGETED
   , EXPENSE_UNDER_BUDGETED
   , FITS_BUDGET
}
