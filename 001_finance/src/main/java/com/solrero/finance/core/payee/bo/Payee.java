/*
 * Holds a payee's id and name and runs the checks that guard its persistence. save and update
 * first validate the name: it must be present, at most 25 characters, and not used by another
 * stored payee. delete first checks that no transaction refers to the payee. Each of the three
 * then registers the object with a UnitOfWork. Identity for equals and hashCode is the database id
 * alone, while compareTo orders payees by name.
 */
package com.solrero.finance.core.payee.bo;

import com.solrero.finance.core.BoFactory;
import com.solrero.finance.core.DaoFactory;
import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.core.persistence.UnitOfWork;
import com.solrero.finance.core.sorting.Comparators;
import com.solrero.finance.core.types.Bo;
import com.solrero.finance.core.types.ValidationFail;

import java.util.List;

/**
 * Business Domain Object for Payees.
 */

public class Payee extends Bo implements Comparable<Payee>{

	public enum PayeeValidationFail implements ValidationFail {
		PAYEE_NAME_NOT_DEFINED,
		LONG_PAYEE_NAME,
		DUPLICATE_PAYEE_NAME,
		PAYEE_IN_USE
	}
	
	private Integer id = null;
	private String name = null;
	private ValidationException validationException = null;

	public Payee(UserConfig userConfig) {
		super(userConfig);
	}
	
	@Override
	protected void validate() throws ValidationException {
		// A fresh exception is built on each call, so failures from an earlier run do not carry
		// over, and all failures are gathered before a single throw.
		this.validationException = new ValidationException();
		
		if(this.name == null || this.name.trim().isEmpty()){
			validationException.addValidationFail(PayeeValidationFail.PAYEE_NAME_NOT_DEFINED);
		}
		else {
			// setName has already trimmed the value, so surrounding spaces never count; a
			// 26-character name fails here.
			if(this.name.length() > 25){
				validationException.addValidationFail(PayeeValidationFail.LONG_PAYEE_NAME);
			}
		}
		
		try{
			List<Payee> payees = DaoFactory.getPayeeDao(userConfig).getPayees();
			for(Payee payee:payees){
				// Compares against every stored payee; the equals check skips the record with this
				// payee's own id, so an update that keeps the current name passes.
				if(payee.getName().equals(this.name) && !payee.equals(this)){
					validationException.addValidationFail(PayeeValidationFail.DUPLICATE_PAYEE_NAME);
				}
			}
		}
		catch(DataSourceException dse){
			// A data source failure is only printed, so validation goes on without the duplicate
			// check.
			dse.printStackTrace();
		}

		if(validationException.validationFailing()){
			throw validationException;
		}
	}

	/**
	 * Perform Validation and add new Payee to UnitOfWork.
	 */
	public void save(UnitOfWork unitOfWork) throws DataSourceException, ValidationException {
		this.validate();
		// With no unit of work from the caller, this method creates one and commits it at once;
		// otherwise the caller decides when to commit.
		boolean unitOfWorkOwner = (unitOfWork == null);
		
		if(unitOfWorkOwner){
			unitOfWork = BoFactory.getUnitOfWork(userConfig);
		}
		
		unitOfWork.registerNew(this);
		
		if(unitOfWorkOwner){
			unitOfWork.commit();
		}
	}
	
	/**
	 * Perform Validation and add updated Payee to UnitOfWork.
	 */
	public void update(UnitOfWork unitOfWork) throws DataSourceException, ValidationException {
		this.validate();
		boolean unitOfWorkOwner = (unitOfWork == null);
		
		if(unitOfWorkOwner){
			unitOfWork = BoFactory.getUnitOfWork(userConfig);
		}
		
		unitOfWork.registerUpdated(this);
		
		if(unitOfWorkOwner){
			unitOfWork.commit();
		}
	}
	
	/**
	 * Perform Validation and add deleted Payee to UnitOfWork.
	 */
	public void delete(UnitOfWork unitOfWork, boolean skipValidation) throws DataSourceException, ValidationException {
		
		// skipValidation lets a caller bypass the query against the transaction tables.
		if(!skipValidation && DaoFactory.getPayeeDao(userConfig).isPayeeInUse(this)){
			throw new ValidationException(PayeeValidationFail.PAYEE_IN_USE);
		}
		
		boolean unitOfWorkOwner = (unitOfWork == null);
		
		if(unitOfWorkOwner){
			unitOfWork = BoFactory.getUnitOfWork(userConfig);
		}
		
		unitOfWork.registerDeleted(this);
		
		if(unitOfWorkOwner){
			unitOfWork.commit();
		}
	}
	
	/**************************************
	 * Getters and Setters
	 **************************************/
	
	public final Integer getId() {
		return id;
	}

	public final void setId(Integer id) {
		this.id = id;
	}

	public final String getName() {
		return this.name;
	}

	public final void setName(String name) {
		// Null is stored as is; other names are trimmed, so "  Shop " becomes "Shop".
		this.name = (name != null) ? name.trim() : name;
	}
	
	@Override
	public final String toString(){
		return this.name;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only id feeds the hash, matching equals; a null id gives 31 * 1 + 0 = 31.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Payee other = (Payee) obj;
		// Two payees with null ids count as equal, as two unsaved payees would.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
	
	@Override
	public int compareTo(Payee object) {
		
		if (object == null) {
			// A null argument sorts before this payee.
			return 1;
		}
		
		//compare Payee name
		if(this.name.compareTo(object.name) < 0){
			return -1;
		}
		else if(this.name.compareTo(object.name) > 0){
			return 1;
		}
		
		return Comparators.compareHashCode(this, object);
	}
}
