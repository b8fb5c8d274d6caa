// Stand-in for the IDE host API (oracle.ide.util): sets texts with '&' mnemonics on labels and buttons.
package oracle.ide.util;

import java.awt.Component;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import oracle.bali.share.nls.StringUtils;

public final class ResourceUtils {
    private ResourceUtils() {
    }

    public static void resButton(AbstractButton b, String text) {
        b.setText(StringUtils.stripMnemonic(text));
        b.setMnemonic(StringUtils.getMnemonicKeyCode(text));
    }

    public static void resLabel(JLabel l, Component target, String text) {
        l.setText(StringUtils.stripMnemonic(text));
        l.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(text));
        l.setLabelFor(target);
    }
}
