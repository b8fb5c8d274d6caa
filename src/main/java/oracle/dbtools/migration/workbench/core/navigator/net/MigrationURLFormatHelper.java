package oracle.dbtools.migration.workbench.core.navigator.net;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;

/**
 *  Conversion URL Format Helper
 * 
 */

public class MigrationURLFormatHelper extends DBURLFormatHelper {

	public MigrationURLFormatHelper() {
		super(MigrationURLFileSystemHelper.MIGRATION_PROTOCOL);
	}

	/*
	 * The pathname format is: /<connection name>/<catalog
	 * name>/<schema>/<base type>/<name>
	 * 
	 * <catalog name>, <schema> and <name> use the format <id>_<name> where
	 * <id> is the object id.
	 * 
	 * - The catalog may be an empty string when there is no catalog. - The
	 * schema may be an empty string when there is no schema.
	 * 
	 * The URL reference holds <child type>/<child name>, where <child name>
	 * uses the same <id>_<name> format.
	 */

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * oracle.dbtools.raptor.navigator.net.DBURLFormatHelper#getConnectionNameImpl
	 * (java.net.URL)
	 */
	@Override
	protected String getConnectionNameImpl(URL url) {
		return extractPart(url, 0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * oracle.dbtools.raptor.navigator.net.DBURLFormatHelper#getIconImpl(java
	 * .net.URL)
	 */
	@Override
	protected Icon getIconImpl(URL url) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * oracle.dbtools.raptor.navigator.net.DBURLFormatHelper#getCatalogImpl(java
	 * .net.URL)
	 */
	@Override
	protected String getCatalogImpl(URL url) {
		// Path segment 1 is "<id>_<name>", so "12_SALES" yields "SALES".
		return extractNameFromRef(extractPart(url, 1));
	}
	
	@Override
	public DBObjectId getCatalogId(URL url) {
		String id = extractPart(url, 1);
		return extractIdFromRef(id);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * oracle.dbtools.raptor.navigator.net.DBURLFormatHelper#getSchemaImpl(java
	 * .net.URL)
	 */
	@Override
	protected String getSchemaImpl(URL url) {
		return extractNameFromRef(extractPart(url, 2));
	}

	/**
	 * Get the schema ID for the specified URL.
	 * 
	 * @param url
	 *            Migration URL.
	 * @return Object ID if determined; otherwise, null.
	 */
	public static DBObjectId getSchemaId(URL url) {
		return extractIdFromRef(extractPart(url, 2));
	}

