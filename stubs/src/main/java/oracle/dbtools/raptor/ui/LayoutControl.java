// Stand-in for SQL Developer's layout helper (oracle.dbtools.raptor.ui): GridBagConstraints shortcuts.
package oracle.dbtools.raptor.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import javax.swing.Box;
import javax.swing.JPanel;

public interface LayoutControl {
    final class GBC {
        private GBC() {
        }

        public enum Inset {
            FIRST_LINE_START_COMP(0, 0), FIRST_LINE_LABEL2CONTROL_COMP(0, 6),
            LINE_START_COMP(6, 0), LINE_LABEL2CONTROL_COMP(6, 6);

            final Insets m_insets;

            Inset(int top, int left) {
                m_insets = new Insets(top, left, 0, 0);
            }
        }

        public enum Fill { X }

        public enum Spring { X }

        public static JPanel createPanel() {
            return new JPanel(new GridBagLayout());
        }

        public static GridBagConstraints gbc(int x, int y, int w, int h, Inset inset) {
            return new GridBagConstraints(x, y, w, h, 0, 0, GridBagConstraints.LINE_START,
                                          GridBagConstraints.NONE, inset.m_insets, 0, 0);
        }

        public static GridBagConstraints gbc(int x, int y, int w, int h, Inset inset, Fill fill) {
            GridBagConstraints c = gbc(x, y, w, h, inset);
            c.fill = GridBagConstraints.HORIZONTAL;
            return c;
        }

        public static GridBagConstraints gbc(int x, int y, int w, int h, Inset inset, Fill fill, Spring spring) {
            GridBagConstraints c = gbc(x, y, w, h, inset, fill);
            c.weightx = 1;
            return c;
        }

        /** Fills the space below row y-1 (over w columns) so the rows above stay at the top. */
        public static void addSpring(JPanel p, int y, int w) {
            p.add(Box.createGlue(), new GridBagConstraints(0, y, w, 1, 1, 1, GridBagConstraints.CENTER,
                                                           GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        }

        public static void addVSpring(JPanel p, int y) {
            addSpring(p, y, 1);
        }
    }
}
