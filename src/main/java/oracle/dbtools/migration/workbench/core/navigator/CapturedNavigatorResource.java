package oracle.dbtools.migration.workbench.core.navigator;

import java.awt.Image;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * A factory for creating CapturedNavigatorResource objects.
 */
public class CapturedNavigatorResource extends MessagesBase {
  
  /** The Constant USERS_ICON. */
  public static final String USERS_ICON = "USERS_ICON";
  
  /** The Constant USERS_FOLDER_ICON. */
  public static final String USERS_FOLDER_ICON = "USERS_FOLDER_ICON";
  
  /** The Constant USERS_LABEL. */
  public static final String USERS_LABEL = "USERS_LABEL";

  

  /** The Constant BUNDLE_NAME. */
  private static final String BUNDLE_NAME = "oracle.dbtools.migration.workbench.core.navigator.CapturedNavigatorResource"; 

  /** The Constant INSTANCE. */
  private static final CapturedNavigatorResource INSTANCE = new CapturedNavigatorResource();

  /**
   * Creates the resource backed by the bundle.
   */
  private CapturedNavigatorResource() {
    // Every static accessor delegates to this single instance, which is bound to BUNDLE_NAME.
    super(BUNDLE_NAME);
  }

  /**
   * Gets a string.
   *
   * @param key The key
   * @return The String
   */
  public static String getString(String key) {
    // Lookup, formatting and fallback behaviour all come from MessagesBase.
    return INSTANCE.getStringImpl(key);
  }
  
  /**
   * Get.
   *
   * @param key The key
   * @return The String
   */
  public static String get(String key) {
    // Alias for getString.
    return getString(key);
  }

  /**
   * Gets an image.
   *
   * @param key The key
   * @return The Image
   */
  public static Image getImage(String key) {
    return INSTANCE.getImageImpl(key);
  }

  /**
   * Formats a message.
   *
   * @param key The key
   * @param args The arguments
   * @return The formatted String
   */
  public static String format(String key, Object... args) {
    return INSTANCE.formatImpl(key, args);
  }

  /**
   * Gets an icon.
   *
   * @param key The key
   * @return The Icon
   */
  public static Icon getIcon(String key) {
    return INSTANCE.getIconImpl(key);
  }

  /**
   * Gets an integer.
   *
   * @param key The key
   * @return The Integer
   */
  public static Integer getInteger(String key) {
    return INSTANCE.getIntegerImpl(key);
  }
}
