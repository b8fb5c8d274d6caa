/*
 * Gives static access to the add-in's message bundle through one shared MessagesBase instance,
 * with lookups for plain strings, formatted strings, images and icons. getString(int) maps an old
 * numeric index to a key by scanning the public int fields of MigrationAddinArb_ja for one whose
 * value matches, then looks up that field's name as a key.
 */
package oracle.dbtools.migration.workbench.core;

import java.awt.Image;
import java.lang.reflect.Field;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class MigrationAddinArb extends MessagesBase {

    private MigrationAddinArb() {
        super(BUNDLE_NAME, MigrationAddinArb.class.getClassLoader());
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /*
     * Older callers use the indices of the array bundle (see MigrationAddinArb_ja);
     * the index names the key.
     */
    public static String getString(int index) {
        try {
            for (Field field : MigrationAddinArb_ja.class.getFields()) {
                // The first match wins; with two constants of the same value, the result depends
                // on getFields order, which Java does not fix.
                if (field.getType() == int.class && field.getInt(null) == index) {
                    return getString(field.getName());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // Example: if no constant holds 42, the call returns "!42!" instead of throwing.
        return "!" + index + "!";
    }

    public static String get(String key) {
        return getString(key);
    }

    public static Image getImage(String key) {
        return INSTANCE.getImageImpl(key);
    }

    public static String format(String key, Object... args) {
        return INSTANCE.formatImpl(key, args);
    }

    public static Icon getIcon(String key) {
        return INSTANCE.getIconImpl(key);
    }

    private static final String BUNDLE_NAME = "oracle.dbtools.migration.workbench.core.MigrationAddinArb";
    /**
     * Created once when the class initialises; every static lookup goes through it.
     */
    private static final MigrationAddinArb INSTANCE = new MigrationAddinArb();
}
