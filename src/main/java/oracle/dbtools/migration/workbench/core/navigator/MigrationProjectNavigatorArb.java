/*
 * Gives static access to the messages, images, icons and integers of the migration project
 * navigator's resource bundle. A single instance is built when the class loads, and each static
 * accessor delegates to the matching MessagesBase implementation method.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import java.awt.Image;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class MigrationProjectNavigatorArb extends MessagesBase {

    //key list
    public static final String NEW_PROJECT_CMD = "NEW_PROJECT_CMD";
    /**
     * The value of each key constant is its own name, so it must match the key spelled the same
     * way in the bundle.
     */
    public static final String FAILED_RENAME_TITLE = "FAILED_RENAME_TITLE";
    public static final String APPLICATION_FILE_COMPARE_TO_ORIGINAL_CMD = "APPLICATION_FILE_COMPARE_TO_ORIGINAL_CMD";
    public static final String FAILED_DUPLICATE_NAME_MESSAGE = "FAILED_DUPLICATE_NAME_MESSAGE";
    public static final String NEW_PROJECT_DESCRIPTION = "NEW_PROJECT_DESCRIPTION";
    public static final String NEW_CAPTURE_CMD = "NEW_CAPTURE_CMD";
    public static final String MIG_PRJ_SELECT_REPO_MSG = "MIG_PRJ_SELECT_REPO_MSG";
    public static final String REFRESH_CMD = "REFRESH_CMD";
    public static final String CONVERTED_PAGE = "CONVERTED_PAGE";
    public static final String APPLICATION_FILE_EDIT_CMD = "APPLICATION_FILE_EDIT_CMD";
    public static final String DELETE_PROMPT = "DELETE_PROMPT";
    public static final String NEW_PROJECT_TITLE = "NEW_PROJECT_TITLE";
    public static final String APPLICATION_SCAN_CMD = "APPLICATION_SCAN_CMD";
    public static final String GENERATE_PAGE = "GENERATE_PAGE";
    public static final String RENAME_PROJECT_PROMPT = "RENAME_PROJECT_PROMPT";
    public static final String MIG_PRJ_SELECT_REPO_TIP = "MIG_PRJ_SELECT_REPO_TIP";
    public static final String DELETE_CMD = "DELETE_CMD";
    public static final String RENAME_PROJECT_TITLE = "RENAME_PROJECT_TITLE";
    public static final String DATAMOVE_PAGE = "DATAMOVE_PAGE";
    public static final String CONVERTED_DATABASE_OBJECT_FOLDER_LABEL = "CONVERTED_DATABASE_OBJECT_FOLDER_LABEL";
    public static final String MIG_PRJ_NAV_ROOT_LABEL = "MIG_PRJ_NAV_ROOT_LABEL";
    public static final String DELETE_TITLE = "DELETE_TITLE";
    public static final String RENAME_PROJECT_CMD = "RENAME_PROJECT_CMD";
    public static final String MIG_PRJ_NAV_LABEL = "MIG_PRJ_NAV_LABEL";

    /**
     * The bundle name is this class's fully qualified name, so the resource is looked up in this
     * class's package.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.migration.workbench.core.navigator.MigrationProjectNavigatorArb"; //$NON-NLS-1$
    /**
     * An eager singleton created at class initialisation, so every accessor works without any
     * setup call.
     */
    private static final MigrationProjectNavigatorArb INSTANCE = new MigrationProjectNavigatorArb();

    private MigrationProjectNavigatorArb() {
        // The bundle is loaded through this class's own class loader, so it is resolved from
        // wherever this class was loaded.
        super(BUNDLE_NAME, MigrationProjectNavigatorArb.class.getClassLoader());
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * A shorter alias that returns exactly what getString returns.
     */
    public static String get(String key) {
    	return getString(key);
    }
    
    public static Image getImage(String key) {
        return INSTANCE.getImageImpl(key);
    }

    /**
     * The values are passed to formatImpl, which builds the message from the pattern stored under
     * the key.
     */
    public static String format(String key, Object... values) {
        return INSTANCE.formatImpl(key, values);
    }

    /**
     * Icons and images come from the same bundle through the base class's lookup, keyed like the
     * strings.
     */
    public static Icon getIcon(String key) {
        return INSTANCE.getIconImpl(key);
    }

    /**
     * Returns the bundle entry for the key as an Integer through the base class's getIntegerImpl.
     */
    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }

}
