/*
 * Shows the script-generation step of the quick-migrate wizard: an overview label, the generation
 * preferences panel and a go-to-summary checkbox. Entry and exit do nothing, so the preferences
 * panel's values are not read here; getExitTransition is the page's only wizard interaction.
 */
package oracle.dbtools.migration.workbench.core.ui.quickmigrate;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.dbtools.migration.workbench.core.preferences.GeneratePreferencesPanel;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

/** Code-Generation Page:
 * Shows the script generation options.
 */


public class GenerateScriptPageMigration extends DefaultTraversablePanel {
    
  GenerateScriptPageMigration() {
    ResourceUtils.resButton(_chkGoSummary, QMWizardArb.getString("GoToSummary"));
    
    this.setLayout(new BorderLayout());

    //add title to the page
    add(_lblOverview, BorderLayout.NORTH);

    //add the generation options panel
    add(_genOptionPanel, BorderLayout.CENTER);
    add(_chkGoSummary, BorderLayout.SOUTH);
  }

  public void onEntry(TraversableContext traversableContext) {
    
  }

  public void onExit(TraversableContext traversableContext) throws TraversalException {

  }
  
  /**
   * A ticked checkbox returns the summary transition key; null leaves the wizard's default next
   * step.
   */
  public Object getExitTransition() {
    if(_chkGoSummary.isSelected())
      return "TRANSITION_TO_SUMMARY";
    return null;
  }


    
  /**
   * Static, so every instance of this page shares the same label component.
   */
  private static final MultiLineLabel _lblOverview =
    new MultiLineLabel(QMWizardArb.getString("ScriptGenerationOverview"));

  private final GeneratePreferencesPanel _genOptionPanel = 
    new GeneratePreferencesPanel();

  /**
   * Being static, this checkbox and its selection are shared by every instance of the page, and
   * each constructor call relabels it.
   */
  private static final JCheckBox _chkGoSummary = new JCheckBox();

}
