package com.solrero.finance.core.category.bo;

import com.solrero.finance.core.BoFactory;
import com.solrero.finance.core.DaoFactory;
import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.category.dao.CategoryDao;
import com.solrero.finance.core.category.dao.SubcategoryDao;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.core.persistence.UnitOfWork;
import com.solrero.finance.core.sorting.Comparators;
import com.solrero.finance.core.types.Bo;
import com.solrero.finance.core.types.ValidationFail;

import java.util.List;

/**
 * A business transaction category. 
 * 
 */
public class Category extends Bo implements Comparable<Category> {

    /**
     * Validation fails for categories
     * 
     */
    public static enum CategoryValidationFail implements ValidationFail {
        /**
         * Category name not defined
         */
        CATEGORY_NAME_NOT_DEFINED,
        
        /**
         * category name is too long
         */
        LONG_CATEGORY_NAME,
        
        /**
         * This name has already been used
         */
        DUPLICATE_CATEGORY_NAME,
        
        /**
         * Warning: this category is in use
         */
        CATEGORY_IN_USE_WARN,
        
        /**
         * Warning: this category contains subcategories that will also be deleted if it is deleted
         */
        CATEGORY_CONTAINS_SUBCATEGORIES_WARN        
    }
	
    /**
     * Category ID
     */
	protected Integer id = null;
	
	/**
	 * Category name (maximum length is 25 characters)
	 */
	protected String name = null;
	
	/**
	 * Keep track of whether update() has been called.
	 */
	private boolean updating = false;
	
	/**
	 * Keep track of the last {@link ValidationException} that occurred
	 */
	private ValidationException validationException = null;
	
	public Category(UserConfig userConfig) {
	    
	    super(userConfig);
	}

    /**
     * Validate this category
     */
    @Override
    protected void validate() throws ValidationException {
        
        // A fresh exception on each call, so fails from an earlier validation never carry over
        // into this one.
        this.validationException = new ValidationException();
        
        /*
         * Check the category name
         */
        if (this.name == null || this.name.trim().isEmpty()) {
            
            this.validationException.addValidationFail(CategoryValidationFail.CATEGORY_NAME_NOT_DEFINED);
        }
        else {
            
            // The name is already trimmed by setName, so surrounding blanks do not count towards
            // the 25-character limit.
            if (this.name.length() > 25) {
                
                // too long
                this.validationException.addValidationFail(CategoryValidationFail.LONG_CATEGORY_NAME);
            }
        }
        
        // The duplicate lookup runs even when the name is missing, so that fail can be reported
        // together with the name fails.
        try {
            
            CategoryDao dao = DaoFactory.getCategoryDao(this.userConfig);
            Category c = dao.getCategory(this.name);
            
            // A stored row with this name is a duplicate unless update() is running and the row
            // has this category's ID, since equals compares IDs only. During save() every match is
            // a duplicate.
            if (c != null && !(this.updating && c.equals(this))) {
                
                this.validationException.addValidationFail(CategoryValidationFail.DUPLICATE_CATEGORY_NAME);
            }
        }
        catch (DataSourceException e) {
            
            // TODO pass an appropriate error message 
            e.printStackTrace();
        }
        
        /*
         * Throw exception if validation fails
         */
        if (this.validationException.validationFailing()) {
            
            throw this.validationException;
        }        
    }

    /**
     * Save this category
     */
    public void save(UnitOfWork unitOfWork) throws ValidationException, 
    											   DataSourceException {
        
        // Validation comes first, so a category with fails is never registered with the unit of
        // work.
        this.validate();
        
        // A caller that passes its own unit of work must commit it. Only a unit of work created
        // here is committed here.
        boolean createdUnitOfWork = false;
        
        // create unit of work for saving
        if (unitOfWork == null) {
            
            unitOfWork = BoFactory.getUnitOfWork(this.userConfig);
            createdUnitOfWork = true;
        }
        
        unitOfWork.registerNew(this);
        
        // only commit if this method instance created the unit of work
        if (createdUnitOfWork) {
            
            unitOfWork.commit();
        }        
    }	
    
