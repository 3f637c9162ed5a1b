package com.solrero.finance.core.config.bo;

import com.solrero.finance.core.BoFactory;
import com.solrero.finance.core.DaoFactory;
import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.domains.LocaleDomain;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.persistence.UnitOfWork;
import com.solrero.finance.core.types.Bo;

import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.time.DateUtils;

/**
 * Single application configuration row: save inserts it when none is stored yet and otherwise
 * updates it.
 */
public class Config extends Bo {
	private Integer databaseVersion = null;
	private Date firstUseDate = null;
	private Locale locale = null;
	private Currency baseCurrency = null;
	private String datePattern = null;
	private Character decimalSeparator = null;
	private Character groupingSeparator = null;
	private Boolean clearingSync = null;

	public Config(final UserConfig userConfig) {
		super(userConfig);
	}

	@Override
	protected void validate() {
		if (locale == null){
			throw new IllegalStateException("Country - must be defined.");
		}
		if (!LocaleDomain.getSupportedLocales().contains(locale)){
			throw new IllegalStateException("Language '" + locale.getDisplayLanguage() + "' is not supported by application and therefore cannot be saved.");
		}
		if (baseCurrency == null){
			throw new IllegalStateException("Currency - must be defined.");
		}
	}

	public void save(UnitOfWork unitOfWork) throws DataSourceException {
		Config config = DaoFactory.getConfigDao(super.userConfig).getConfig();
		if (config == null){
			validate();
			// When the caller passes no unit of work, this method opens one and commits it itself.
			// A unit of work supplied by the caller is left for the caller to commit.
			boolean uowOwned = (unitOfWork == null);
			if (uowOwned){
				unitOfWork = BoFactory.getUnitOfWork(userConfig);
			}
			unitOfWork.registerNew(this);
			if (uowOwned){
				unitOfWork.commit();
			}
		} else {
			update(unitOfWork);
		}
	}

	public void update(UnitOfWork unitOfWork) throws DataSourceException {
		Config config = DaoFactory.getConfigDao(super.userConfig).getConfig();
		// A stored first-use date is kept: a null or a different day here is replaced by the
		// stored value. Update can set the date only while none is stored.
		if ((config.getFirstUseDate() != null && this.firstUseDate == null) 
			|| 
			(config.getFirstUseDate() != null && this.firstUseDate != null && !DateUtils.isSameDay(config.getFirstUseDate(), this.firstUseDate))){
			this.firstUseDate = config.getFirstUseDate();
		}
		validate();
		boolean uowOwned = (unitOfWork == null);
		if (uowOwned){
			unitOfWork = BoFactory.getUnitOfWork(userConfig);
		}
		unitOfWork.registerUpdated(this);
		if (uowOwned){
			unitOfWork.commit();
		}
	}

	public void setDatabaseVersion(Integer version) {
		this.databaseVersion = version;
	}
	public Integer getDatabaseVersion() {
		return this.databaseVersion;
	}
	public Date getFirstUseDate() {
		return firstUseDate;
	}
	public void setFirstUseDate(Date date) {
		// Drops the time of day, e.g. 14:35 becomes 00:00 of the same day, so the date compares
		// per day.
		firstUseDate = DateUtils.truncate(date, Calendar.DAY_OF_MONTH);
	}
	public final synchronized Locale getLocale() {
		return locale;
	}
	public final synchronized void setLocale(Locale locale) {
		this.locale = locale;
	}
	public final Currency getBaseCurrency() {
		return this.baseCurrency;
	}
	public final void setBaseCurrency(Currency baseCurrency) {
		this.baseCurrency = baseCurrency;
	}

	public String getDatePattern() {
		return datePattern;
	}

	public void setDatePattern(String dateFormat) {
		this.datePattern = dateFormat;
	}

	public Character getDecimalSeparator() {
		return decimalSeparator;
	}

	public void setDecimalSeparator(Character decimalSeparator) {
		this.decimalSeparator = decimalSeparator;
	}

	public Character getGroupingSeparator() {
		return groupingSeparator;
	}

	public void setGroupingSeparator(Character groupingSeparator) {
		this.groupingSeparator = groupingSeparator;
	}

	public Boolean getClearingSync() {
		return clearingSync;
	}

	public void setClearingSync(Boolean clearingSync) {
		this.clearingSync = clearingSync;
	}
}
