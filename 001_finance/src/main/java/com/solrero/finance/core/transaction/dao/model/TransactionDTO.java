/*
 * An empty class in the DAO model package, with no fields or behavior.
 */
package com.solrero.finance.core.transaction.dao.model;

public class TransactionDTO {
}
