/*
 * A group item whose inherited width is set to 25 on construction.
 */
package com.solrero.finance.gui.common.models;

public class NarrowPanel extends GroupItem {
    
    NarrowPanel(YearlyReport y) {
        super(y);
        width = 25;
    }

}
