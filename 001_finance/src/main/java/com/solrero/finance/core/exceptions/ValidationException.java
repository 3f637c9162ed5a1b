package com.solrero.finance.core.exceptions;

import com.solrero.finance.core.types.ValidationFail;

import java.util.ArrayList;
import java.util.List;

/**
 * Exception that contains a list of validation errors.
 */
public final class ValidationException extends Exception {

    private List<ValidationFail> errors = new ArrayList<ValidationFail>();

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
    public ValidationException(final ValidationFail error) {
        super();
        this.addValidationFail(error);
    }

    /**
     * Add a validation error code.
     * 
     * @param validationError the validation error
     */
    public final void addValidationFail(final ValidationFail validationError) {
        this.errors.add(validationError);
    }

    /**
     * Add multiple validation errors.
     * 
     * @param validationErrors the validation errors
     */
    public final void addValidationFails(final List<ValidationFail> validationErrors) {
    	this.errors.addAll(validationErrors);
    }

    /**
     * Checks if the exception contains a specific error code.
     * 
     * @param validationError the validation error
     * @return true if the error is contained
     */
    public final boolean containsValidationFail(final ValidationFail validationError) {
    	return this.errors.contains(validationError);
    }

    /**
     * Returns the validation errors.
     * 
     * @return validation errors
     */
    public final List<ValidationFail> getValidationFails() {
    	return this.errors;
    }

    /**
     * Checks if the exception contains any error.
     * 
     * @return true if the exception contains at least one error
     */
    public final boolean validationFailing() {
    	if (this.errors.size() > 0) {
    		return true;
    	}
    	return false;
    }
}