	/**
	 * Get the column ID from the reference part of the specified URL.
	 * 
	 * @param url
	 *            Migration URL.
	 * @return Object ID if determined; otherwise, null.
	 */
	public static DBObjectId getColumnId(URL url){
		String id = null;
		try {
			// The reference is reparsed as a URL so its segments can be split like a path. A
			// malformed result is logged and gives a null id.
			id = extractPart(new URL(url.getProtocol()+"://"+url.getRef()), 1);
		} catch (MalformedURLException e) {
			Logger.getLogger(MigrationURLFormatHelper.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
		return extractIdFromRef(id);
	}
	
	@Override
	protected String getBaseTypeImpl(URL url) {
		return extractPart(url, 3);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * oracle.dbtools.raptor.navigator.net.DBURLFormatHelper#getNameImpl(java
	 * .net.URL)
	 */
	@Override
	protected String getNameImpl(URL url) {
		return extractNameFromRef(extractPart(url, 4));
	}

	/**
	 * Get the object ID for the specified URL.
	 * 
	 * @param url
	 *            Migration URL.
	 * @return Object ID if determined; otherwise, null.
	 */
	public static DBObjectId getObjectId(URL url) {
		return extractIdFromRef(extractPart(url, 4));
	}

	/**
	 * Get the navigator child type from a navigator URL. For the naming format,
	 * refer to the notes at the start of the class.
	 * 
	 * @param Navigator URL.
	 * @return Child type if the URL is valid; otherwise, null.
	 */
	@Override
	protected String getChildTypeImpl(URL url) {
		if (url == null || !url.getProtocol().equals(MigrationURLFileSystemHelper.MIGRATION_PROTOCOL))
			return null;

		// The reference must be "<child type>/<child name>". Fewer than two fields gives null.
		String[] fields = url.getRef().split("/");

		if (fields == null || fields.length < 2)
			return null;

		return decode(fields[0]);
	}

	/**
	 * Get the navigator child name from a navigator URL. For the naming format,
	 * refer to the notes at the start of the class.
	 * 
	 * @param Navigator URL.
	 * @return Child name if the URL is valid; otherwise, null.
	 */
	@Override
	protected String getChildNameImpl(URL url) {
		if (url == null || !url.getProtocol().equals(MigrationURLFileSystemHelper.MIGRATION_PROTOCOL))
			return null;

		String[] fields = url.getRef().split("/");

		if (fields == null || fields.length < 2)
			return null;

		// The child name is not decoded before the split at '_'.
		return extractNameFromRef(fields[1]);
	}

	@Override
	public DBObjectId getChildObjectId(URL url) {
		if (url == null || !url.getProtocol().equals(MigrationURLFileSystemHelper.MIGRATION_PROTOCOL))
			return null;

		String[] fields = url.getRef().split("/");

		if (fields == null || fields.length < 2)
			return null;

		return extractIdFromRef(fields[1]);
	}

	/**
	 * Get the specified part, or token, from a Migration URL.
	 * 
	 * @param Migration
	 *            URL.
	 * @return Extracted part if the URL is valid; otherwise, null.
	 */

	private static String extractPart(URL url, int index) {
		// Other protocols and a null url give null.
		if (url == null || !url.getProtocol().equals(MigrationURLFileSystemHelper.MIGRATION_PROTOCOL))
			return null;

		String path = URLFileSystem.getPath(url);
		// String.split drops trailing empty strings, so an empty schema at the end gives fewer
		// fields, and null rather than "".
		String[] fields = path.split("/");

		// A missing segment gives null, for example index 4 on a three-segment path.
		if (fields == null || fields.length < index + 1)
			return null;

		return decode(fields[index]);
	}

	/**
	 * Get the name from a "name reference".
	 * 
	 * @param Name
	 *            reference which has the format <id>_<name> where <id> is the
	 *            object ID if it is associated with an existing object or
	 *            database; the format is just <name> otherwise. *
	 * @return Name if ref is valid; otherwise, the ref parameter.
	 */
	private static String extractNameFromRef(String ref) {
		if (ref == null)
			return null;

		// Splits at the first underscore, so "12_MY_TAB" yields "MY_TAB". A ref with no underscore
		// is returned as is.
		int i = ref.indexOf('_');
		if (i == -1 || i == ref.length())
			return ref;

		return decode(ref.substring(i + 1));
	}

	/**
	 * Get the object ID from a "name reference".
	 * 
	 * @param Name
	 *            reference which has the format <id>_<name> where <id> is the
	 *            object ID if it is associated with an existing object or
	 *            database; the format is just <name> otherwise. *
	 * @return Object ID if the reference is valid; otherwise, null.
	 */
	private static DBObjectId extractIdFromRef(String ref) {
		if (ref == null)
			return null;

		int i = ref.indexOf('_');
		String text;

		// With no underscore the whole ref is parsed, so "42" yields id 42.
		if (i == -1)
			text = ref;
		else
			text = ref.substring(0, i);

		try {
			return new DBObjectId(Long.parseLong(text));
		} catch (NumberFormatException ex) {
			// A non-numeric id part such as "EMP" gives null, not an exception.
			return null;
		}
	}

	/**
	 * Decode a path element.
	 * 
	 * @param Path
	 *            element, such as the catalog name or schema name.
	 * @return Decoded element.
	 */
	protected static String decode(String element) {
		try {
			// URLDecoder turns '+' into a space and "%xx" into bytes.
			return URLDecoder.decode(element, "utf-8");
		} catch (UnsupportedEncodingException e) {
			// Not reached in practice, since UTF-8 is a charset every Java runtime supports.
			return element;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * oracle.dbtools.raptor.navigator.net.DBURLFormatHelper#getURLImpl(java
	 * .lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	protected URL getURLImpl(String connectionName, String catalog, String schema, String childName) {

		/*
		 * The pathname format is: /<connection name>/<catalog
		 * name>/<schema>/<child name>
		 */

		String pathname = encode(connectionName) + "/" + encode(catalog != null ? catalog : "") + "/"
				+ encode(schema != null ? schema : "");

		// With a null catalog and schema and a null child, connection "c" gives "c//" with empty
		// segments.
		if (childName != null) {
			// Leave package body separator unencoded
			if (childName.equals("PACKAGE+BODY")) {
				// Left raw so URLDecoder reads the '+' back as a space, making the base type
				// "PACKAGE BODY".
				pathname += "/" + childName;
			} else {
				pathname += "/" + encode(childName);
			}
		}

		return URLFactory.newURL(MigrationURLFileSystemHelper.MIGRATION_PROTOCOL, pathname);
	}
}
