/*
 * One display row for a transaction shown by BudgetModel, which fills the package-visible fields
 * directly; the public getters give read-only access from other packages.
 */
package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.transaction.bo.TransactionType;

import java.math.BigDecimal;
import java.util.Date;

public final class TransactionRow {
   /**
    * Null when the source is neither a TransactionLine nor a TransactionFilter.
    */
   Long id = null;
   /**
    * Concrete class of the source transaction object.
    */
   Class type = null;
   TransactionType kind = null;
   Date date = null;
   BigDecimal amount = null;
   boolean executed = false;
   String label = "";

   /**
    * The model argument is not kept.
    */
   public TransactionRow(BudgetModel model) { }

   public final Long getId() {
      return id;
   }

   public final Class getType() {
      return type;
   }

   public final TransactionType getKind() {
      return kind;
   }

   public final BigDecimal getAmount() {
      return amount;
   }

   public final Date getDate() {
      return date;
   }

   public final boolean isExecuted() {
      return executed;
   }

   public final String getLabel() {
      return label;
   }
}
