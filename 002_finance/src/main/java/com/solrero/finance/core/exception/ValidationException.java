package com.solrero.finance.core.exception;

import com.solrero.finance.core.domain.ValidationError;

import java.util.ArrayList;
import java.util.List;

/**
 * Exception that contains a list of validation errors.
 */
public final class ValidationException extends Exception {

    private List errors = new ArrayList();

    /**
     * Default constructor.
     */
    public ValidationException() {
    }

    /**
     * Constructor with element.
     *
     * @param error the validation error
     */
    public ValidationException(final ValidationError error) {
        super();
        this.addError(error);
    }

    /**
     * Add a validation error code.
     * 
     * @param validationError the validation error
     */
    public final void addError(final ValidationError validationError) {
        this.errors.add(validationError);
    }

    /**
     * Add multiple validation errors.
     * 
     * @param validationErrors the validation errors
     */
    public final void addErrors(final List validationErrors) {
    	this.errors.addAll(validationErrors);
    }

    /**
     * Checks if the exception contains a specific error code.
     * 
     * @param validationError the validation error
     * @return true if the error is contained
     */
    public final boolean containsError(final ValidationError validationError) {
    	return this.errors.contains(validationError);
    }

    /**
     * Returns the validation errors.
     * 
     * @return validation errors
     */
    public final List getErrors() {
    	return this.errors;
    }

    /**
     * Checks if the exception contains any error.
     * 
     * @return true if the exception contains at least one error
     */
    public final boolean hasErrors() {
    	if (this.errors.size() > 0) {
    		return true;
    	}
    	return false;
    }
}
