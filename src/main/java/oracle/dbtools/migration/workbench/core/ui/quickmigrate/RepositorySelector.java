/*
 * A wizard page that settles which repository connection a quick migration will use. At
 * construction it reads the configured repositories and keeps those that match an existing Oracle
 * connection by name, ignoring case. The number found selects the layout: with none, a message and
 * a cleanup checkbox appear and the target connection is used later; with one, it is used
 * directly; with several, a combo is offered with the configured default preselected. onEntry
 * restores a previously chosen name from the traversal context. onExit writes the name, its
 * connection object and a keep flag back to the context.
 */
package oracle.dbtools.migration.workbench.core.ui.quickmigrate;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;

import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.db.DBException;

@SuppressWarnings("serial")
public class RepositorySelector extends DefaultTraversablePanel {

    /**
     * Holds raw connection names; comboRenderer shows their display names.
     */
    private JComboBox m_cmbRepo = new JComboBox();
    
    private static final String HTMLCONTENT = "text/html";
    
    private JTextPane m_txtRepoDesc = new JTextPane();
    
    /**
     * Set for a single repository, for the configured default, from the context, or from the combo
     * on exit.
     */
    private String m_repositoryName;
    
    /**
     * Shown only when no repository matched; its state becomes REPOSITORY_KEEP on exit.
     */
    private JCheckBox m_checkKeepRepo = new JCheckBox();

    private JTextArea m_lblRepo = new JTextArea();
    
    /**
     * False only when no configured repository matched an Oracle connection; onExit then uses
     * TARGET_CONNECTION instead.
     */
    private boolean m_repoExists = true;

    /**
     * Saved in onEntry because setWizardButtons needs the wizard callbacks.
     */
    private TraversableContext m_dataContext;
    
    /**
     * Filled as a side effect of getConfiguredRepositories, so it is read only after that call.
     */
    private String defaultRepository = null;
    
