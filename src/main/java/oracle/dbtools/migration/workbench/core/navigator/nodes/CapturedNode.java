/*
 * Shows the stored native SQL of one captured procedure, function, view or trigger from the
 * migration repository as an editable text document, and writes edits back to it. setURL parses
 * the name, connection, base type and schema out of the node URL and caches them; getProperty
 * answers from those cached fields and the node's identity. createReader and saveImpl both get the
 * repository object id from the URL and then branch on the cached type to load the matching
 * repository record. Saving a procedure can also start a new conversion of this node when the
 * reconvert flag has been set beforehand.
 */
package oracle.dbtools.migration.workbench.core.navigator.nodes;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;

import javax.swing.Icon;

import oracle.dbtools.metadata.persistence.ClobHelper;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdStoredProgram;
import oracle.dbtools.metadata.persistence.MdTrigger;
import oracle.dbtools.metadata.persistence.MdView;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.workbench.core.ConvertInitiator;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.navigator.net.MigrationURLFormatHelper;
import oracle.dbtools.raptor.navigator.impl.ChildObjectElement;
import oracle.dbtools.raptor.navigator.model.DBObjectInstance;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.ceditor.OffsetNavigationPoint;
import oracle.ide.model.ElementAttributes;
import oracle.ide.navigation.NavigationPoint;
import oracle.ide.util.Assert;
import oracle.javatools.buffer.TextBuffer;

/**
 * Node for captured objects.
 * 
 */
public class CapturedNode extends PlSqlNode {
	/**
	 * These constants are compared with m_type, the base type taken from the URL, to pick the
	 * repository class; a node of any other type reads as an empty document and saves nothing.
	 */
	private static final String MD_PROCEDURE = "MD_PROCEDURE";
	private static final String MD_VIEW = "MD_VIEW";
	private static final String MD_FUNCTION = "MD_FUNCTION";
	private static final String MD_TRIGGER = "MD_TRIGGER";
	private String m_name;
	private String m_cName;
	private String m_type;
	private String m_schema;
	private boolean m_reconvert_flag;

	/**
	 * Marks the node as deletable, renameable, saveable, closeable and printable but not
	 * buildable, and clears read-only so the editor accepts changes to the SQL.
	 */
	public CapturedNode() {
		getAttributes().set(
				ElementAttributes.DELETEABLE | ElementAttributes.RENAMEABLE
						| ElementAttributes.SAVEABLE
						| ElementAttributes.EDITOR_SAVEABLE_AS
						| ElementAttributes.CLOSEABLE
						| ElementAttributes.PRINTABLE);
		getAttributes().unset(ElementAttributes.BUILDABLE);
		setReadOnly(false);

	}

	/**
	 * The four cached fields are filled only for a non-null URL; a null URL leaves their earlier
	 * values in place.
	 */
	@Override
	public void setURL(URL url) {
		super.setURL(url);
		if (url != null) {
			m_name = DBURLFormatHelper.getName(url);
			m_cName = DBURLFormatHelper.getConnectionName(url);
			m_type = DBURLFormatHelper.getBaseType(url);
			m_schema = DBURLFormatHelper.getSchema(url);
		}

	}

	public void setNodeInstance(DBObjectInstance node) {
		m_node = node;
		m_node = node;
	}

	public DBObjectInstance getNodeInstance() {
		return m_node;
	}

	/**
	 * Writes straight through to the node instance, so setNodeInstance must have been called
	 * first; while m_node is null this throws a NullPointerException.
	 */
	public void setProperty(String key, Object value) {
		m_node.setProperty(key, value);
	}

	/**
	 * Values parsed from the URL win first, then two fixed fallbacks that apply only while no node
	 * instance is set, and after that the node instance is asked. For example "ConnectionType"
	 * gives "MIGREPO" with no instance but the instance's own value once one is set; an unknown
	 * key with no instance gives null.
	 */
	public Object getProperty(String key) {
		Object retval = null;
		if ("NAME".equals(key)) {
			retval = m_name;
		} else if ("SCHEMA".equals(key)) {
			retval = m_schema;
		} else if ("TYPE".equals(key)) {
			retval = m_type;
		} else if ("ConnectionName".equals(key)) {
			retval = m_cName;
		} else if("ConnectionType".equals(key) && m_node == null){
			retval = "MIGREPO";
		}else if("CATALOG".equals(key) && m_node == null){
			retval = DBURLFormatHelper.getCatalog(getURL());
		}else if(m_node != null){
			retval = m_node.getProperty(key);
		}
		return retval;
	}

	public String getConnectionName() {
		return m_cName;
	}

	/**
	 * Builds a jump target from the child's CODE_OFFSET and CODE_LENGTH properties; with no offset
	 * it returns null, and a missing length counts as 0, so offset 120 with no length selects
	 * nothing at position 120.
	 */
	public NavigationPoint getNavigationPoint(ChildObjectElement element) {
		OffsetNavigationPoint navigationPoint = null;
		Integer offset = (Integer) element.getProperty("CODE_OFFSET");
		if (offset != null) {
			Integer lengthInt = (Integer) element.getProperty("CODE_LENGTH");
			navigationPoint = new OffsetNavigationPoint(
					Context.newIdeContext(this), offset, lengthInt != null ? lengthInt : 0);
			navigationPoint.setPreferredEditorType(null);
		}
		return navigationPoint;
	}

	/**
	 * A node counts as valid only after a URL carrying a base type has been set.
	 */
	public boolean isValid() {
		if (m_type == null) {
			return false;
		}
		return true;
	}

