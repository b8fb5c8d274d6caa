package oracle.dbtools.migration.workbench.core.ui.quickmigrate;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;

// this panel outlines the steps to follow
public class WelcomePageMigration extends DefaultTraversablePanel {

    /**
     * Only the wizard in this package can create the page, and each new instance gets one
     * automatic skip.
     */
    WelcomePageMigration() {
        super();

        this.setLayout(new BorderLayout());
        this.add(_intro, BorderLayout.NORTH);
        this.add(_chkSkip, BorderLayout.SOUTH);
    }
    
    @Override
    public void onEntry(final TraversableContext tc) {
        // Set state of checkbox
        _chkSkip.setSelected(DBConfig.getInstance().getBoolean("SKIP_WELCOME"));
        // The skip check reads the stored setting, not the checkbox, so it decides the same way
        // even after the checkbox is loaded first.
        skipIfNeeded(tc);
        tc.getWizardCallbacks().wizardEnableButtons(/* finish */false, /* next */true, /* cancel */false);
    }

    @Override
    public void onExit(final TraversableContext tc) {
        // Save state of checkbox
        boolean bChecked = _chkSkip.isSelected();
        // Saved on every exit, so the next run of the wizard uses the latest choice.
        DBConfig.getInstance().putBoolean("SKIP_WELCOME", bChecked);
    }

    /**
     * Possibly skip this step altogether if we've been configured to do so.
     * Generally called when we enter this step.
     * <br>
     * Skip at most once until this object is reinstantiated.
     * @param tc the wizard context
     */
    void skipIfNeeded(final TraversableContext tc) {
        // The flag is cleared before the setting is checked. Coming back to the same instance
        // shows the page instead of skipping it again.
        if (_skip) {
            _skip = false;
            if (DBConfig.getInstance().getBoolean("SKIP_WELCOME"))
                tc.getWizardCallbacks().wizardSkipCurrentStep();
        }
    }
    
    private final MultiLineLabel _intro = new MultiLineLabel(QMWizardArb.getString("Introduction"));
    private final JCheckBox _chkSkip = new JCheckBox(QMWizardArb.getString("Skip"));

    private boolean _skip = true;
}
