package oracle.dbtools.migration.workbench.core.preferences;

import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.ide.panels.DefaultTraversablePanel;

/**
 * The parent page of the plugins' preference pages; each plugin page extends it and names its own title.
 */
public class PluginPreferencesPanel extends DefaultTraversablePanel {

    public static final String TITLE = MigrationAddinArb.getString("PLUGIN_PREFS_PANEL_TITLE");

    public String getTitle() {
        return TITLE;
    }
}
