/*
 * Backs a payee form. It wraps the given payee, or a new one built from the config if none is
 * given, and exposes its name. save creates or updates the payee according to the form mode and
 * then announces the change.
 */
package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.core.payee.bo.Payee;
import com.solrero.finance.gui.common.Model;
import com.solrero.finance.gui.common.events.ModelEventAggregator;

public class PayeeFormModel extends Model{
	
	private Payee payee;
	private FormMode mode;

	public PayeeFormModel(Payee payee,FormMode mode,ModelEventAggregator eventAggregator, UserConfig config) {
		super(eventAggregator);
		this.payee=payee;
		this.mode=mode;
		if(this.payee==null)
			this.payee=new Payee(config);
	}

	@Override
	public void refresh() {
		
	}
	
	public void save() throws DataSourceException, ValidationException{
		// Any other mode makes save do nothing, and each event is raised only after the store call
		// returns.
		if(mode.equals(FormMode.NEW_PAYEE)){
			payee.save(null);
			eventAggregator.notifyPayeeCreated(payee);
		}else if(mode.equals(FormMode.UPDATE_PAYEE)){
			payee.update(null);
			eventAggregator.notifyPayeeUpdated(payee);
		}
	}
	
	
	public Payee getPayee() {
		return payee;
	}


	public String getName() {
		return payee.getName();
	}

	public void setName(String name) {
		payee.setName(name);
	}
	
	

}
