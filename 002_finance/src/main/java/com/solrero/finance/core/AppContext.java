/*
 * Holds process-wide static state: a data source and its database type, set whenever an instance
 * is constructed; a HiDPI flag, computed once when the class loads; and two integer ids read and
 * written through static accessors. The constructor must run before closeDatabase or getDataSource
 * is used, because both work on the static field that only the constructor fills. Each new
 * instance replaces the previously stored data source.
 */
package com.solrero.finance.core;

import com.solrero.finance.core.persistence.database.DataSource2;
import com.solrero.finance.core.persistence.database.DatabaseType;
import com.solrero.finance.core.persistence.database.h2.H2Database;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.lang.reflect.Field;

import org.apache.commons.lang3.SystemUtils;

public class AppContext {

    private static DatabaseType databaseType = null;
    private static DataSource2 dataSource = null;

    private static boolean hiDpi = false;

    static {
        // Initialize retina flag.
        if (SystemUtils.IS_JAVA_1_6) {
            // On Java 1.6 the scale factor comes from a desktop property, and only a Float equal
            // to 2.0 marks the display as HiDPI.
            Object factor = Toolkit.getDefaultToolkit().getDesktopProperty("apple.awt.contentScaleFactor");

            try {
                // A non-Float property value throws ClassCastException here, which is caught and
                // printed, so the flag stays false.
                hiDpi = factor != null && ((Float) factor).equals(new Float(2.0));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice device = env.getDefaultScreenDevice();

            try {
                // Newer runtimes read a private field named scale on the default screen device by
                // reflection; if that field is absent or unreadable, the exception is swallowed
                // and the flag stays false.
                Field field = device.getClass().getDeclaredField("scale");

                if (field != null) {
                    field.setAccessible(true);
                    Object scale = field.get(device);

                    // Only a scale of exactly 2 counts, so a scale of 3 leaves the flag false.
                    if (scale instanceof Integer && (Integer) scale == 2) {
                        hiDpi = true;
                    }

                }

            } catch (Exception significantlyIgnored) {
                // No HiDPI.
            }

        }

    }

    private static Integer primaryId = null;
    private static Integer secondaryId = null;

    public AppContext(DataSource2 dataSource) {
        if (dataSource == null) {
            throw new IllegalStateException("Data source has to be specified.");
        }

        AppContext.dataSource = dataSource;

        // Any data source that is not an H2Database leaves the database type at its earlier value,
        // which starts as null.
        if (dataSource instanceof H2Database) {
            databaseType = DatabaseType.H2_DATABASE;
        }

    }

    public static void closeDatabase() {
        dataSource.close();
    }

    /**
     * Returns which persistence mechanism is being currently used to store data.
     * 
     * @return Database type.
     */
    public static final DatabaseType getDatabaseType() {
        return AppContext.databaseType;
    }

    public static final DataSource2 getDataSource() {
        return dataSource;
    }

    public static boolean isHiDpi() {
        return hiDpi;
    }

    public static Integer getPrimaryId() {
        return primaryId;
    }

    public static void setPrimaryId(Integer primaryId) {
        AppContext.primaryId = primaryId;
    }

    public static Integer getSecondaryId() {
        return secondaryId;
    }

    public static void setSecondaryId(Integer secondaryId) {
        AppContext.secondaryId = secondaryId;
    }

}
