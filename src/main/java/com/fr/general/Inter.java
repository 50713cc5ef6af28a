package com.fr.general;

import java.util.ResourceBundle;

/**
 * The engine's texts, from the bundle com/fr/general/locale.properties.
 */
public class Inter {
    public static String getLocText(String key) {
        // A missing key throws MissingResourceException.
        return ResourceBundle.getBundle("com.fr.general.locale").getString(key);
    }
}
