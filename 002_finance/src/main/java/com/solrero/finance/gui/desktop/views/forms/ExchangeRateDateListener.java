/*
 * Stores the date picker's date in the exchange-rate form's presenter, but only for the picker's
 * commit action.
 */
package com.solrero.finance.gui.desktop.views.forms;

import com.solrero.finance.gui.desktop.components.DatePicker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExchangeRateDateListener implements ActionListener {
    
    private ExchangeRateForm form = null;
    private final DatePicker datePicker;
    
    ExchangeRateDateListener(
            ExchangeRateForm form, 
            DatePicker datePicker) {
        
        this.form = form;
        this.datePicker = datePicker;
    }
    
    @Override
    public void actionPerformed( ActionEvent evt ) {
        // Any other action command from the picker is ignored, so only a committed choice replaces
        // the presenter's date.
        if ("datePickerCommit".equals(evt.getActionCommand()))
        {
            // store selected date
            this.form.presenter.setDate(this.datePicker.getDate());
        }
    }
    
}