    /**
	 * Update this category
	 */
	public void update(UnitOfWork unitOfWork) throws DataSourceException,
													 ValidationException {
	    
		// Set before validate() so that the duplicate check accepts this category's own stored
		// row. It is cleared after the unit of work is handled.
		this.updating = true;
		
		this.validate();
        
        boolean createdUnitOfWork = false;
        
        // create unit of work for saving
        if (unitOfWork == null) {
            
            unitOfWork = BoFactory.getUnitOfWork(this.userConfig);
            createdUnitOfWork = true;
        }
        
        unitOfWork.registerUpdated(this);
        
        // only commit if this method instance created the unit of work
        if (createdUnitOfWork) {
            
            unitOfWork.commit();
        }
        
        this.updating = false;		
	}

	/**
	 * Delete this category
	 */
	public void delete(UnitOfWork unitOfWork,
	                   boolean ignoreWarnings) throws DataSourceException, 
	                                                  ValidationException {
	    
		// throw validation fails if category is in use or if it contains subcategories
		if (!ignoreWarnings) {
		    
		    // Both warnings are collected before throwing, so the caller sees all of them at once.
		    // With ignoreWarnings set, none of these lookups run.
		    this.validationException = new ValidationException();
            
            SubcategoryDao dao = DaoFactory.getSubcategoryDao(this.userConfig);
            List<Subcategory> subcategories = dao.getSubCategories(this);
            
            if (subcategories.size() > 0) {
                
                this.validationException.addValidationFail(CategoryValidationFail.CATEGORY_CONTAINS_SUBCATEGORIES_WARN);
            }
            
            CategoryDao categoryDao = DaoFactory.getCategoryDao(this.userConfig);
            boolean categoryInUse = categoryDao.isCategoryInUse(this);
            
            if (categoryInUse) {
                
                this.validationException.addValidationFail(CategoryValidationFail.CATEGORY_IN_USE_WARN);
            }
            
            /*
             * Throw exception if validation fails
             */
            if (this.validationException.validationFailing()) {
                
                throw this.validationException;
            }
		}

        boolean createdUnitOfWork = false;
        
        // create unit of work for saving
        if (unitOfWork == null) {
            
            unitOfWork = BoFactory.getUnitOfWork(this.userConfig);
            createdUnitOfWork = true;
        }

		unitOfWork.registerDeleted(this);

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
    
    /**
     * @return the ID in the database
     */
    public final Integer getId() {
    
        return this.id;
    }

    /**
     * @param id the ID in the database
     */
    public final void setId(Integer id) {
    
        this.id = id;
    }
 
    /**
     * @return the name of the category
     */
    public final String getName() {
    
        return this.name;
    }

    /**
     * @param name the name of the category
     */
    public final void setName(String name) {
    
        // A null name stays null. validate() then reports it as not defined.
        this.name = (name != null) ? name.trim() : name;
    }
    
    /**
     * Hashcode based on ID
     */
    @Override
    public int hashCode() {
        
        // Only the ID is hashed, to stay consistent with equals. Every category without an ID
        // hashes to 31 * 1 + 0 = 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + 
        		 (this.id == null ? 0 : this.id.hashCode());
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
        if (obj == null) {
			
        	return false;
        }
        if (getClass() != obj.getClass()) {
			
        	return false;
        }
        Category other = (Category) obj;
        // Two categories that both lack an ID are equal.
        if (this.id == null) {
            
            if (other.id != null)
                return false;
        } 
        else if (!this.id.equals(other.id)) {
        
        	return false;
        }
        return true;
    }
    
    /**
     * Compare categories to other categories
     */
	@Override
	public int compareTo(Category object) {
		
		// null will by definition always be smaller
		if (object == null) {
			
			// A null argument sorts before this category.
			return 1;
		}
		
		// String.compareTo orders names case-sensitively. When the names are equal,
		// Comparators.compareHashCode decides.
		if (this.name.compareTo(object.name) < 0) {
		    
			return -1;
		}
		if (this.name.compareTo(object.name) > 0) {
		    
			return 1;
		}        
        
        return Comparators.compareHashCode(this, object);
	}    
}
