package com.solrero.finance.gui.common.resources;

import com.solrero.finance.core.domains.LocaleDomain;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

/**
 * Utility Class for retrieving Resource Bundles for the UI internationalisation
 * 
 */
//TODO: Test these Methods
public class ResourceLoader {

    private static final String MESSAGES_FILE_NAME = "messages";//$NON-NLS-1$
    private static final String CATEGORIES_FILE_NAME = "categories";//$NON-NLS-1$
    
    /**
     * Loads the Resource Bundle for the specified <code>locale</code>. If that
     * Resource Bundle does not exist, the default Resource Bundle is returned.
     * That is the Resource Bundle for {@link LocaleDomain#getDefaultAppLocale()}
     * 
     * @param locale Locale
     * @return ResourceBundle 
     */
    public static final ResourceBundle loadBundle(Locale locale) {
        ResourceBundle resourceBundle = null;
        
        try {
            // The base name is built from this class's package, and this class's loader is used,
            // so the messages files are found beside this class on the classpath.
            resourceBundle = ResourceBundle.getBundle(ResourceLoader.class.getPackage().getName() + "/" + MESSAGES_FILE_NAME, //$NON-NLS-1$
                    locale, 
                    ResourceLoader.class.getClassLoader());
        } catch (MissingResourceException e) {
            // load default language messages
            resourceBundle = ResourceBundle.getBundle(ResourceLoader.class.getPackage().getName() + "/" + MESSAGES_FILE_NAME, //$NON-NLS-1$
                    LocaleDomain.getDefaultAppLocale(), 
                    ResourceLoader.class.getClassLoader());
        }
        
        return resourceBundle;
    }

    /**
     * Loads the InputStream for the categories XML file of the specified <code>locale</code>
     * 
     * @param locale Locale
     * @return InputStream 
     */
    public static final InputStream loadCategories(Locale locale) {
        // The name has no leading slash, so it resolves in this class's package. Only the language
        // is used: Locale("de", "AT") looks up categories_de.xml. The stream is null when no file
        // exists, and the caller must close it.
        InputStream stream = ResourceLoader.class.getResourceAsStream(CATEGORIES_FILE_NAME + "_" + locale.getLanguage() + ".xml");//$NON-NLS-1$//$NON-NLS-2$
        return stream;
    }
    
    /**
     * fileName is resolved relative to this class's package, like the categories files.
     */
    private static Set<Object> getPropertyFileKeys(String fileName) throws IOException {
        InputStream stream = ResourceLoader.class.getResourceAsStream(fileName);
        
        Properties properties = new Properties();
        properties.load(stream);
        
        return properties.keySet();
    }
    
    /**
     * Tests that the keys of different properties files are always synchronized
     * @param args String[]
     * @throws Exception
     */
    //TODO: Add this to unit or suit test or build test
    public static void main(String[] args) throws Exception {
        List<Set> keyList = new ArrayList<Set>();

        /* Load keyList with properties files */
        keyList.add(getPropertyFileKeys("messages" + ".properties"));//$NON-NLS-1$//$NON-NLS-2$
        keyList.add(getPropertyFileKeys("messages" + "_de" + ".properties"));//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$

        //test if the keys of each file are equal to those of the next one
        for (int i = 0; i < keyList.size(); i++) {
            // Each file is compared only with the next one; equality carries along the list, so
            // all files end up with the same key set. Key order is ignored.
            if (i + 1 < keyList.size()) {
                if (!CollectionUtils.isEqualCollection(keyList.get(i), keyList.get(i + 1))) {
                    throw new Exception("Message property files are not synchronized");//$NON-NLS-1$
                }
            }
        }
    }
}
