/*
 * Three constants, ALL, EXECUTED and NOT_EXECUTED, with no other behavior.
 */
package com.solrero.finance.gui.common.models;

public enum ExecutionFilter2 {
	ALL,
	EXECUTED,
	NOT_EXECUTED
}
