/*
 * Shows the stored rate history for one currency pair, turning each rate so it reads from the main
 * currency's side. The constructor registers the model as an exchange-rate listener and loads
 * once. Every create, update or delete then reloads the grid from the DAO and sorts it by date.
 */
package com.solrero.finance.gui.common.models;

import com.solrero.finance.core.DaoFactory;
import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exchangerate.bo.ExchangeRate;
import com.solrero.finance.gui.common.Model;
import com.solrero.finance.gui.common.events.ExchangeRateListener;
import com.solrero.finance.gui.common.events.ModelEventAggregator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.Date;
import java.util.List;

public class ExchangeRatesHistoryViewModel extends Model implements ExchangeRateListener{

	private UserConfig config=null;
	
	/**
	 * Returns -1 when the first date is later, so used directly it puts the newest rows first. The
	 * flag is read by sort, not here, and rows need non-null dates.
	 */
	public class DateComparator<T> implements Comparator<Row>{
		private boolean isSortedAsc=true;
		@Override
		public int compare(Row o1, Row o2) {
			Date d1=o1.date;
			Date d2=o2.date;
			if(d1.compareTo(d2)>0) return -1;
			else if(d1.compareTo(d2)<0) return 1;
			else return 0;
		}
		public boolean isSortedAsc(){return isSortedAsc;}
		public void setSortedAsc(boolean isSortedAsc){this.isSortedAsc=isSortedAsc;}
		
	}
	
	private Currency firstCurrency=null;
	private Currency secondCurrency=null;
	
	private List<Row> grid=new ArrayList<Row>();
	private final DateComparator<Row> dateComparator=new DateComparator<Row>();
	
	public ExchangeRatesHistoryViewModel(UserConfig config, Currency mainCurrency, 
			Currency secondCurrency, ModelEventAggregator eventAggregator){
		
		super(eventAggregator);
		this.config=config;
		this.firstCurrency=mainCurrency;
		this.secondCurrency=secondCurrency;
		this.eventAggregator.addExchangeRateListener(this);
		refresh();
	}
	
	public void deleteExchangeRate(ExchangeRate exchangeRate) throws DataSourceException{
			exchangeRate.delete(null);
			// Notifies only after a successful delete; this model receives the event too and
			// reloads.
			eventAggregator.notifyExchangeRateDeleted(exchangeRate);
	}
		
	@Override
	public void refresh() {
		// The grid is cleared before reloading, and sort still runs when loading failed, over an
		// empty grid.
		grid.clear();
		refreshGrid();
		sort();
	}
		
	private void refreshGrid(){
		
		List<ExchangeRate> exchRates;
		try {
			exchRates = DaoFactory.getExchangeRateDao(config).
					getExchangeRates(firstCurrency, secondCurrency, null, null);
			
			for(ExchangeRate exchRate:exchRates){
				
				Row row=new Row();
				row.id=exchRate.getId();
				row.date=exchRate.getDate();
				
				// Orients each rate to firstCurrency. For example, when viewing EUR against USD, a
				// stored rate r with first currency USD and second EUR gives exchangeRate
				// invert(r) and invertedExchangeRate r. A rate matching neither side is added with
				// both values null.
				if(exchRate.getFirstCurrency().equals(firstCurrency)){
					row.exchangeRate=exchRate.getExchangeRate();
					row.invertedExchangeRate=ExchangeRate.invert(exchRate.getExchangeRate());
				}
				else if(exchRate.getSecondCurrency().equals(firstCurrency)){
					row.exchangeRate=ExchangeRate.invert(exchRate.getExchangeRate());
					row.invertedExchangeRate=exchRate.getExchangeRate();
				}
				grid.add(row);
			}
		}
		catch(DataSourceException e){e.printStackTrace();}
	}
	
	public class Row{
		
		private Integer id=null;
		private BigDecimal exchangeRate=null;
		private BigDecimal invertedExchangeRate=null;
		private Date date=null;
		
		public Integer getId(){return id;}
		public BigDecimal getExchangeRate() {return exchangeRate;}
		public BigDecimal getInvertedExchangeRate() {return invertedExchangeRate;}
		public Date getDate() {return date;}
	}
	
	public void sort(){

		// Reads the comparator's flag directly; toggle it with getDateComparator().setSortedAsc
		// and then call sort. True keeps the newest rows first, and false reverses to oldest
		// first.
		if(dateComparator.isSortedAsc)
			Collections.sort(grid,dateComparator);
		else Collections.sort(grid,Collections.reverseOrder(dateComparator));		
	}
	
	public List<Row> getGrid() {return grid;}
	public DateComparator<Row> getDateComparator() {return dateComparator;}
	
	public Currency getMainCurrency() {return firstCurrency;}
	public Currency getSecondCurrency(){return secondCurrency;}
	
	/**
	 * Each exchange-rate event reloads the grid, whatever currency pair the event concerns.
	 */
	@Override public void exchangeRateCreated(ExchangeRate exchangeRate){refresh();}
	@Override public void exchangeRateUpdated(ExchangeRate exchangeRate){refresh();}
	@Override public void exchangeRateDeleted(ExchangeRate exchangeRate) {refresh();}
}
