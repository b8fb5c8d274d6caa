/*
 * Turns IDE navigator selections into MigrationObjectFilterList objects that name metadata types
 * (the MD_ names) and, optionally, the objects within each type. generateFilters sorts each
 * selected node by its class into catalog names, schema names and per-type object names, and turns
 * those lists into named filters only after the loop. generateFilter expands one type into its
 * main filter and, for tables, child-type filters. It serves both the selection path and
 * getFilter, which backs the full and program-less presets.
 */
package oracle.dbtools.migration.workbench.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import oracle.dbtools.migration.capture.CaptureWorker;
import oracle.dbtools.migration.workbench.core.navigator.MigrationConnectionNode;
import oracle.dbtools.migration.workbench.core.navigator.NavigatorNodeMap;
import oracle.dbtools.migration.workbench.core.navigator.net.MigrationURLFormatHelper;
import oracle.dbtools.migration.workbench.core.navigator.nodes.CapturedNode;
import oracle.dbtools.raptor.navigator.impl.CatalogFolder;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.navigator.impl.SchemaFolder;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.model.Element;

public final class MigrationFilterUtil {
	
	/**
	 * Built once from CAPTURE_ORDER minus MD_CATALOGS and MD_SCHEMAS. The size subtracts two, so
	 * each of those names must occur there exactly once. The same instances go into every list
	 * that asks for schema children.
	 */
	private static MigrationObjectFilter[] s_schemaChildFilters = new MigrationObjectFilter[CaptureWorker.CAPTURE_ORDER.length - 2];
	
	static {
		int i = 0;
		for (final String name : CaptureWorker.CAPTURE_ORDER) {
			if (!name.equals("MD_CATALOGS") && !name.equals("MD_SCHEMAS")) {
				s_schemaChildFilters[i++] = new MigrationObjectFilter(name);
			}
		}
	}
	
	private MigrationFilterUtil() {
	}
	
