package com.solrero.finance.core.budget.bo;

import com.solrero.finance.core.BoFactory;
import com.solrero.finance.core.DaoFactory;
import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.budget.dao.CategoryBudgetDao;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.core.persistence.UnitOfWork;
import com.solrero.finance.core.types.ValidationFail;

/**
 * Object that contains the budget and month for a given income or expense category.
 */
public class CategoryBudget extends Budget {

    /**
     * Validations failing for the CategoryBudget
     */
    public enum CategoryBudgetValidationFail implements ValidationFail {

        CATEGORY_NOT_DEFINED;

    }

    /**
     * internal identifier for the category
     */
    private Integer categoryId = null;

    /**
     * Sole constructor.
     */
    public CategoryBudget(UserConfig userConfig) {
        super(userConfig);
    }

    @Override
    protected void validate() throws ValidationException {
        // Runs the base checks first so that validationException is set. The base throw is
        // swallowed so category and base fails are reported together.
        try {
            super.validate();
        } catch (ValidationException e) {
            // doesn't rethrow here to put all the validations in the same set
        }
        if (categoryId == null) {
            validationException.addValidationFail(CategoryBudgetValidationFail.CATEGORY_NOT_DEFINED);
        }
        if (validationException.validationFailing()) {
            throw validationException;
        }
    }

    @Override
    public void save(UnitOfWork unitOfWork) throws ValidationException, DataSourceException {
        // Validation runs before the base save, so an invalid budget is rejected even when a zero
        // budget would later be skipped.
        validate();
        super.save(unitOfWork);
    }

    /**
     * Delete the budget. There are three delete options defined.
     * <p>
     * <ul>
     * <li><b>THIS MONTH:</b> deletes the budget for the month defined.
     * <li><b>FROM THIS MONTH TO FUTURE:</b> deletes the budget from the month defined to the future.
     * <li><b>ALL:</b> deletes all budgets defined.
     * </ul>
     */
    public void delete(UnitOfWork unitOfWork, BudgetDeleteOptions budgetDeleteOptions) throws DataSourceException {
        // A null budgetDeleteOptions throws NullPointerException at the first equals. A null unit
        // of work is created here and committed at the end.
        boolean ownerUnitOfWork = unitOfWork == null;
        if (ownerUnitOfWork) {
            // in case that it doesn't receive a unitOfWork it creates a new one
            unitOfWork = BoFactory.getUnitOfWork(userConfig);
        }
        // dao for the category budget
        CategoryBudgetDao categoryBudgetDao = DaoFactory.getCategoryBudgetDao(userConfig);
        // Only THIS_MONTH is registered with the unit of work. The other two options go straight
        // to the dao instead of being registered.
        if (budgetDeleteOptions.equals(BudgetDeleteOptions.THIS_MONTH)) {
            // deletes the exact budget for this month
            unitOfWork.registerDeleted(this);
        } else if (budgetDeleteOptions.equals(BudgetDeleteOptions.FROM_THIS_MONTH_TO_FUTURE)) {
            // delete directly from the database all budgets from this month to the future
            categoryBudgetDao.delete(categoryId, type, month, null);
        } else if (budgetDeleteOptions.equals(BudgetDeleteOptions.ALL)) {
            // delete directly from the database all budgets
            categoryBudgetDao.delete(categoryId, type, null, null);
        }
        // if own the unionOfWork commits it
        if (ownerUnitOfWork) {
            // Commits only a unit of work created above; a unit of work passed in by the caller is
            // left open.
            unitOfWork.commit();
        }
    }

    /**
     * Returns the category identifier for the budget
     * <p>
     * Not nullable
     * 
     * @return Returns the category identifier for the budget
     */
    public Integer getCategoryId() {
        return categoryId;
    }

    /**
     * Sets the category identifier for the budget
     * <p>
     * Not nullable
     * 
     * @param categoryId
     *            category id for the budget
     */
    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

}
