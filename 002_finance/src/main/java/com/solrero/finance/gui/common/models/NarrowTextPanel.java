/*
 * A text item whose inherited width is set to 25 on construction.
 */
package com.solrero.finance.gui.common.models;

public class NarrowTextPanel extends TextItem {
    
    NarrowTextPanel(YearlyReport y) {
        super(y);
        width = 25;
    }

}
