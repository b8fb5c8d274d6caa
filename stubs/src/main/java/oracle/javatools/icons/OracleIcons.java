// Stand-in for the IDE's icon library (oracle.javatools.icons): blank 16x16 placeholders.
package oracle.javatools.icons;

import java.awt.image.BufferedImage;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class OracleIcons {
    private static final Icon BLANK = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));

    private OracleIcons() {
    }

    /**
     * Every name gives the same blank icon here, unlike the IDE's icon library, which returns the
     * icon of that name.
     */
    public static Icon getIcon(String name) {
        return BLANK;
    }
}
