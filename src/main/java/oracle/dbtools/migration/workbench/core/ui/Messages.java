/*
 * Looks up UI strings in a resource bundle that is loaded once, when the class initializes.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key gives "!key!" instead of throwing, so the gap shows in the UI.
            return '!' + key + '!';
        }
    }

    private static final String BUNDLE_NAME = "oracle.dbtools.migration.workbench.core.ui.messages"; //$NON-NLS-1$
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
}
