package com.solrero.finance.core.persistence.database.h2;

import com.solrero.finance.core.task.ErrorCode;

public enum RestoreErrorCode implements ErrorCode {
	
	RESTORE_FILE_NAME_NOT_DEFINED,
	RESTORE_FILE_NOT_EXISTS;
	
}
