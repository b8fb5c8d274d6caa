/*
 * A preference panel that lays out one label, with its text from MigrationAddinArb, next to an
 * empty filler label, and sets a help id. onEntry and onExit are empty, so the panel neither reads
 * nor writes any preference value. getInstance returns a lazily created shared panel, while the
 * public constructor still allows separate instances.
 */
package oracle.dbtools.migration.workbench.core.preferences;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;

import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;

/**
 * The base panel for the Workbench Workflow preferences
 */
public final class MigrationPreferences extends  DefaultTraversablePanel {

	private static final long serialVersionUID = 7975900654635892548L;
	/**
	 * Resolved from the messages bundle when the class initialises. A missing key yields
	 * "!MigrationPreferences.0!".
	 */
	public static final String TITLE = Messages.getString("MigrationPreferences.0");
  private static MigrationPreferences s_instance = null;
  
  public MigrationPreferences() {
    super();
    
    init();
    
    this.setHelpID("f1_migprefcore_html");
  }
  
  /**
   * Creates the shared panel on the first call and returns that same panel afterwards.
   */
  public static MigrationPreferences getInstance(){
    if (s_instance == null) {
      s_instance = new MigrationPreferences();
    }
    return s_instance;
  }
  
  private void init() {
    this.setLayout(new GridBagLayout());
    JLabel rep = new JLabel();
    rep.setText(MigrationAddinArb.getString("MIGPREF_DEFAULT_REP"));
    setLayout(new GridBagLayout());
    
    // A weighty of 1.0 gives the label the spare vertical space, and FIRST_LINE_START pins it to
    // the top-left corner of its cell.
    add(rep, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.FIRST_LINE_START,
                     GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
    // A gridwidth of 0 (REMAINDER) makes this empty label end the row. Its weightx of 1.0 absorbs
    // the spare width, so the text label keeps its natural width on the left.
    add(new JLabel(), new GridBagConstraints(1, 0, 0, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START,
                                                     GridBagConstraints.HORIZONTAL, new Insets(10, 10,
                                                                                         10,
                                                                                         10), 0,
                                                     0));
    
  }

  /**
   * Nothing is loaded on entry or saved on exit, so leaving the panel changes no stored option.
   */
  @Override
  public void onEntry(TraversableContext context) {

  }
  
  @Override
  public void onExit(TraversableContext context) {
   
  }

}
