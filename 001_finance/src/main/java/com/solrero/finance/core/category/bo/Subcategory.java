package com.solrero.finance.core.category.bo;

import com.solrero.finance.core.BoFactory;
import com.solrero.finance.core.DaoFactory;
import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.category.dao.SubcategoryDao;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.core.persistence.UnitOfWork;
import com.solrero.finance.core.sorting.Comparators;
import com.solrero.finance.core.types.Bo;
import com.solrero.finance.core.types.ValidationFail;

/**
 * A subcategory of a business transaction {@link Category}. 
 * 
 */
public class Subcategory extends Bo implements Comparable<Subcategory> {

    /**
     * Validation fails for subcategories
     * 
     */
    public static enum SubcategoryValidationFail implements ValidationFail {
        /**
         * Subcategory name not defined
         */
        SUBCATEGORY_NAME_NOT_DEFINED,
        
        /**
         * Subcategory name is too long
         */
        LONG_SUBCATEGORY_NAME,
        
        /**
         * This name has already been used in the category
         */
        DUPLICATE_SUBCATEGORY_NAME,
        
        /**
         * Warning: this subcategory is in use
         */
        SUBCATEGORY_IN_USE
    }
	
    /**
     * Subcategory ID
     */
	protected Integer id = null;
	
	/**
	 * Subcategory name (maximum length is 25 characters)
	 */
	protected String name = null;
	
	/**
	 * The category this subcategory belongs to
	 */
	protected Category category = null;
	
	public Subcategory(UserConfig userConfig) {
	    
	    super(userConfig);
	}

    /**
     * Validate this subcategory
     */
    @Override
    protected void validate() throws ValidationException, DataSourceException {
        
        ValidationException validationException = new ValidationException();
        
        if (this.name == null || this.name.trim().isEmpty()) {
            
            validationException.addValidationFail(SubcategoryValidationFail.SUBCATEGORY_NAME_NOT_DEFINED);
        }
        else if (this.name.length() > 25) {
                
            validationException.addValidationFail(SubcategoryValidationFail.LONG_SUBCATEGORY_NAME);
        }
        
        SubcategoryDao dao = DaoFactory.getSubcategoryDao(this.userConfig);
        Subcategory s = dao.getSubcategory(this.category, this.name);
        
        if (s != null && !s.getId().equals(this.id)) {
            
            validationException.addValidationFail(SubcategoryValidationFail.DUPLICATE_SUBCATEGORY_NAME);
        }
        
        if (validationException.validationFailing()) {
            
            throw validationException;
        }        
    }

    /**
     * Save this subcategory
     */
    public void save(UnitOfWork unitOfWork) throws ValidationException, DataSourceException {
        
        this.validate();
        register(unitOfWork, true);
    }	
    
    /**
	 * Update this subcategory
	 */
	public void update(UnitOfWork unitOfWork) throws DataSourceException, ValidationException {
	    
		this.validate();
		register(unitOfWork, false);
	}

	/**
	 * Delete this subcategory
	 */
	public void delete(UnitOfWork unitOfWork, boolean ignoreWarnings) throws DataSourceException, ValidationException {
	    
		// throw validation fail if subcategory is in use
		if (!ignoreWarnings && DaoFactory.getSubcategoryDao(this.userConfig).isSubCategoryInUse(this)) {
		    
			throw new ValidationException(SubcategoryValidationFail.SUBCATEGORY_IN_USE);
		}

        boolean createdUnitOfWork = (unitOfWork == null);
        
        if (createdUnitOfWork) {
            
            unitOfWork = BoFactory.getUnitOfWork(this.userConfig);
        }

		unitOfWork.registerDeleted(this);

		// only commit if this method instance created the unit of work
		if (createdUnitOfWork) {
		    
			unitOfWork.commit();
		}		
	}	

	/**
	 * Register this subcategory as new or updated, committing if no unit of work is given
	 */
	private void register(UnitOfWork unitOfWork, boolean isNew) throws DataSourceException {
		
        boolean createdUnitOfWork = (unitOfWork == null);
        
        if (createdUnitOfWork) {
            
            unitOfWork = BoFactory.getUnitOfWork(this.userConfig);
        }
        
        if (isNew) {
        	
        	unitOfWork.registerNew(this);
        }
        else {
        	
        	unitOfWork.registerUpdated(this);
        }
        
        // only commit if this method instance created the unit of work
        if (createdUnitOfWork) {
            
            unitOfWork.commit();
        }
	}

    /**
     * {@inheritDoc}
     */
    public final String toString() {
        
        return this.name;
    }
    
    public final Integer getId() {
    
        return this.id;
    }

    public final void setId(Integer id) {
    
        this.id = id;
    }
 
    public final String getName() {
    
        return this.name;
    }

    public final void setName(String name) {
    
        this.name = (name != null) ? name.trim() : name;
    }

    public final Category getCategory() {
    
        return this.category;
    }

    public final void setCategory(Category category) {
    
        this.category = category;
    }
    
    /**
     * Hashcode based on ID
     */
    @Override
    public int hashCode() {
        
        final int prime = 31;
        int result = 1;
        result = prime * result + (this.id == null ? 0 : this.id.hashCode());
        return result;
    }

    /**
     * Equality based on ID
     */
    @Override
    public boolean equals(Object obj) {
        
        if (this == obj) {
			return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
        	return false;
        }
        Subcategory other = (Subcategory) obj;
        if (this.id == null) {
            return other.id == null;
        } 
        return this.id.equals(other.id);
    }
    
    /**
     * Compare subcategories by name
     */
	@Override
	public int compareTo(Subcategory object) {
		
		// null will by definition always be smaller
		if (object == null) {
			return 1;
		}
		
		int result = this.name.compareTo(object.name);
		
		return result != 0 ? result : Comparators.compareHashCode(this, object);
	}    
}
