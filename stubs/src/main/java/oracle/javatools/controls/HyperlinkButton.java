// Stand-in for the IDE's link-styled button (oracle.javatools.controls).
package oracle.javatools.controls;

import javax.swing.JButton;

public class HyperlinkButton extends JButton {
    public HyperlinkButton(String text) {
        super("<html><u>" + text + "</u></html>");
        setBorderPainted(false);
        setContentAreaFilled(false);
    }
}
