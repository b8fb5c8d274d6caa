// Stand-in for SQL Developer's resource bundles (oracle.dbtools.raptor.utils): strings, formats, numbers and icons from a
// ResourceBundle; an icon whose image is missing is a blank 16x16 placeholder.
package oracle.dbtools.raptor.utils;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class MessagesBase {
    private final ResourceBundle m_bundle;
    private final ClassLoader m_loader;

    protected MessagesBase(String bundleName) {
        this(bundleName, null);
    }

    public MessagesBase(String bundleName, ClassLoader loader) {
        m_loader = loader != null ? loader : getClass().getClassLoader();
        m_bundle = ResourceBundle.getBundle(bundleName, java.util.Locale.getDefault(), m_loader);
    }

    public String getStringImpl(String key) {
        try {
            return m_bundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    public String formatImpl(String key, Object... args) {
        return MessageFormat.format(getStringImpl(key), args);
    }

    public Integer getIntegerImpl(String key) {
        try {
            return Integer.valueOf(getStringImpl(key).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Image getImageImpl(String key) {
        URL url = m_loader.getResource(getStringImpl(key).replaceFirst("^/", ""));
        return url != null ? new ImageIcon(url).getImage() : new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
    }

    public Icon getIconImpl(String key) {
        return new ImageIcon(getImageImpl(key));
    }
}
