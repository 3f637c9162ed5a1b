/*
 * Base for business objects: each keeps the UserConfig given to its constructor and must implement
 * validate, which may raise validation or data-source errors.
 */
package com.solrero.finance.core.types;

import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.ValidationException;

public abstract class Bo {
	protected UserConfig userConfig;

	public Bo(UserConfig userConfig) {
		this.userConfig = userConfig;
	}

	protected abstract void validate() throws ValidationException, DataSourceException;

}
