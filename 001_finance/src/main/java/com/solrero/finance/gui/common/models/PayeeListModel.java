/*
 * Keeps a name-sorted list of payee rows for display. The constructor registers for payee events
 * and loads the rows. refresh clears the grid, reads every payee, copies each id and name into a
 * row and sorts the rows. Any payee create, update or delete event, including the one deletePayee
 * raises, reloads the whole list.
 */
package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.DaoFactory;
import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.core.payee.bo.Payee;
import com.solrero.finance.gui.common.Model;
import com.solrero.finance.gui.common.events.ModelEventAggregator;
import com.solrero.finance.gui.common.events.PayeeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PayeeListModel extends Model implements PayeeListener{
	
	private UserConfig config;

	public PayeeListModel(UserConfig config,ModelEventAggregator eventAggregator) {
		super(eventAggregator);
		this.config=config;
		eventAggregator.addPayeeListener(this);
		refresh();
	}

	@Override
	public void refresh() {
		try {
			grid.clear();
			// If this read fails, the grid stays empty because it was cleared just before.
			List<Payee> payees=DaoFactory.getPayeeDao(config).getPayees();
			for(Payee payee:payees){
				PayeeRow payeeRow=new PayeeRow();
				payeeRow.id=payee.getId();
				payeeRow.name=payee.getName();
				grid.add(payeeRow);
			}
			sort();
		} catch (DataSourceException e) {
			e.printStackTrace();
		}
	}
	
	private class NameComparator implements Comparator<PayeeRow>{
		@Override
		public int compare(PayeeRow row1, PayeeRow row2) {
			// Uses the case-sensitive String.compareTo, so "Zeta" sorts before "alpha".
			if(row1.name.compareTo(row2.name)>0)
				return 1;
			else if(row1.name.compareTo(row2.name)<0)
				return -1;
			return 0;
		}
	}

	private List<PayeeRow> grid=new ArrayList<>();

	private boolean isSortedAsc=true;

	private final NameComparator nameComparator=new NameComparator();
	
	

	public boolean isSortedAsc() {
		return isSortedAsc;
	}

	public void setSortedAsc(boolean isSortedAsc) {
		this.isSortedAsc = isSortedAsc;
	}
	
	

	/**
	 * Sorting is in place; a new direction applies only when sort is called again.
	 */
	public void sort(){
		if(isSortedAsc)
			Collections.sort(grid,nameComparator);
		else
			Collections.sort(grid, Collections.reverseOrder(nameComparator));
	}



	public  List<PayeeRow> getGrid(){
		return grid;
	}
	
	public class PayeeRow{
		protected int id;
		protected String name;
		public int getId() {
			return id;
		}
		public String getName() {
			return name;
		}
	}
	
	/**
	 * The event is raised only if the delete returns without throwing; ignoreWarning is passed
	 * through unchanged.
	 */
	public void deletePayee(Payee payee,boolean ignoreWarning) throws DataSourceException, ValidationException{
		payee.delete(null,ignoreWarning);
		eventAggregator.notifyPayeeDeleted(payee);
	}

	@Override
	public void payeeCreated(Payee payee) {
		refresh();
	}

	@Override
	public void payeeUpdated(Payee payee) {
		refresh();
	}

	@Override
	public void payeeDeleted(Payee payee) {
		refresh();
	}

}