    public RepositorySelector() {
      
        setLayout(new GridBagLayout());
        m_cmbRepo.setRenderer(new comboRenderer());
       
    	// The combo's font is turned into CSS and passed into the HTML description so the text
    	// matches the other widgets.
    	String cssFont = MigrationUtils.fontToCSSString(m_cmbRepo.getFont());
    	
    	add(m_txtRepoDesc, new GridBagConstraints(0, 0, 1, 1, 1.0, 0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        add(m_cmbRepo, new GridBagConstraints(0, 1, 1, 1, 1.0,
                0, GridBagConstraints.NORTH,
                GridBagConstraints.BOTH,
                new Insets(5, 5, 5, 5), 0, 0));
        add(m_lblRepo, new GridBagConstraints(0, 2, 1, 1, 1.0,
                0, GridBagConstraints.NORTH,
                GridBagConstraints.BOTH,
                new Insets(5, 5, 5, 5), 0, 0));
        add(m_checkKeepRepo, new GridBagConstraints(0, 3, 1, 1, 1.0,
                0, GridBagConstraints.NORTH,
                GridBagConstraints.BOTH,
                new Insets(5, 5, 5, 5), 0, 0));
       
        // This label has the only vertical weight (1), so it takes the spare height and keeps the
        // rows above at the top.
        JLabel empty = new JLabel();
        empty.setVisible(true);
        add(empty, new GridBagConstraints(0, 4, 1, 1, 1.0,
                1, GridBagConstraints.NORTH,
                GridBagConstraints.BOTH,
                new Insets(5, 5, 5, 5), 0, 0));
        // Runs after all widgets are added, since it sets their text and visibility.
        populateRepositoryField(cssFont);
        
       
    }
    
    /**
     * A fixed name wins; otherwise the combo's current selection is used.
     */
    private String getRepoName() {
    	if (m_repositoryName == null)
    		return (String)m_cmbRepo.getSelectedItem();
    	return m_repositoryName;
    }
    
    
    /**
     * Fill in the repository widgets
     * @param cssFont 
     */
    private void populateRepositoryField(String cssFont) {
       
    	// Must come first because it also sets defaultRepository, which the multiple-repository
    	// case reads.
    	String[] repos = getConfiguredRepositories();
        String message;
        
        if (repos == null || repos.length == 0) {
        	 // (a) there are none... display no repository
            m_repoExists = false;
        	message = MigrationAddinArb.getString("QUICKMIGRATE_NO_REPO");
        	
        	m_cmbRepo.setVisible(false);
        	m_checkKeepRepo.setText(MigrationAddinArb.getString("QUICKMIGRATE_OPTION_CLEANUP"));
        	m_checkKeepRepo.setHorizontalAlignment(SwingConstants.LEFT);
        	m_checkKeepRepo.setVerticalAlignment(SwingConstants.TOP);
        	m_checkKeepRepo.setVerticalTextPosition(SwingConstants.TOP);
        	m_checkKeepRepo.setVisible(true);
        } else {
        	// (b) there is at least one repository; a single one is used directly
        	if (repos.length == 1) {
	       		// The stored name stays the raw connection name; only the message uses the display
	       		// name.
	       		String name = Connections.getDisplayName(repos[0]);
	       		message=MigrationAddinArb.format("QUICKMIGRATE_SINGLE_REPO",name);
	       		m_cmbRepo.setVisible(false);
	        	m_checkKeepRepo.setVisible(false);
	        	m_repositoryName = repos[0];
            }        	
	        else { 
	        	m_cmbRepo.removeAllItems();
	            for (String s : repos) {
	            	m_cmbRepo.addItem(s);
	            }
	            // The default is preselected only here; onExit later replaces m_repositoryName
	            // with whatever the combo shows.
	            if (defaultRepository != null) {
	            	m_repositoryName = defaultRepository;
	            	m_cmbRepo.setSelectedItem(defaultRepository);
	            }
	       		message = MigrationAddinArb.getString("QUICKMIGRATE_MULTIPLE_REPO");
	        	m_checkKeepRepo.setVisible(false);
	        } 
        }
        m_lblRepo.setText(message);
        m_lblRepo.setVisible(true);
        m_lblRepo.setEditable(false);
        m_txtRepoDesc.setContentType(HTMLCONTENT);
        m_txtRepoDesc.setText(MigrationAddinArb.format("QUICKMIGRATE_REPO_DESC", cssFont));
        m_txtRepoDesc.setOpaque(false);
        m_txtRepoDesc.setEditable(false);
        m_txtRepoDesc.setRequestFocusEnabled(false);
        m_txtRepoDesc.setFocusable(false);
        m_txtRepoDesc.setSize(10, 10);
       
    }
    
    /**
     * Passes the display name, not the raw name, to the default renderer.
     */
    private class comboRenderer extends DefaultListCellRenderer {

		@Override
		public Component getListCellRendererComponent(JList list,
				Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			  
			Component c = super.getListCellRendererComponent(list,
					Connections.getDisplayName((String)value), index, isSelected,
					cellHasFocus);
			return c;
		}
    	
    }
    
    /**
     * A configured name is kept only if some connection matches it ignoring case and is Oracle.
     * The connection's own spelling is stored. For example, config ["Repo","Gone"] with
     * connections ["REPO","x"], where REPO is Oracle, yields ["REPO"]. An empty result is returned
     * as null.
     */
    private String[] getConfiguredRepositories() {
    	ArrayList<String> alRepos = new ArrayList<String>();
    	MigrationConfig mc = MigrationAddin.getMigrationConfig();
    	String[] reps = mc.getRepositories();
    	if (reps == null || reps.length == 0)
    		return null;
    	this.defaultRepository = mc.getDefaultRepository();
    	String[] connections = Connections.getInstance().getConnNames();
    	for (String s : reps) {
    		for (String c : connections) {
    			if (c.equalsIgnoreCase(s)) {
    				if (Connections.getInstance().isOracle(c)) {
    					alRepos.add(c);
    					// Stops at the first matching Oracle connection, so each configured name
    					// adds at most one entry.
    					break;
    				}
    			}
    		}
    	}
    	if (alRepos.size() == 0)
    		return null;
    	
    	
    	String[] repNames = new String[alRepos.size()];
    	repNames = (String[])alRepos.toArray(repNames);
    	return repNames;
    }

    /*
     * (non-Javadoc)
     * 
     * @see oracle.ide.panels.DefaultTraversablePanel#onEntry(oracle.ide.panels.TraversableContext)
     */
    @Override
    public void onEntry(TraversableContext context) {    	
    	m_dataContext = context;
    	// A name already in the context overrides any earlier choice.
    	String name = (String)context.get("REPOSITORY_CONNECTION");
    	if (name != null) 
    		this.m_repositoryName = name;
    	 if (m_repositoryName != null) 
    		 m_cmbRepo.setSelectedItem(m_repositoryName);
    	 else if (m_cmbRepo.getSelectedObjects().length > 0) {
    		 m_cmbRepo.setSelectedIndex(0);
    		 m_repositoryName = (String)m_cmbRepo.getSelectedItem();
    	 }
    	setWizardButtons();
    }

    @Override
    public void onExit(TraversableContext context)
            throws TraversalException {
        // With a single repository or none, the combo is empty and the earlier name is kept.
        if (m_cmbRepo.getItemCount() > 0) {
            m_repositoryName = (String)m_cmbRepo.getSelectedItem();
        }
        if (!this.m_repoExists) {
            // With no repository, the migration target connection doubles as the repository.
            m_repositoryName = (String)context.get("TARGET_CONNECTION");
        }
        context.put("REPOSITORY_CONNECTION", m_repositoryName);

        try {
            // If getConnection throws, the exception is ignored and REPOSITORY_KEEP is not written
            // either, because it comes later in the same try.
            context.put("REPOSITORY_CONNECTION_OBJ", Connections.getInstance().getConnection(m_repositoryName));
            // A hidden checkbox always gives "True"; a visible one gives its selection as "True"
            // or "False".
            context.put("REPOSITORY_KEEP", m_checkKeepRepo.isVisible() ? (m_checkKeepRepo.isSelected() ? "True" : "False") : "True");
        } catch (DBException e) {
            // can ignore
        }   
    }
       
   /**
    * Set the wizard buttons for this page
    */
   
   private void setWizardButtons()
   {
       // The same three flags are set on every entry, whatever was selected.
       m_dataContext.getWizardCallbacks().wizardEnableButtons(true, true, false);
   }

}
