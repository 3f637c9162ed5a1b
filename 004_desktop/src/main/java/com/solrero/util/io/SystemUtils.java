package com.solrero.util.io;

import java.io.File;
import java.net.URISyntaxException;
import java.security.CodeSource;

public class SystemUtils {

    private static final String APP_BUNDLE_EXTENSION = ".app";

    /**
     * Returns the directory the class was loaded from: the directory holding its jar file,
     * or the class path root directory if the class is not in a jar.
     */
    public static String getClassDirectory(Class<?> clazz) {
        File location = getCodeLocation(clazz);
        if (location == null) {
            return null;
        }
        File directory = location.isFile() ? location.getParentFile() : location;
        return directory.getAbsolutePath();
    }

    /**
     * Returns the path of the Mac OS X application bundle (the enclosing *.app directory)
     * this program runs from, or the class directory if it does not run from a bundle.
     */
    public static String getPathToAppBundle() {
        File location = getCodeLocation(SystemUtils.class);
        for (File file = location; file != null; file = file.getParentFile()) {
            if (file.isDirectory() && file.getName().endsWith(APP_BUNDLE_EXTENSION)) {
                return file.getAbsolutePath();
            }
        }
        return getClassDirectory(SystemUtils.class);
    }

    private static File getCodeLocation(Class<?> clazz) {
        CodeSource codeSource = clazz.getProtectionDomain().getCodeSource();
        if (codeSource == null || codeSource.getLocation() == null) {
            return null;
        }
        try {
            return new File(codeSource.getLocation().toURI()).getAbsoluteFile();
        } catch (URISyntaxException | IllegalArgumentException e) {
            return new File(codeSource.getLocation().getPath()).getAbsoluteFile();
        }
    }
}
