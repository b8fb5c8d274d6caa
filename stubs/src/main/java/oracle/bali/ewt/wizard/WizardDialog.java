// Stand-in for the IDE's wizard dialog (oracle.bali.ewt.wizard): the dialog the wizard framework shows its steps in.
package oracle.bali.ewt.wizard;

import java.awt.Frame;
import oracle.bali.ewt.dialog.JEWTDialog;

public class WizardDialog extends JEWTDialog {
    public WizardDialog(Frame parent, String title) {
        super(parent, title, 0);
    }
}
