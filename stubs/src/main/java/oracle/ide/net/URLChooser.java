// Stand-in for the IDE host API (oracle.ide.net): the IDE's URL chooser, the same file chooser as SQL Developer's.
package oracle.ide.net;

import oracle.dbtools.raptor.ui.URLFileChooser;

public class URLChooser extends URLFileChooser {
}
