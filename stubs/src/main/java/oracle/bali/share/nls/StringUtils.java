// Stand-in for the IDE's NLS helpers (oracle.bali.share.nls): labels carry their mnemonic as '&'.
package oracle.bali.share.nls;

public final class StringUtils {
    private StringUtils() {
    }

    public static String stripMnemonic(String label) {
        if (label == null) {
            return null;
        }
        int i = label.indexOf('&');
        return i < 0 || i == label.length() - 1 ? label : label.substring(0, i) + label.substring(i + 1);
    }

    public static int getMnemonicKeyCode(String label) {
        int i = label == null ? -1 : label.indexOf('&');
        return i < 0 || i == label.length() - 1 ? 0 : Character.toUpperCase(label.charAt(i + 1));
    }
}
