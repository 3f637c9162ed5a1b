/*
 * On each new target-currency selection, stores the option in the form's presenter and shows that
 * currency's ISO code in the form's to-currency field.
 */
package com.solrero.finance.gui.desktop.views.forms;

import com.solrero.finance.core.util.MonthOption;
import com.solrero.finance.gui.desktop.components.ComboBox;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Currency;

final class ExchangeRateToListener implements ItemListener {
    
    private ExchangeRateForm form = null;
    private final ComboBox currencyCombo;
    
    ExchangeRateToListener(
            ExchangeRateForm form, 
            ComboBox currencyCombo) {
        
        this.form = form;
        this.currencyCombo = currencyCombo;
    }
    
    @Override 
    public void itemStateChanged(ItemEvent evt) {
        // no operation if de-selection
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            // Runs only for SELECTED, because a combo change also fires DESELECTED for the old
            // item. The field text is read back from the presenter after the setter, so its value
            // must be a Currency; a euro option, for example, shows EUR.
            this.form.presenter.setToCurrency(
                    (MonthOption)currencyCombo.getSelectedItem());
           
            // set default selected ISO code in UI
            this.form.toCurrencyField.setText(
                    ((Currency) this.form.presenter.getToCurrency().getValue()).getCurrencyCode());
        }
    }
    
}
