/*
 * A marker interface with no methods, in the core types package.
 */
package com.solrero.finance.core.types;

public interface ValidationFail {
}
