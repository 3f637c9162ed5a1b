/*
 * Checked exception raised once today falls after the trial's last day.
 */
package com.solrero.finance.gui.desktop.license;

public class TrialPeriodExpiredException extends Exception {}
