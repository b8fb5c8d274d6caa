// Stand-in for SQL Developer's image bundle (oracle.dbtools.raptor.images): its icons are not shipped, so each is a blank placeholder.
package oracle.dbtools.raptor.images;

import javax.swing.Icon;
import oracle.dbtools.raptor.utils.MessagesBase;

public final class RaptorImagesArb {
    private static final MessagesBase s_bundle = new MessagesBase("oracle.dbtools.raptor.RaptorHost", RaptorImagesArb.class.getClassLoader());

    private RaptorImagesArb() {
    }

    public static Icon getIcon(String key) {
        return s_bundle.getIconImpl(key);
    }
}
