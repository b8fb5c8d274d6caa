package oracle.dbtools.migration.workbench.core.navigator;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up message strings for the navigator package.
 */
public class Messages
{
	private static final String BUNDLE_NAME = "oracle.dbtools.migration.workbench.core.navigator.messages";
  /**
   * The bundle is loaded once, during class initialization.
   */
  private static final ResourceBundle RESOURCE_BUNDLE = 
    ResourceBundle.getBundle( "oracle.dbtools.migration.workbench.core.navigator.messages" );

  /**
   * Private Constructor.
   */
  private Messages() {}

  /**
   * @param key The message key, defined in the properties file
   * @return The message text associated with the key
   */
  public static String getString( final String key )
  {
    try
    {
      return RESOURCE_BUNDLE.getString( key );
    }
    catch ( MissingResourceException e )
    {
      // A missing key is returned as !key! instead of throwing, so the gap shows up in the UI.
      return '!' + key + '!';
    }
  }
}
