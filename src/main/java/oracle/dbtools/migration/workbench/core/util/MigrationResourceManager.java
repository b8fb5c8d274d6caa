/*
 * Loads AWT images and keeps them in a static map under string keys, reading either from
 * class-path resources or from files. Class-based entries use the key "className|resource", and
 * file-based entries use "key|MigrationResourceManager's class name|fileName". clearImages drops
 * the entries whose key starts with a given prefix plus '|', and the getIcon methods wrap the
 * image from the matching getImage in an ImageIcon.
 */
package oracle.dbtools.migration.workbench.core.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ImageIcon;

public final class MigrationResourceManager {

    private MigrationResourceManager() {
    }

    /**
     * Values may be null when a class resource could not be decoded.
     */
    private static HashMap<String,Image> s_classImageMap = new HashMap<String, Image>();

    private static Image getImage(InputStream is)
    {
        Image image = null;
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            byte[] buf = new byte[4096];
            // Reads the whole stream into memory in 4096-byte chunks, then decodes the bytes; this
            // method does not close the stream. Any Throwable, including a null stream, yields
            // null.
            for (int bytesRead = -1; (bytesRead = is.read(buf)) != -1; )
            {
                bos.write(buf, 0, bytesRead);
            }

            bos.close();

            image = Toolkit.getDefaultToolkit().createImage(bos.toByteArray());
        }
        catch(Throwable t)
        {
        }
        return image;
    }

    public static Image getImage(Class c, String resource)
    {
        // For example, Foo and "/img/a.gif" give the key "com.x.Foo|/img/a.gif".
        String mapKey = c.getName()+'|'+resource;

        Image ret = (Image) s_classImageMap.get(mapKey);
        if (ret == null)
        {
        	if( resource.length() > 0 && resource.charAt( 0 ) == '/' ) {
        		// A leading '/' means a path relative to the class loader root.
                final String szResourceTrim = resource.substring( 1, resource.length() );
                // ClassLoader names take no leading slash, so "/images/a.gif" is looked up as
                // "images/a.gif" from the loader root.
                ret = getImage(new BufferedInputStream(c.getClassLoader().getResourceAsStream(szResourceTrim)));
            } else {
                // Without a leading slash, Class.getResourceAsStream resolves the name relative to
                // the class's package.
                ret = getImage(c.getResourceAsStream(resource));
            }
            //null values will be cached too
            s_classImageMap.put(mapKey, ret);
        }
        return ret;
    }

    public static Image getImage(String resource)
    {
        // The "default" key is shared with getIcon(String), so clearImages("default") removes
        // every image loaded this way.
        return getImage("default", resource);
    }

    public static Image getImage(String key, String fileName)
    {
        // Use the class in the key just to be sure there isn't a conflict
        // with another getImage(key, fileName) call in another part of the product
        // using the same key.
        String mapKey = key + '|' + MigrationResourceManager.class.getName() + '|' + fileName ;

        Image ret = (Image) s_classImageMap.get(mapKey);
        if (ret == null)
        {
            try
            {
                // A relative fileName resolves against the working directory; an IOException, such
                // as a missing file, returns null and caches nothing.
                FileInputStream is = new FileInputStream(fileName);
                ret = getImage( is );
                // The image is stored before the stream is closed, so a decode failure that
                // produced null is still stored.
                s_classImageMap.put(mapKey, ret);
                is.close();
            }
            catch(IOException e)
            {
                return null;
            }
        }
        return (Image) ret;
    }

    public static void clearImages(String filterKey)
        {
                Iterator keys = s_classImageMap.keySet().iterator();
            while (keys.hasNext())
            {
                String key = (String) keys.next();
                // The prefix is filterKey plus '|', so a class name clears that class's resource
                // images, and "default" clears the default file images.
                if (key.startsWith(filterKey+'|'))
                {
                    Image image = (Image) s_classImageMap.get(key);
                    // null values are cached for missing resources
                    if (image != null)
                    {
                        // flush releases the image's loaded pixel data.
                        image.flush();
                    }
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // the key set is being walked.
                    keys.remove();
                }
            }
        }

    public static ImageIcon getIcon(Class c, String resource)
    {
        return getIcon(getImage(c, resource));
    }

    public static ImageIcon getIcon(String resource)
    {
        return getIcon("default",resource);
    }

    public static ImageIcon getIcon(String key, String fileName)
    {
        return getIcon(getImage(key,fileName));
    }

    public static ImageIcon getIcon( Image img ) {
        // A missing image gives a null icon rather than an exception.
        if(img == null)
            return null;
        return new ImageIcon(img);
    }

}