	/**
	 * Returns null when the URL yields no object id; when the type matches none of the four
	 * constants, or the record has no native SQL, it returns a reader over an empty string
	 * instead.
	 */
	protected Reader createReader(URL url) throws IOException {
		DBObjectId id = MigrationURLFormatHelper.getObjectId(url);
		if (id == null)
			return null;
			
		try {
			ClobHelper clob = null;
			// Procedures and functions are both stored as MdStoredProgram and are loaded the same
			// way.
			if (MD_PROCEDURE.equals(m_type)) {
				MdStoredProgram program = MdStoredProgram
						.retrieveExistingInstance(
								MigrationAddin.getPersistenceManager(), id);
				clob = program.getNativeSql();
			} else if (MD_VIEW.equals(m_type)) {
				MdView view = MdView
						.retrieveExistingInstance(MigrationAddin.getPersistenceManager(), id);
				clob = view.getNativeSql();
			} else if (MD_FUNCTION.equals(m_type)) {
				MdStoredProgram program = MdStoredProgram
						.retrieveExistingInstance(
								MigrationAddin.getPersistenceManager(), id);
				clob = program.getNativeSql();
			} else if (MD_TRIGGER.equals(m_type)) {
				MdTrigger trigger = MdTrigger
						.retrieveExistingInstance(MigrationAddin.getPersistenceManager(), id);
				clob = trigger.getNativeSql();
			}
			if (clob != null) {
				return clob.getReader();
			}
			return (new ClobHelper("")).getReader();
		} catch (PersistenceException caughtException) {
			Assert.printStackTrace(caughtException);
			IOException e = new IOException();
			e.initCause(caughtException);
			throw e;
		} catch (NoSuchObjectException caughtException) {
			Assert.printStackTrace(caughtException);
			IOException e = new IOException();
			e.initCause(caughtException);
			throw e;
		}
	}

	/**
	 * Replaces the stored native SQL with the full editor text and saves it through the shared
	 * persistence manager; with no object id in the URL it returns without saving or clearing the
	 * modified flag.
	 */
	protected void saveImpl() throws IOException {
		URL url = getURL();
		DBObjectId id = MigrationURLFormatHelper.getObjectId(url);
		if (id == null)
		  return;
			

		TextBuffer buffer = getTextBufferDirectly();
		try {
			if (MD_PROCEDURE.equals(m_type)) {
				// Procedure
				MdStoredProgram program = MdStoredProgram
						.retrieveExistingInstance(
								MigrationAddin.getPersistenceManager(), id);

				program.setNativeSql(buffer
						.getString(0, buffer.getLength()));
				program.save(MigrationAddin.getPersistenceManager());
				// The reconversion runs only for procedures and only after the save, so it works
				// from the SQL just stored.
				if (isSetReconvertFlag()) {
					doReconvert(program);
				}
			} else if (MD_VIEW.equals(m_type)) {
				// View
				MdView view = MdView
						.retrieveExistingInstance(MigrationAddin.getPersistenceManager(), id);

				view.setNativeSql(buffer.getString(0,
								buffer.getLength()));
				view.save(MigrationAddin.getPersistenceManager());
			} else if (MD_FUNCTION.equals(m_type)) {
				// Function
				MdStoredProgram program = MdStoredProgram
						.retrieveExistingInstance(
								MigrationAddin.getPersistenceManager(), id);

				program.setNativeSql(buffer.getString(0,
								buffer.getLength()));
				program.save(MigrationAddin.getPersistenceManager());
			} else if (MD_TRIGGER.equals(m_type)) {
				MdTrigger trigger = MdTrigger
						.retrieveExistingInstance(MigrationAddin.getPersistenceManager(), id);
				trigger.setNativeSql(buffer.getString(
						0, buffer.getLength()));
				trigger.save(MigrationAddin.getPersistenceManager());
			}
		} catch (PersistenceException ex) {
			// log and rethrow
			MigrationLogUtil.logThrowable(Messages.getString("CapturedNode.4"),
					new Object[] { MigrationURLFormatHelper.getName(url) }, ex);
			// The failure is first logged with the object name taken from the URL, then rethrown
			// as an IOException.
			IOException e = new IOException();
			e.initCause(ex);
			throw e;
		} catch (NoSuchObjectException ex) {
			MigrationLogUtil.logThrowable(Messages.getString("CapturedNode.5"),
					new Object[] { MigrationURLFormatHelper.getName(url) }, ex);
			IOException e = new IOException();
			e.initCause(ex);
			throw e;
		}
		// Reached only when no exception was thrown, so a failed save leaves the buffer marked as
		// modified.
		if (buffer != null) {
			buffer.clearModified();

		}

	}

	/**
	 * The conversion is given a new IDE context and a DBObject, both built around this node, and
	 * is then launched.
	 */
	private void doReconvert(MdStoredProgram program) {
		ConvertInitiator recon = new ConvertInitiator();
		recon.setContext(Context.newIdeContext(this));
		recon.setDBObject(new DBObject(this));
		recon.launch();
		

	}

	public boolean isSetReconvertFlag() {
		return m_reconvert_flag;
	}

	/**
	 * Read by saveImpl, so it has to be set before the save that should trigger reconversion.
	 */
	public void setReconvertFlag(boolean reconvert_flag) {
		this.m_reconvert_flag = reconvert_flag;
	}

	public boolean dictionarySupported() {
		return false;
	}

	@Override
	public Icon getIcon() {
		return super.getIcon();
	}

	/**
	 * Uses the name parsed from the URL, falling back to the inherited name until a URL with a
	 * name has been set.
	 */
	@Override
	public String getName() {
		if (m_name == null) {
			return super.getName();
		}
		return m_name;
	}
}
