package oracle.dbtools.migration.workbench.core.preferences;

import oracle.ide.config.Preferences;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

/**
 * The base class for preference pages/panels.
 */
public abstract class MigrationPluginPreferences extends DefaultTraversablePanel {
    /**
     * Null until onEntry runs, so getPreferences returns null before the panel is entered.
     */
    private MigrationConfig m_options =
        null;

    public MigrationPluginPreferences() {
        super();
        // init runs inside the base constructor, before subclass field initialisers, so it must
        // not rely on subclass fields.
        init();
    }
    
    @Override
    public void onEntry(TraversableContext context) {
        // Reads the global preferences rather than the context passed in.
        m_options = MigrationConfig.getInstance(Preferences.getPreferences());
    } 
    
    /**
     * Override and save changes to the HashStructure in the specified context
     * @param context
     */
    @Override
    public abstract void onExit(TraversableContext context) throws TraversalException;
    
    /**
     * Override and prepare the JPanel for use
     */
    public abstract void init();
    
    /**
     * 
     * @return a reference to the Workbench options loaded on entry
     */
    public final MigrationConfig getPreferences() {
        return m_options;
    }
   
}
