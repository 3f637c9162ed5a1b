package com.solrero.finance.core.exceptions;

/**
 * Exception with error code.
 */
public final class BackupFailedException extends Exception {

    private int errorCode = 0;

    /**
     * Constructor with error code.
     *
     * @param errorCode the error code
     */
    public BackupFailedException(final int errorCode) {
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
