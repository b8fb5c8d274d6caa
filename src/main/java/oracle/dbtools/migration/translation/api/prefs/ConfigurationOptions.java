package oracle.dbtools.migration.translation.api.prefs;

import java.awt.Color;

/**
 * Default colours of the nesting levels shown by the translation views, one per level.
 */
public final class ConfigurationOptions {
    public static final Color[] colors = {
        Color.BLACK, Color.BLUE, new Color(0, 128, 0), new Color(128, 0, 128), Color.RED, new Color(0, 128, 128)
    };

    private ConfigurationOptions() {
    }

    public static int getLevelNumber() {
        return colors.length;
    }
}
