// Stand-in for SQL Developer's viewer toolbar hook (oracle.dbtools.raptor.controls.display).
package oracle.dbtools.raptor.controls.display;

import oracle.ide.controls.Toolbar;

public interface IModifyToolbar {
    void modifyToolbar(Toolbar toolbar);
}
