/*
 * Enumerates three environment kinds: rich client, Android and web.
 */
package com.solrero.finance.core;

public enum Environment {

	RICH_CLIENT, ANDROID, WEB;
}
