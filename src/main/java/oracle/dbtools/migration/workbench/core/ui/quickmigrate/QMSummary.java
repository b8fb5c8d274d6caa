/*
 * Summary page that, on each entry, renders an HTML description of the chosen source, target and
 * repository connections, migration type, repository setting and project name. It reads these from
 * the traversable context and styles the text with a stylesheet derived from a label's font, then
 * sets the wizard buttons.
 */
package oracle.dbtools.migration.workbench.core.ui.quickmigrate;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JTextPane;

import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

/**
 * Summary panel of quick migration wizard. Provides the user with high level
 * overview of the selected migration options.
 *
 */
public class QMSummary extends DefaultTraversablePanel {

    public enum MIGRATIONTYPE {TABLE, TABLEANDDATA, EVERYTHING} 
    
    public QMSummary() {
        setLayout(new GridBagLayout());
    }
    
    private static final String HTMLCONTENT = "text/html";

    private JTextPane m_txtSourceDescription = new JTextPane();
    private JLabel m_typeLabel = new JLabel();
    
    
    
    /**
     * Connection names are mapped to display names. The argument order must match the placeholders
     * of the QUICKMIGRATE_SUMMARY message, with the stylesheet first.
     */
    @Override
    public void onEntry(TraversableContext dataContext) {
        m_dataContext = dataContext;
        String stylesheet = MigrationUtils.fontToCSSString(m_typeLabel.getFont());
        String[] argument = {
                stylesheet,
                Connections.getDisplayName((String)m_dataContext.get("SOURCE_CONNECTION")),
                Connections.getDisplayName((String)m_dataContext.get("TARGET_CONNECTION")),
                Connections.getDisplayName((String)m_dataContext.get("REPOSITORY_CONNECTION")),
                (String)m_dataContext.get("MIGRATION_TYPE"),
                (String)m_dataContext.get("REPOSITORY_KEEP"),
                (String)m_dataContext.get("PROJECT_NAME")
        };
      m_txtSourceDescription.setContentType(HTMLCONTENT);
      m_txtSourceDescription.setText(MigrationAddinArb.format("QUICKMIGRATE_SUMMARY", (Object[]) argument));
      m_txtSourceDescription.setEditable(false);
                
      m_txtSourceDescription.setOpaque(false);
      m_txtSourceDescription.setRequestFocusEnabled(false);
      m_txtSourceDescription.setFocusable(false);      
      // Adding the same pane again on later entries does not duplicate it, since Swing removes a
      // component from its current parent before adding it.
      add(m_txtSourceDescription, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
      setWizardButtons();
    }

    @Override
    public void onExit(TraversableContext tc) throws TraversalException {
        if (tc.getDirection() == 1) {
            doMigration();
        }
    }
        
    private void doMigration() {
        
    }
    /**
     * Relies on m_dataContext, so it may only run after onEntry has stored the context.
     */
    private void setWizardButtons(){
        m_dataContext.getWizardCallbacks().wizardEnableButtons(true,false, true);
    }
    TraversableContext m_dataContext = null;
}