	/**
	 * Returns null, not an empty list, when nothing was added. Example: tables T1 and T2 of schema
	 * S in catalog C on a non-JDBC connection give MD_SCHEMAS [S] and MD_CATALOGS [C]. They also
	 * give the mapped table type with [T1, T2] and, if that type maps to MD_TABLES, six unnamed
	 * child filters.
	 */
	public static MigrationObjectFilterList generateFilters(Context ctx) {
		HashMap<String,ArrayList<String>> filterMap = new HashMap<String,ArrayList<String>>();
		MigrationObjectFilterList filterList = new MigrationObjectFilterList();
		NavigatorNodeMap nodeMap = new NavigatorNodeMap();
		Element selectedNode = null;
		ArrayList<String> schemasList = new ArrayList<String>();
		ArrayList<String> catalogsList = new ArrayList<String>();
		boolean isJDBC = false;
		String connType = null;
		DBObject dbObject = (DBObject)ctx.getProperty("ObjectAction.DBOBJECT");
		if (dbObject != null) {
			connType = dbObject.getConnectionType();
		}
		// JDBC and ODBCBridge connections never record schema names from folders or object nodes;
		// unnamed MD_CATALOGS and MD_SCHEMAS filters are added instead.
		if (connType != null && ("JDBC".equals(connType) || "ODBCBridge".equals(connType))) {
			isJDBC = true;
		}
		Element[] selection = ctx.getSelection();
		// An empty selection in an object viewer falls back to the viewer's base node.
		if ((selection == null || selection.length == 0) && ctx.getNode() instanceof ViewerNode) {
			selection = new Element[1];
			selection[0] = ((ViewerNode)ctx.getNode()).getBaseNode();
		}
		// Maps navigator type names to MD_ names; getProperty(type, type) passes unmapped names
		// through unchanged.
		Properties map = nodeMap.getMap();
		boolean generateSchemas = false;
		boolean implyCatalog = false;
		for (int i=0;i<selection.length;i++) {
			selectedNode = selection[i];
			// A catalog folder sets both flags, so an unnamed MD_SCHEMAS filter and every
			// schema-child filter are added after the loop.
			if (selectedNode instanceof CatalogFolder) {
				catalogsList.add(DBURLFormatHelper.getCatalog(((CatalogFolder)selectedNode).getURL()));
				generateSchemas = true;
				implyCatalog = true;
			} else if (selectedNode instanceof SchemaFolder) {
				String value = (String)((SchemaFolder)selectedNode).getProperty("CATALOG");
				if (value != null && value.length() > 0) {
					if (!catalogsList.contains(value)) {
						catalogsList.add(value);
					}
				}
				value = ((SchemaFolder)selectedNode).getShortLabel();
				// A schema folder's label, and the schema-child filters it asks for, count only on
				// non-JDBC connections.
				if (!isJDBC) {
					schemasList.add(value);
					generateSchemas = true;
				}
			} else if (selectedNode instanceof ObjectFolder) {
				java.net.URL url = ((ObjectFolder)selectedNode).getURL();
				String schema = MigrationURLFormatHelper.getSchema(url);
				String type = ((ObjectFolder)selectedNode).getObjectType();
				if (!isJDBC) {
					if (!schemasList.contains(schema)) {
						schemasList.add(schema);
					}
					String catalog = null;
					// A RuntimeException here is swallowed and leaves catalog null, so nothing is
					// added from this step.
					try {
						catalog = MigrationURLFormatHelper.getCatalog(url);
					} catch (RuntimeException e) {}
					if (catalog != null && !schemasList.contains(catalog)) {
						schemasList.add(catalog);
					}
				} else {
					filterList.addFilter(new MigrationObjectFilter(("MD_CATALOGS")));
					filterList.addFilter(new MigrationObjectFilter(("MD_SCHEMAS")));
				}
				// The catalog comes from the CATALOG property first, then from the URL via
				// DBURLFormatHelper, then via MigrationURLFormatHelper when that gives null or
				// empty. Only a non-empty name not yet listed is kept.
				String catalog = (String)((ObjectFolder)selectedNode).getProperty("CATALOG");
				if (catalog == null) {
					catalog = DBURLFormatHelper.getCatalog(((ObjectFolder)selectedNode).getURL());
					if (catalog == null || catalog.length() == 0) {
						catalog = MigrationURLFormatHelper.getCatalog(((ObjectFolder)selectedNode).getURL());
					}
				}
				if (catalog != null && !catalogsList.contains(catalog) && catalog.length() > 0) {
					catalogsList.add(catalog);
				}
				// A folder selects its whole type: this gives one main filter, or seven for
				// MD_TABLES.
				MigrationObjectFilter[] filters = generateFilter(map.getProperty(type, type));
				for (MigrationObjectFilter filter : filters) {
					filterList.addFilter(filter);
				}
			} else if (selectedNode instanceof ObjectNode) {
				ObjectNode dbObjNode = (ObjectNode)selectedNode;
				String type = (String)dbObjNode.getProperty("TYPE");
				String schema = (String)dbObjNode.getProperty("SCHEMA");
				if (!isJDBC) {
					if (!schemasList.contains(schema)) {
						schemasList.add(schema);
					}
				} else {
					filterList.addFilter(new MigrationObjectFilter(("MD_CATALOGS")));
					filterList.addFilter(new MigrationObjectFilter(("MD_SCHEMAS")));
				}
				String catalog = (String)dbObjNode.getProperty("CATALOG");
				if (catalog != null && catalog.length() > 0) {
					if (!catalogsList.contains(catalog)) {
						catalogsList.add(catalog);
					}
				}
				
				String value = ((ObjectNode)selectedNode).getShortLabel();
				// Names are grouped by raw TYPE and mapped to MD_ names only after the loop, so
				// two raw types that map to one MD_ name give two separate filters.
				if (filterMap.get(type) == null) {
					filterMap.put(type,new ArrayList<String>());
					filterMap.get(type).add(value);
				} else {
					filterMap.get(type).add(value);
				}
			} else if (selectedNode instanceof CapturedNode) {
				CapturedNode capturedNode = (CapturedNode)selectedNode;
				String type = (String)capturedNode.getProperty("TYPE");
				String schema = (String)capturedNode.getProperty("SCHEMA");
				if (!schemasList.contains(schema)) {
					schemasList.add(schema);
				}
				String catalog = (String)capturedNode.getProperty("CATALOG");
				if (catalog != null && catalog.length() > 0) {
					if (!catalogsList.contains(catalog)) {
						catalogsList.add(catalog);
					}
				}
				String value = ((CapturedNode)selectedNode).getShortLabel();
				if (filterMap.get(type) == null) {
					filterMap.put(type,new ArrayList<String>());
					filterMap.get(type).add(value);
				} else {
					filterMap.get(type).add(value);
				}
			} else if (selectedNode instanceof MigrationConnectionNode) {
				filterList.addFilter(new MigrationObjectFilter(("MD_CATALOGS")));
				filterList.addFilter(new MigrationObjectFilter(("MD_SCHEMAS")));
				String[] filterTypes = new String[] {"MD_TABLES", "MD_VIEWS", "MD_FUNCTION", "MD_PROCEDURE", "MD_STORED_PROGRAMS", "MD_SEQUENCES", "MD_TRIGGERS", "MD_INDEXES", "MD_USERS"};
				for (String filterType : filterTypes) {
					MigrationObjectFilter[] filters = generateFilter(filterType);
					for (MigrationObjectFilter filter : filters) {
						filterList.addFilter(filter);
					}
				}
			}
		}
		// Named filters are built after the loop, so each holds every name from the whole
		// selection. Schemas with no catalog get an unnamed MD_CATALOGS filter.
		if (schemasList.size() > 0) {
			String[] schemas = schemasList.toArray(new String[schemasList.size()]);
			filterList.addFilter(new MigrationObjectFilter(("MD_SCHEMAS"),schemas));
			if (catalogsList.size() == 0) {
				filterList.addFilter(new MigrationObjectFilter(("MD_CATALOGS")));
			}
		}
		if (catalogsList.size() > 0) {
			String[] catalogs = catalogsList.toArray(new String[catalogsList.size()]);
			filterList.addFilter(new MigrationObjectFilter(("MD_CATALOGS"),catalogs));
		}
		for (Map.Entry<String, ArrayList<String>> entry : filterMap.entrySet()) {
			String type = entry.getKey();
			ArrayList<String> list = entry.getValue();
			type = map.getProperty(type, type);
			filterList.addFilter(new MigrationObjectFilter(type, list.toArray(new String[list.size()])));
			// A table type brings unnamed filters for its six child types.
			if (type.equals("MD_TABLES")) {
				filterList.addFilter(new MigrationObjectFilter("MD_COLUMNS"));
				filterList.addFilter(new MigrationObjectFilter("MD_INDEXES"));
				filterList.addFilter(new MigrationObjectFilter("MD_INDEX_DETAILS"));
				filterList.addFilter(new MigrationObjectFilter("MD_CONSTRAINTS"));
				filterList.addFilter(new MigrationObjectFilter("MD_CONSTRAINT_DETAILS"));
				filterList.addFilter(new MigrationObjectFilter("MD_TRIGGERS"));
			}
			if (type.equals("MD_VIEWS")) {
				filterList.addFilter(new MigrationObjectFilter("MD_VIEWS"));
				filterList.addFilter(new MigrationObjectFilter("MD_TRIGGERS"));
			}
			// Procedure and function names are repeated under MD_STORED_PROGRAMS, the type
			// generateFilter uses for all three.
			if (type.equals("MD_STORED_PROGRAMS") || type.equals("MD_PROCEDURE") || type.equals("MD_FUNCTION")) {
				filterList.addFilter(new MigrationObjectFilter("MD_STORED_PROGRAMS",list.toArray(new String[list.size()])));
			}
		}
		if (implyCatalog) {
			filterList.addFilter(new MigrationObjectFilter("MD_SCHEMAS"));
		}
		if (generateSchemas) {
			for (MigrationObjectFilter f : s_schemaChildFilters) {
				filterList.addFilter(f);
			}
		}
		// An empty result is returned as null.
		if (filterList.size() == 0) {
			filterList = null;
		}
		return filterList;
	}
	
