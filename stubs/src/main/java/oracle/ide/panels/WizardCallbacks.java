// Stand-in for the IDE host API (oracle.ide.panels): what a page may ask of the wizard showing it.
package oracle.ide.panels;

import java.awt.Component;

public interface WizardCallbacks {
    void wizardEnableButtons(boolean back, boolean next, boolean finish);

    void wizardSkipCurrentStep();

    void wizardSetInitialFocus(Component c);

    void nextPage();
}
