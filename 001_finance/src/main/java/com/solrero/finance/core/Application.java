/*
 * Holds process-wide static state: the database passed to the constructor, its data source type,
 * and a Retina display flag computed once when the class loads. The factories read
 * getDataSourceType(), so an Application must be constructed before any DAO or unit of work is
 * requested. loadApplication() then opens the connection.
 */
package com.solrero.finance.core;

import com.solrero.finance.core.exceptions.DataSourceConnectionException;
import com.solrero.finance.core.persistence.database.Database;
import com.solrero.finance.core.persistence.database.h2.H2EmbeddedDatabase;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.lang.reflect.Field;

import org.apache.commons.lang3.SystemUtils;

public class Application {
	
	private static Database.DataSourceType DATA_SOURCE_TYPE = null;
	private static Database DATABASE = null;
	private static boolean RETINA;

	static {
		// On Java 6 the scale comes from a desktop property, and on Java 7 from the device's
		// private "scale" field via reflection. Other versions leave RETINA false.
		if (SystemUtils.IS_JAVA_1_6) {
			// Check if we're on a Mac Retina display
			final Object property = Toolkit.getDefaultToolkit().getDesktopProperty("apple.awt.contentScaleFactor");
			try {
				// A property that is not a Float throws ClassCastException, which is caught,
				// leaving RETINA false.
				RETINA = property != null && ((Float) property).equals(new Float(2));
			} catch (final Exception exc) {
				exc.printStackTrace();
			}
		} else if (SystemUtils.IS_JAVA_1_7) {
			final GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
			GraphicsDevice device = env.getDefaultScreenDevice();
			try {
				Field field = device.getClass().getDeclaredField("scale");
				if (field != null) {
					field.setAccessible(true);
					Object scale = field.get(device);
					if (scale instanceof Integer && ((Integer) scale).intValue() == 2) {
						RETINA = true;
					}
				}
			} catch (final Exception ignore) {
			}
		}
	}

	/**
	 * Each construction overwrites the static database for the whole process. The data source type
	 * is set only for H2EmbeddedDatabase and stays null otherwise.
	 */
	public Application(final Database database) {
		if (database == null)
			throw new IllegalStateException("Data source has to be specified.");
		DATABASE = database;
		
		// Define datasource type
		if (DATABASE instanceof H2EmbeddedDatabase)
			DATA_SOURCE_TYPE = Database.DataSourceType.H2_DATABASE;
	}

	public void loadApplication() throws DataSourceConnectionException {
		// Connect data source
		DATABASE.openDatabase();
	}

	public final static Database.DataSourceType getDataSourceType() {
		return DATA_SOURCE_TYPE;
	}

	public final static Database getDatabase() {
		return DATABASE;
	}

	public static boolean isRetina() {
		return RETINA;
	}
}
