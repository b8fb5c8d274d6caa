/*
 * Static helpers for the migration workbench: tidying strings, formatting dates with a format
 * taken from the repository connection, loading report XML into the report navigator, reading
 * check-constraint text, packing filter lists into database MIGR_FILTER_SET arrays, and finding
 * the MdConnection and plugin behind a navigator selection or object. Only the date helpers share
 * state, through the cached s_oraDATEFormat. Several helpers go through MigrationAddin's
 * persistence manager, so they depend on it being set up.
 */
package oracle.dbtools.migration.core.util;

import java.awt.Font;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.ClobHelper;
import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdCatalog;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.MdConstraint;
import oracle.dbtools.metadata.persistence.MdConstraintDetail;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.convert.ConvertUtils;
import oracle.dbtools.migration.convert.DataTypeSpecification;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilterList;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.MigrationPluginException;
import oracle.dbtools.migration.workbench.core.navigator.MigrationConnectionNode;
import oracle.dbtools.migration.workbench.core.navigator.net.MigrationURLFormatHelper;
import oracle.dbtools.migration.workbench.core.navigator.nodes.CatalogFolderNode;
import oracle.dbtools.raptor.navigator.impl.DatabaseElement;
import oracle.dbtools.raptor.nls.NLSProvider;
import oracle.dbtools.raptor.nls.OracleNLSProvider;
import oracle.dbtools.raptor.report.navigatorV2.ReportXMLUtil;
import oracle.dbtools.raptor.report.navigatorV2.RootNode;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.model.Element;
import oracle.ide.model.UpdateMessage;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

/**
 * An Orphanage for odd Migration utility routines.
 */
public abstract class MigrationUtils
{
	/**
	 * Cached NLS date format, filled lazily by getDateFormat and cleared by resetDateFormatter.
	 */
	private static Format s_oraDATEFormat = null;
	
    private MigrationUtils()
    {
    }

    /**
     * Strips one pair of surrounding single quotes: "'abc'" gives "abc", while "'abc" and "abc"
     * come back unchanged. The input must not be null.
     */
    public static String removeSingleQuotes(String singleQuotedStr)
    {
        return removeQuotes(singleQuotedStr, '\'');
    }

    private static String removeQuotes(String quotedStr, char quoteChar)
    {
        String quoteCharStr = quoteChar + "";
        if (!quotedStr.startsWith(quoteCharStr) || !quotedStr.endsWith(quoteCharStr))
            return quotedStr;
        
        return quotedStr.substring(1, quotedStr.length() - 1);
    }
	
	public static String formatNLSDate(Date date)
	{
		return getDateFormat().format(date);
	}
	

	/**
	 * Returns the cached format when it is set; otherwise it asks the NLS provider for the
	 * persistence manager's connection, and the cast expects an Oracle provider. When no format is
	 * found, the JVM default is returned without being cached, so the next call tries the
	 * connection again.
	 */
	private static Format getDateFormat()
	{
		if (s_oraDATEFormat != null)
		{
			return s_oraDATEFormat;
		}
		PersistenceManager pm = MigrationAddin.getPersistenceManager();
		if (pm != null)
		{
			s_oraDATEFormat = ((OracleNLSProvider)NLSProvider.getProvider(pm.getConn())).getOraDATEFormat();
		}
		return s_oraDATEFormat == null ? DateFormat.getInstance() : s_oraDATEFormat;
	}
	
	/**
	 * Makes the next formatNLSDate call reread the format from the current repository connection.
	 */
	public static void resetDateFormatter()
	{
		s_oraDATEFormat = null;
	}
	
