/*
 * Looks up localized strings for these nodes in a resource bundle loaded once, when the class
 * loads.
 */
package oracle.dbtools.migration.workbench.core.navigator.nodes;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
  private static final String BUNDLE_NAME = "oracle.dbtools.migration.workbench.core.navigator.nodes.messages";
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("oracle.dbtools.migration.workbench.core.navigator.nodes.messages");

  private Messages() {
  }

  public static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    }
    catch (MissingResourceException e) {
    }
    // A missing key returns the key wrapped in exclamation marks, such as !title!, instead of
    // throwing.
    return '!' + key + '!';
  }
}
