/*
 * Fills a report-navigator container with report definitions parsed from XML, in three passes:
 * every .xml file under the report resource path, the user report file, and the report URLs
 * registered with the report addin. Each pass catches and logs its own failures, so a failure in
 * one pass does not stop the next. User and registered reports go into a folder node whose name
 * comes from a localized message. One ReportXMLUtil instance, created in the constructor, parses
 * for all passes.
 */
package oracle.dbtools.migration.workbench.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.report.addin.ReportAddin;
import oracle.dbtools.raptor.report.navigatorV2.Folder;
import oracle.dbtools.raptor.report.navigatorV2.FolderNode;
import oracle.dbtools.raptor.report.navigatorV2.ReportXMLUtil;
import oracle.dbtools.util.Resource;
import oracle.ide.model.DefaultContainer;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLFilenameFilter;

public class MigrationReportManager extends DefaultContainer
{
  private static final Logger LOGGER = Logger.getLogger((oracle.dbtools.migration.workbench.core.MigrationReportManager.class).getName());
  private ReportXMLUtil m_xmlUtil;
  private FolderNode m_migrationReports;

  public MigrationReportManager()
  {
    m_xmlUtil = new ReportXMLUtil();
  }

  public void getReports()
  {
    // All children are added while holding the lock on the inherited child list, for the whole of
    // the load.
    synchronized (_children)
    {
      {
        try
        {
          String reportsPath = "oracle/dbtools/migration/reports";
          // Several root folders can hold the same resource path, and each one is listed. A null
          // result skips this pass.
          URL[] path = Resource.getPath(reportsPath);
          if (path != null)
          {
            for (URL rootFolder : path)
            {
              // The filter is case-sensitive, so a file ending in ".XML" is skipped.
              URL[] urls = URLFileSystem.list(rootFolder, new URLFilenameFilter()
              {
                public boolean accept(URL aURL, String theName)
                {
                  return theName.endsWith(".xml");
                }
              });
              for (URL url : urls)
              {
                InputStreamReader reader = null;
                try
                {
                  InputStream in = URLFileSystem.openInputStream(url);
                  reader = new InputStreamReader(in, "UTF-8");
                  // Resource reports are parsed straight into this container, not into the folder
                  // node built below, and reportsPath is passed along with them.
                  m_xmlUtil.parseXML((DefaultContainer)this, reader, false, reportsPath);
                }
                finally
                {
                  // The reader is closed even when parsing fails, and any error from close is
                  // ignored.
                  if (reader != null)
                  {
                    try
                    {
                      reader.close();
                    }
                    catch (Exception e)
                    {
                    }
                  }
                }
              }
            }
          }
        }
        catch (Exception e)
        {
          // One try covers the whole resource pass, so the first file that fails ends the pass and
          // the files after it are not read.
          LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }

        /*
         * Load the reports found in USER_REPORT_FILE
         */
        String groupName = Messages.getString("MigrationReportManager.12");
        try
        {

          Folder group = new Folder(groupName, groupName);

          // The folder URL is this container's URL plus "/" plus the group name.
          URL urlX = new URL(getURL().toString() + "/" + groupName);
          m_migrationReports = new FolderNode(urlX, group);
          // The folder is added before the user file is opened, so it appears even when that file
          // is missing or cannot be parsed.
          add(m_migrationReports);

          File iFile = new File(ReportAddin.USER_REPORT_FILE);
          InputStream fis = new FileInputStream(iFile);
          // The file is read with the platform default charset, while resource reports are read as
          // UTF-8.
          InputStreamReader reader = new InputStreamReader(fis);

          m_xmlUtil.parseXML((DefaultContainer)m_migrationReports, reader, true);

        }
        catch (Exception e)
        {
          LOGGER.log(Level.WARNING, Messages.getString("MigrationReportManager.8") + File.separator + e.getStackTrace()[0].toString(), e);
        }

        /*
         * Load the Reports registered via ReportAddin
         */
        try
        {
          // When any report is registered, a new folder node with the same name is created and
          // added. Registered reports are parsed into it rather than into the user-report folder.
          if (ReportAddin.getRegisterReport().size() > 0)
          {
            Folder group = new Folder(groupName, groupName);
            URL urlX = new URL(getURL().toString() + "/" + Messages.getString("MigrationReportManager.12"));
            m_migrationReports = new FolderNode(urlX, group);
            add(m_migrationReports);

          }
          for (URL url : (ArrayList<URL>) (ArrayList) ReportAddin.getRegisterReport())
          {
            try
            {
              // Each URL has its own try, so one unreadable report does not stop the rest.
              InputStreamReader reader = new InputStreamReader(url.openStream());
              m_xmlUtil.parseXML((DefaultContainer)m_migrationReports, reader, false);
            }
            catch (Exception e)
            {
              LOGGER.log(Level.WARNING, Messages.getString("MigrationReportManager.14") + File.separator + e.getStackTrace()[0].toString(), e);
            }
          }
        }
        catch (MalformedURLException e)
        {
          LOGGER.log(Level.WARNING, Messages.getString("MigrationReportManager.15") + File.separator + e.getStackTrace()[0].toString(), e);
        }

      }
    }
  }
}