    /**
     * Parses report definitions from the XML at the URL into the report navigator's root node,
     * then fires a structure change so views of that node refresh. A read failure is logged at
     * WARNING with the first stack frame as the message, and nothing is thrown.
     */
    public static void addReports(URL xmlFileURL)
    {
        ReportXMLUtil reportNavigatorXMLUtil = new ReportXMLUtil();

        try
        {
            RootNode rootNode = RootNode.getInstance();

            InputStreamReader isr = new InputStreamReader(xmlFileURL.openStream());
            reportNavigatorXMLUtil.parseXML(rootNode, isr, true);
            UpdateMessage.fireStructureChanged(rootNode);
        }
        catch (IOException e)
        {
			Logger w_logger = Logger.getLogger(MigrationUtils.class.getName());
			w_logger.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
    }
    


    public static DataTypeSpecification getDataTypeSpecifcation(MdColumn column)
    {
        return new DataTypeSpecification(column.getColumnType(), column.getPrecision(), column.getScale());
    }
    
    /**
     * Returns the constraint's own text when it is non-blank; otherwise it returns the text of the
     * first constraint detail, which can still be null or blank. A CLOB read failure returns null,
     * and the detail iterator is closed on every path.
     */
    public static String findCheckConstraintCondition(MdConstraint constraint, PersistenceManager pm) throws PersistenceException
    {
    	ClobHelper ch = constraint.getConstraintText();
  	  	String val = null;
    	CloseableIterator iterator = null;
    	
    	try
    	{
    		val = ConvertUtils.getClobAsString(ch);
    		if (val != null && val.trim().length() > 0)
    		{
    			return val;
    		}
    		// Fall back to the text held on the first constraint detail
    		iterator = PersistenceUtility.getInstance(pm).getConstraintDetails(constraint.getKey());
    		if (iterator.hasNext())
    		{
    			MdConstraintDetail constraintDetail = (MdConstraintDetail)iterator.next();
    			val = ConvertUtils.getClobAsString(constraintDetail.getConstraintText());
    		}
    	}
    	catch (IOException e)
    	{
    		return null;
    	}
    	finally
    	{
    		if (iterator != null)
    			iterator.close();
    	}
		return val;
		  
    }
    
	/**
	 * Packs one filter into a MIGR_FILTER object whose five attributes are, in order: filter type,
	 * object type, object ids, names and where clause. Only the attribute that matches the type is
	 * filled: type 1 fills names, type 2 the where clause, and type 3 the ids. For example, type 3
	 * with ids 10 and 20 gives [3, objectType, {10, 20}, null, null]. Any other type leaves all
	 * three null.
	 */
	private static STRUCT MigrationObjectFilterAsSTRUCT(MigrationObjectFilter filterObj, Connection conn) throws SQLException
	{
		Object[] migrationFilterElements = new Object[5];
		
		// Filter type
	    migrationFilterElements[0] = filterObj.getFilterType();
	    
	    // Object type
	    migrationFilterElements[1] = filterObj.getObjectType();

		// Object ids
	    migrationFilterElements[2] = null;

	    // Names
	    migrationFilterElements[3] = null;
		
	    // Where clauses
	    migrationFilterElements[4] = null;
		
		if (filterObj.getFilterType() == 1)
		{
			migrationFilterElements[3] = filterObj.getObjectNames();
		}
		else if (filterObj.getFilterType() == 2)
		{
			migrationFilterElements[4] = filterObj.getWhereClause();
		}	
		else if (filterObj.getFilterType() == 3)
		{
			DBObjectId[] dboids = filterObj.getObjectIds();
			Long[] longIds = new Long[dboids.length ];
			for (int x = 0; x < longIds.length; x++)
			{
				longIds[x] = dboids[x].getId();
			}
			migrationFilterElements[2] = longIds;
		}
		
		// The MIGR_FILTER type must be visible on conn, or createDescriptor throws SQLException.
		StructDescriptor s_descriptor = StructDescriptor.createDescriptor("MIGR_FILTER", conn);
		return new STRUCT(s_descriptor, conn, migrationFilterElements);
		
	}

	/**
	 * Returns null for a null list; otherwise it returns a MIGR_FILTER_SET array with one
	 * MIGR_FILTER per filter, in list order. An empty list gives an empty array.
	 */
	public static ARRAY migrationFilterListAsARRAY(MigrationObjectFilterList filterList, Connection conn) throws SQLException
	{
		if (filterList == null)
			return null;
		
	       MigrationObjectFilter[]  filterObjects = filterList.getFilters();
	       
	       Object[] elements = new Object[filterObjects.length];
	       
	       for (int j = 0; j < filterObjects.length; j++)
	       {
	    	   elements[j] = MigrationObjectFilterAsSTRUCT(filterObjects[j], conn);
	       }
	       ArrayDescriptor descriptor = ArrayDescriptor.createDescriptor("MIGR_FILTER_SET", conn);
	
	       ARRAY employeesSet = new ARRAY(descriptor, conn, elements);
	       
	       return employeesSet;
	}
	
	/**
	 * Upper-cases the first character after each run of whitespace and lower-cases the rest, so
	 * "hello WORLD" gives "Hello World" and "o'NEIL" gives "O'neil". A non-letter after a space
	 * still uses up the capital, so "(abc" stays "(abc". Null and empty strings come back
	 * unchanged.
	 */
	public static String initCap(String str)
	{
		if (str == null || str.length()==0)
    	{
    		return str;
    	}
        boolean nextCharIsUpper=true;

        char[] s = str.toCharArray();        
        for (int i=0; i< s.length; i++) 
        {
            if (s[i]==' ' || Character.isWhitespace(s[i]))
            {
                nextCharIsUpper=true;
            }
            else if (nextCharIsUpper) 
            {
                s[i]=Character.toUpperCase(s[i]);
                nextCharIsUpper=false;
            } 
            else 
            {
                s[i]=Character.toLowerCase(s[i]);
            }
        }            
        return new String(s);
	}


	/**
	 * Resolves the plugin named by the connection's PLUGIN_ID property. It throws
	 * MigrationPluginException when the property is absent or when no plugin is registered under
	 * that id.
	 */
	public static MigrationPlugin getPluginForConnection(MdConnection conn) throws MigrationPluginException
	{
		String pluginId = getPluginIdForConnection(conn);
		if (pluginId == null)
		{
			throw new MigrationPluginException(new Throwable(MessageFormat.format(Messages.getString("MigrationUtils.3"), conn.getKey().toString()))); //$NON-NLS-1$
		}
		MigrationPlugin plugin = MigrationAddin.findPlugin(pluginId);
		if (plugin == null)
		{
			throw new MigrationPluginException(new Throwable(pluginId + Messages.getString("MigrationUtils.4"))); //$NON-NLS-1$
		}			
		return plugin;
	}

	public static String getPluginIdForConnection(MdConnection conn)
	{
    	return conn.getProperty(MigrationConstants.KEY_PLUGIN_ID);
	}

    /**
     * Uses the current selection when there is one, else the DBObject stored under
     * ObjectAction.DBOBJECT. Only the first entry is returned, so the result is null when the
     * first selected element is not a catalog folder node, even if a later one is. It is also null
     * when there is neither a selection nor an object.
     */
    public static MdConnection getMdConnection(Context context)
    {
    	ArrayList<MdConnection> conns = new ArrayList<MdConnection>();

    	Element[] elements = context.getSelection();	            	
    	if (elements != null && elements.length != 0) 
    	{
            for (int i = 0; i < elements.length; i++)
            {
            	  conns.add(getConnforElement(elements[i]));
            }
    	} 
    	else
    	{
    	  DBObject obj = (DBObject)context.getProperty("ObjectAction.DBOBJECT");
      	  if (obj != null)
      	  {
      		  conns.add(getConnforDBObject(obj));
      	  }
    	}
    	
    	if (conns.size()>0)
    	{
    		return conns.get(0);
    	}

    	return null;
    }
    

    
	/**
	 * Connection and catalog folder nodes hold the connection directly. For any other
	 * DatabaseElement, the code walks from the schema id in the element's URL to the schema, then
	 * its catalog, then that catalog's connection. Lookup failures are logged at WARNING and give
	 * null, as does any other kind of element.
	 */
	public static MdConnection getConnforDBObject(DBObject obj)
	{ 	
		MdConnection conn = null;
		
		if (obj.getElement() instanceof MigrationConnectionNode)
		{
			conn = ((MigrationConnectionNode)obj.getElement()).getMdConnection();
		}
		else if (obj.getElement() instanceof CatalogFolderNode)
		{
			conn = ((CatalogFolderNode)obj.getElement()).getMdConnection();
		}
		// Retrieve the schema ID from the URL
		else if (obj.getElement() instanceof DatabaseElement) 
      	{
      		
      		DBObjectId schemaId = MigrationURLFormatHelper.getSchemaId(((DatabaseElement)obj.getElement()).getURL());
			
			try {
          		MdSchema mdSchema = MdSchema.retrieveExistingInstance(MigrationAddin.getPersistenceManager(), schemaId);
    			MdCatalog mdCatalog = MdCatalog.retrieveExistingInstance(MigrationAddin.getPersistenceManager(), mdSchema.getCatalogId());
    			conn = MdConnection.retrieveExistingInstance(MigrationAddin.getPersistenceManager(), mdCatalog.getConnectionId());
    		}
      		catch (PersistenceException ex)
      		{
      			Logger w_logger = Logger.getLogger(MigrationUtils.class.getName());
  				w_logger.log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
      		}
      		catch (NoSuchObjectException ex1)
      		{
      			Logger w_logger = Logger.getLogger(MigrationUtils.class.getName());
  				w_logger.log(Level.WARNING, ex1.getStackTrace()[0].toString(), ex1);
      		}
		}
		
		return conn;
	}
	
	/**
	 * Only catalog folder nodes yield a connection here; every other element, including null,
	 * gives null.
	 */
	public static MdConnection getConnforElement(Element elem)
	{ 	
		MdConnection conn = null;
	    if (elem instanceof CatalogFolderNode) 
	    {
	      conn = ((CatalogFolderNode)elem).getMdConnection();
	    }
	    return conn;
	}	

	/**
	 * True only for a non-null catalog whose dummy flag is exactly "Y", case-sensitive.
	 */
	public static boolean catalogIsDummy(MdCatalog catalog)
	{
		if (catalog == null) return false;
		String flag = catalog.getDummyFlag();
		if (flag == null)
		{
			return false;
		}
		else if (flag.equals("Y"))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Maps source object types to folder types, ignoring case; procedures and functions share
	 * MD_STORED_PROGRAMS. Any other type gives null, and sdType must not be null.
	 */
	public static String mapSDToSDMWType(String sdType)
	{
		if (sdType.equalsIgnoreCase("MD_PROCEDURE") || sdType.equalsIgnoreCase("MD_FUNCTION"))
		{
			return "MD_STORED_PROGRAMS";
		}
		else if (sdType.equalsIgnoreCase("MD_VIEW"))
		{
			return "MD_VIEWS";
		}
		else if (sdType.equalsIgnoreCase("MD_TRIGGER"))
		{
			return "MD_TRIGGERS";
		}
		else
			return null;
	}

	/**
	 * Builds a CSS font shorthand; a bold italic 12-point Dialog font gives "font: bold italic
	 * 12pt Dialog".
	 */
	public static String fontToCSSString(Font f)
	{
		StringBuffer buf = new StringBuffer();
		buf.append("font:");
		if(f.isBold())
			buf.append(" bold");
		if(f.isItalic())
			buf.append(" italic");
		buf.append(" "+f.getSize()+"pt");
		buf.append(" " + f.getFamily());
		return buf.toString();
	}
}
