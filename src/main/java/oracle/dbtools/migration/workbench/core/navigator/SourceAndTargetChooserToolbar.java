package oracle.dbtools.migration.workbench.core.navigator;

import oracle.dbtools.raptor.controls.display.IModifyToolbar;
import oracle.ide.controls.Toolbar;

/*
 * A class to modify the toolbar in the navigator pane container by adding a Source and Target Connection drop-down
 */
public class SourceAndTargetChooserToolbar implements IModifyToolbar {
	static String _defaultConn = null;

	@Override
	public void modifyToolbar(Toolbar toolbar) {
		// The source combo gets the glue and hidden panel; the target combo then follows it
		// directly after its own separator.
		SourceChooserToolbar sourceChooserToolbar = new SourceChooserToolbar();
		TargetChooserToolbar targetChooserToolbar = new TargetChooserToolbar();
		// Source is added before target, so the toolbar reads Source then Target.
		sourceChooserToolbar.addConnectionCombo(toolbar, true);
		targetChooserToolbar.addConnectionCombo(toolbar, false);
	}
}
