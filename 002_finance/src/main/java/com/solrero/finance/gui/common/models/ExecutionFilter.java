package com.solrero.finance.gui.common.models;

/**
 * Chooses which transactions YearSummary loads: all, executed only, or not executed.
 */
public enum ExecutionFilter 
{
   ALL,
   EXECUTED,
   NOT_EXECUTED
}
