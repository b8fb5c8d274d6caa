/*
 * Looks up message text in the package's messages bundle, which is loaded once when the class
 * initializes. A missing key comes back wrapped in exclamation marks, for example !Key!.
 */
package oracle.dbtools.migration.datamove.online;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
  private static final String BUNDLE_NAME = "oracle.dbtools.migration.datamove.online.messages";
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("oracle.dbtools.migration.datamove.online.messages");

  private Messages() {
  }

  public static String getString(String key) { try { return RESOURCE_BUNDLE.getString(key); } catch (MissingResourceException e) {
    }
    return '!' + key + '!';
  }
}
