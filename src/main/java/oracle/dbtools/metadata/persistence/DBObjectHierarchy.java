package oracle.dbtools.metadata.persistence;

import oracle.dbtools.migration.convert.TranslationContext;
import oracle.dbtools.migration.translation.api.objects.TranslationDBObjectReference;
import oracle.dbtools.migration.translation.api.objects.TranslationObjectType;

/**
 * A DBObjectHierarchy holds the connection, catalog, schema, object and part
 * that a persistable object belongs to, for translation purposes
 *
 */

public class DBObjectHierarchy {

	private MdConnection m_connection = null;
	private MdCatalog m_catalog = null;
	private MdSchema m_schema = null;
	private PersistableObject m_object = null;
	private PersistableObject m_part = null;
	private String m_objectType = null;
	private String m_partType = null;

	public DBObjectHierarchy(PersistableObject object, PersistenceManager pm) {
		init(object, pm);
	}

	/**
	 * Walks upward: a column, constraint or trigger becomes the part and its parent the object;
	 * any other non-schema object becomes the object. Schema, catalog and connection then follow
	 * by parent lookups. A null object leaves every field null.
	 */
	private void init(PersistableObject persistableObject, PersistenceManager pm) {
		PersistenceUtility pu = PersistenceUtility.getInstance(pm);
		if (persistableObject == null) {
			return;
		}

		// First walk up the chain from the object to connection

		// Check if it is actually a part
		PersistableObject obj = null;

		try {
			if (persistableObject.getObjectType().equals("MD_COLUMNS")
					|| persistableObject.getObjectType().equals("MD_CONSTRAINTS")
					|| persistableObject.getObjectType().equals("MD_TRIGGERS")) {
				setPart(persistableObject);
				setPartType(persistableObject.getObjectType());

				obj = pu.loadParentPersistableObject(persistableObject);
			} else {
				obj = persistableObject;
			}
			PersistableObject schema = null;
			// When the start (or a part's parent) is a schema, object and objectType stay null.
			if (!obj.getObjectType().equals("MD_SCHEMAS")) {
				setObject(obj);
				setObjectType(obj.getObjectType());
				schema = pu.loadParentPersistableObject(obj);

			} else {
				schema = obj;
			}

			// The casts assume each parent is of the expected level; a wrong type or failed lookup
			// ends the walk in the catch below, keeping the levels set so far.
			setSchema((MdSchema) schema);

			PersistableObject catalog = pu.loadParentPersistableObject(schema);

			setCatalog((MdCatalog) catalog);
			PersistableObject connection = pu.loadParentPersistableObject(catalog);

			this.setConnection((MdConnection) connection);
		} catch (Exception e) {
			// the hierarchy stays as far as it could be resolved
		}

	}

	/**
	 * @return the catalog
	 */
	public MdCatalog getCatalog() {
		return m_catalog;
	}

	/**
	 * @param catalog
	 *            the catalog to set
	 */
	public void setCatalog(MdCatalog catalog) {
		m_catalog = catalog;
	}

	/**
	 * @return the connection
	 */
	public MdConnection getConnection() {
		return m_connection;
	}

	/**
	 * @param connection
	 *            the connection to set
	 */
	public void setConnection(MdConnection connection) {
		m_connection = connection;
	}

	/**
	 * @return the object
	 */
	public PersistableObject getObject() {
		return m_object;
	}

	/**
	 * @param object
	 *            the object to set
	 */
	public void setObject(PersistableObject object) {
		m_object = object;
	}

	/**
	 * @return the objectType
	 */
	public String getObjectType() {
		return m_objectType;
	}

	/**
	 * @param objectType
	 *            the objectType to set
	 */
	public void setObjectType(String objectType) {
		m_objectType = objectType;
	}

	/**
	 * @return the part
	 */
	public PersistableObject getPart() {
		return m_part;
	}

	/**
	 * @param part
	 *            the part to set
	 */
	public void setPart(PersistableObject part) {
		m_part = part;
	}

	/**
	 * @return the partType
	 */
	public String getPartType() {
		return m_partType;
	}

	/**
	 * @param partType
	 *            the partType to set
	 */
	public void setPartType(String partType) {
		m_partType = partType;
	}

	/**
	 * @return the schema
	 */
	public MdSchema getSchema() {
		return m_schema;
	}

	/**
	 * @param schema
	 *            the schema to set
	 */
	public void setSchema(MdSchema schema) {
		m_schema = schema;
	}

	/**
	 * @return a translation reference built from this hierarchy
	 */
	public TranslationDBObjectReference getTranslationDBObjectReference() {
		TranslationObjectType type = TranslationContext
				.getRosettaObjectType(getPart() != null ? getPart() : getObject() != null ? getObject() : getSchema());
		//
		// Columns & constraints have a name AND partName
		// Triggers also have a name AND partName, but these point to strange elements
		// depending on on how the trigger is specified
		//

		String objectName = (type.equals(TranslationObjectType.TRIGGER_TYPE) ? getPartName() : getObjectName());
		//
		// Repeat it for the partname
		//
		String partName = (type.equals(TranslationObjectType.TRIGGER_TYPE) ? getObjectName() : getPartName());
		// For triggers the names are swapped, so the trigger name is the object name and its
		// owner's name the part name. The part is passed when present, else the object.
		TranslationDBObjectReference ref = new TranslationDBObjectReference(getConnection().getHost(),
				getCatalog().getCatalogName(), getSchema().getName(), objectName, partName, type,
				(getPart() != null ? getPart() : getObject()));
		return ref;
	}

	/**
	 * Returns null when no object type was set or it is not a table, stored program, trigger or
	 * view; the type match ignores case.
	 */
	private String getObjectName() {
		if (getObjectType() == null) {
			return null;
		} else if (getObjectType().equalsIgnoreCase("MD_TABLES")) {
			return ((MdTable) getObject()).getTableName();
		} else if (getObjectType().equalsIgnoreCase("MD_STORED_PROGRAMS")) {
			return ((MdStoredProgram) getObject()).getName();
		} else if (getObjectType().equalsIgnoreCase("MD_TRIGGERS")) {
			return ((MdTrigger) getObject()).getTriggerName();
		} else if (getObjectType().equalsIgnoreCase("MD_VIEWS")) {
			return ((MdView) getObject()).getViewName();
		}
		return null;
	}

	/**
	 * Returns null when there is no part or its type is not a constraint, column or trigger; the
	 * type match ignores case.
	 */
	private String getPartName() {
		if (getPart() == null) {
			return null;
		} else if (getPartType().equalsIgnoreCase("MD_CONSTRAINTS")) {
			return ((MdConstraint) getPart()).getName();
		} else if (getPartType().equalsIgnoreCase("MD_COLUMNS")) {
			return ((MdColumn) getPart()).getColumnName();
		} else if (getPartType().equalsIgnoreCase("MD_TRIGGERS")) {
			return ((MdTrigger) getPart()).getTriggerName();
		}
		return null;
	}

}
