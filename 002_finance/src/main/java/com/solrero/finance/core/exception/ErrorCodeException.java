package com.solrero.finance.core.exception;

/**
 * Exception with error code.
 */
public final class ErrorCodeException extends Exception {

    private int errorCode = 0;

    /**
     * Constructor with error code.
     *
     * @param errorCode the error code
     */
    public ErrorCodeException(final int errorCode) {
        super();
        this.errorCode = errorCode;
    }

    /**
     * Get the error code.
     * 
     * @return error code
     */
    public final int getErrorCode() {
        return errorCode;
    }
}