	/**
	 * MD_PROCEDURE and MD_FUNCTION collapse into an MD_STORED_PROGRAMS main filter built with 0 as
	 * its first argument, and MD_TABLES adds six child filters. Example: "MD_FUNCTION" gives one
	 * filter and "MD_TABLES" gives seven. A null type throws NullPointerException at the first
	 * equals call.
	 */
	private static MigrationObjectFilter[] generateFilter(String type) {
		ArrayList<MigrationObjectFilter> ret = new ArrayList<MigrationObjectFilter>();
		MigrationObjectFilter mainFilter = null;
		if (type.equals("MD_STORED_PROGRAMS") || type.equals("MD_PROCEDURE") || type.equals("MD_FUNCTION")) {
			mainFilter = new MigrationObjectFilter(0,"MD_STORED_PROGRAMS");
		} else{
				mainFilter = new MigrationObjectFilter(0,type);
		}
		ret.add(mainFilter);
		if (type.equals("MD_TABLES")) {
			ret.add(new MigrationObjectFilter("MD_COLUMNS"));
			ret.add(new MigrationObjectFilter("MD_INDEXES"));
			ret.add(new MigrationObjectFilter("MD_INDEX_DETAILS"));
			ret.add(new MigrationObjectFilter("MD_CONSTRAINTS"));
			ret.add(new MigrationObjectFilter("MD_CONSTRAINT_DETAILS"));
			ret.add(new MigrationObjectFilter("MD_TRIGGERS"));
		} 
		return ret.toArray(new MigrationObjectFilter[ret.size()]);
	}
	
