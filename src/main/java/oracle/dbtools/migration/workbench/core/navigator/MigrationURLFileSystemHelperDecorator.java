/*
 * Wraps another URLFileSystemHelper and changes only reading through a Reader. createReader
 * answers URLs whose path contains MD_STORED_PROGRAMS with in-memory text that lists the URL's
 * parts and the encoding argument. It passes every other URL to the wrapped helper.
 * openInputStream always delegates, so byte-stream reads are never intercepted.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;

import oracle.ide.net.URLFileSystemHelper;
import oracle.ide.net.URLFileSystemHelperDecorator;

public class MigrationURLFileSystemHelperDecorator extends URLFileSystemHelperDecorator
  {
  public MigrationURLFileSystemHelperDecorator( URLFileSystemHelper urlfilesystemhelper )
    {
    super(urlfilesystemhelper);
    }

  @Override
  public Reader createReader(URL url, String s) throws IOException
    {
    // This is a case-sensitive substring test anywhere in the path, so a path such as
    // "/x/MD_STORED_PROGRAMS/12" matches.
    if ( url.getPath().indexOf("MD_STORED_PROGRAMS") != -1 )
      {
      // The text comes from the java.net.URL getters. getPort gives -1 when no port is set, and a
      // missing query, ref or user info prints as "null".
      return new StringReader("ALEX SAMPLE DO YOUR MAGIC HERE\n" +
                              " URL Path = " + url.getPath() + "\n" +
                              " URL query = " + url.getQuery() + "\n" +
                              " Authority = " + url.getAuthority() + "\n" +
                              " Default Port = " + url.getDefaultPort() + "\n" +
                              " File = " + url.getFile() + "\n" +
                              " Host = " + url.getHost() + "\n" +
                              " Port = " + url.getPort() + "\n" +
                              " Protocol = " + url.getProtocol() + "\n" +
                              " Ref = " + url.getRef() + "\n" +
                              " UserInfo = " + url.getUserInfo() + "\n" +
                              " Encoding = " + s);
      }
    else
      {
      return super.createReader(url, s);
      }
    }

  @Override
  public InputStream openInputStream(URL url) throws IOException
    {
    // Byte streams go straight to the wrapped helper for every URL, including those that
    // createReader intercepts.
    return super.openInputStream(url);
    }
  }