	/**
	 * MD_FUNCTION, MD_PROCEDURE and MD_STORED_PROGRAMS each yield an MD_STORED_PROGRAMS main
	 * filter, so three of those appear. MD_TRIGGERS and MD_INDEXES appear both standalone and as
	 * table children.
	 */
	public static MigrationObjectFilterList getFullFilter() {
		String[] filterTypes = new String[] {"MD_TABLES", "MD_VIEWS", "MD_FUNCTION", "MD_PROCEDURE", "MD_STORED_PROGRAMS", "MD_SEQUENCES", "MD_TRIGGERS", "MD_INDEXES", "MD_USERS"};
		return getFilter(filterTypes);
	}
	
	/**
	 * Omits views and stored programs; triggers still come in as children of MD_TABLES.
	 */
	public static MigrationObjectFilterList getProgramLessFilter() {
		String[] filterTypes = new String[] {"MD_TABLES", "MD_SEQUENCES", "MD_INDEXES", "MD_USERS"};
		return getFilter(filterTypes);
	}
	
	/**
	 * Every list opens with unnamed MD_CATALOGS and MD_SCHEMAS filters, then each type's
	 * generateFilter output in array order. An empty array gives only those two.
	 */
	public static MigrationObjectFilterList getFilter(String[] types) {
		MigrationObjectFilterList filterList = new MigrationObjectFilterList();
		filterList.addFilter(new MigrationObjectFilter(("MD_CATALOGS")));
		filterList.addFilter(new MigrationObjectFilter(("MD_SCHEMAS")));
		for (String type : types) {
			MigrationObjectFilter[] filters = generateFilter(type);
			for (MigrationObjectFilter filter : filters) {
				filterList.addFilter(filter);
			}
		}
		return filterList;
	}
}
