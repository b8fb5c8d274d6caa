/*
 * Exposes the migration log's string, formatted, image, icon and integer lookups through static
 * methods. Each forwards to one private instance of this MessagesBase subclass, bound to a fixed
 * bundle base name. The public String constants are the keys callers pass in, so code can refer to
 * MigrationLogResourceBundle.Capture_EXCEPTION rather than a literal. No setup is needed, because
 * the instance is built during class initialisation, before any accessor can run.
 */
package oracle.dbtools.migration.workbench.core;

import java.awt.Image;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class MigrationLogResourceBundle extends MessagesBase{
	/**
	 * Every constant holds its own lookup key. The MD_ and REASON_ constants equal their names;
	 * the rest turn the first underscore of the name into a dot, so Convert_EXCEPTION holds
	 * "Convert.EXCEPTION". The MD_ keys are the same strings MigrationFilterUtil uses as filter
	 * types.
	 */
	public static final String 	MD_CATALOGS	=	"MD_CATALOGS";
	public static final String 	Convert_TRANSLATION_LIMITATION	=	"Convert.TRANSLATION_LIMITATION";
	public static final String 	DataMove_FAILED_TO_FIND_TARGET	=	"DataMove.FAILED_TO_FIND_TARGET";
	public static final String 	MD_CONNECTIONS	=	"MD_CONNECTIONS";
	public static final String 	DataMove_FIND_TYPE_FAILED	=	"DataMove.FIND_TYPE_FAILED";
	public static final String 	Generate_EXCEPTION	=	"Generate.EXCEPTION";
	public static final String 	SQLSERVER_PRIVILEGES_MISSING	=	"SQLSERVER.PRIVILEGES_MISSING";
	public static final String 	DataMove_RETRIEVE_FAILED	=	"DataMove.RETRIEVE_FAILED";
	public static final String 	MD_PRIVILEGES	=	"MD_PRIVILEGES";
	public static final String 	Generate_CANTLOCATEREFSCHEMA	=	"Generate.CANTLOCATEREFSCHEMA";
	public static final String 	Generate_VIEWNOTCONVERTED	=	"Generate.VIEWNOTCONVERTED";
	public static final String 	MD_USER_DEFINED_DATA_TYPES	=	"MD_USER_DEFINED_DATA_TYPES";
	public static final String 	REASON_RESERVED	=	"REASON_RESERVED";
	public static final String 	MD_USER_PRIVILEGES	=	"MD_USER_PRIVILEGES";
	public static final String 	Convert_IDENTIFIER_TRANSFORMED_HEADING	=	"Convert.IDENTIFIER_TRANSFORMED_HEADING";
	public static final String 	MigrationLog_UNKNOWN_ERROR	=	"MigrationLog.UNKNOWN_ERROR";
	public static final String 	Generate_FOREIGNKEYCONSTRAINT	=	"Generate.FOREIGNKEYCONSTRAINT";
	public static final String 	DataMove_FAILEDTOFINDMDCOL	=	"DataMove.FAILEDTOFINDMDCOL";
	public static final String 	Generate_TRIGGERNOTCONVERTED	=	"Generate.TRIGGERNOTCONVERTED";
	public static final String 	DataMove_REPLACED_EMPTY_WARNING	=	"DataMove.REPLACED_EMPTY_WARNING";
	public static final String 	DataMove_CLOSE_SOURCE_FAILED	=	"DataMove.CLOSE_SOURCE_FAILED";
	public static final String 	DataMove_CLOSE_TARGET_FAILED	=	"DataMove.CLOSE_TARGET_FAILED";
	public static final String 	RunScript_EXCEPTION	=	"RunScript.EXCEPTION";
	public static final String 	Convert_EXCEPTION	=	"Convert.EXCEPTION";
	public static final String 	MD_MIGR_WEAKDEP	=	"MD_MIGR_WEAKDEP";
	public static final String 	Convert_NCLOBINDEXDROPPED	=	"Convert.NCLOBINDEXDROPPED";
	public static final String 	SQLSERVER_NO_CATALOGS	=	"SQLSERVER.NO_CATALOGS";
	public static final String 	MD_ADDITIONAL_PROPERTIES	=	"MD_ADDITIONAL_PROPERTIES";
	public static final String 	REASON_TOO_LONG	=	"REASON_TOO_LONG";
	public static final String 	DataMove_INSERT_ERROR_WITH_MESSAGE	=	"DataMove.INSERT_ERROR_WITH_MESSAGE";
	public static final String 	MD_INDEX_DETAILS	=	"MD_INDEX_DETAILS";
	public static final String 	MD_CONSTRAINT_DETAILS	=	"MD_CONSTRAINT_DETAILS";
	public static final String 	SQLSERVER_SKIP_CREATE_RULE	=	"SQLSERVER.SKIP_CREATE_RULE";
	public static final String 	MD_SYNONYMS	=	"MD_SYNONYMS";
	public static final String 	MD_SCHEMAS	=	"MD_SCHEMAS";
	public static final String 	Convert_DATATYPECHANGED	=	"Convert.DATATYPECHANGED";
	public static final String 	MigrationLogListener_NODE_LOAD_ERROR	=	"MigrationLogListener.NODE_LOAD_ERROR";
	public static final String 	MD_TRIGGERS	=	"MD_TRIGGERS";
	public static final String 	MD_OTHER_OBJECTS	=	"MD_OTHER_OBJECTS";
	public static final String 	MD_GROUP_MEMBERS	=	"MD_GROUP_MEMBERS";
	public static final String 	MD_TABLES	=	"MD_TABLES";
	public static final String 	DataMove_COMMIT_FAILED	=	"DataMove.COMMIT_FAILED";
	public static final String 	MD_GROUPS	=	"MD_GROUPS";
	public static final String 	Convert_ERROR_ROLLING_BACK	=	"Convert.ERROR_ROLLING_BACK";
	public static final String 	Convert_TEXT_INDEX_CREATED	=	"Convert.TEXT_INDEX_CREATED";
	public static final String 	DataMove_DEFAULTINGNULLVALUE	=	"DataMove.DEFAULTINGNULLVALUE";
	public static final String 	MigrationLogListener_NOSUCHOBJECT_EXCEPTION	=	"MigrationLogListener.NOSUCHOBJECT_EXCEPTION";
	public static final String 	Capture_NO_CONSTRAINTS	=	"Capture.NO_CONSTRAINTS";
	public static final String 	Convert_IDENTIFIER_TRANSFORM	=	"Convert.IDENTIFIER_TRANSFORM";
	public static final String 	Convert_DROPPEDDUPLICATEINDEX	=	"Convert.DROPPEDDUPLICATEINDEX";
	public static final String 	MD_PROJECTS	=	"MD_PROJECTS";
	public static final String 	RepositoryManager_CONNECTION_ERROR	=	"RepositoryManager.CONNECTION_ERROR";
	public static final String 	Convert_COALESCED	=	"Convert.COALESCED";
	public static final String 	Generate_NOCONSTRAINTTYPE	=	"Generate.NOCONSTRAINTTYPE";
	public static final String 	SQLSERVER_COLUMN_NOT_FOUND	=	"SQLSERVER.COLUMN_NOT_FOUND";
	public static final String 	Convert_DEFAULT_LOG_HEADER	=	"Convert.DEFAULT_LOG_HEADER";
	public static final String 	MD_INDEXES	=	"MD_INDEXES";
	public static final String 	DataMove_MULTIPLE_OCCURANCES_OF_MESSAGE	=	"DataMove.MULTIPLE_OCCURANCES_OF_MESSAGE";
	public static final String 	MD_DERIVATIVES	=	"MD_DERIVATIVES";
	public static final String 	MigrationLogListener_PERSISTENCE_EXCEPTION	=	"MigrationLogListener.PERSISTENCE_EXCEPTION";
	public static final String 	Capture_CONSTRAINTSKIPPED	=	"Capture.CONSTRAINTSKIPPED";
	public static final String 	MD_VIEWS	=	"MD_VIEWS";
	public static final String 	MD_MIGR_PARAMETER	=	"MD_MIGR_PARAMETER";
	public static final String 	MD_STORED_PROGRAMS	=	"MD_STORED_PROGRAMS";
	public static final String 	MD_CONSTRAINTS	=	"MD_CONSTRAINTS";
	public static final String 	Generate_PROCNOTCONVERTED	=	"Generate.PROCNOTCONVERTED";
	public static final String 	MD_COLUMNS	=	"MD_COLUMNS";
	public static final String 	DataMove_RETRIEVE_DESCRIPTOR_FAILED	=	"DataMove.RETRIEVE_DESCRIPTOR_FAILED";
	public static final String 	Generate_OBJECTNOTFOUND	=	"Generate.OBJECTNOTFOUND";
	public static final String 	MD_TABLESPACES	=	"MD_TABLESPACES";
	public static final String 	DataMove_DISABLE_CONSTRAINTS_FAILED	=	"DataMove.DISABLE_CONSTRAINTS_FAILED";
	public static final String 	MD_PACKAGES	=	"MD_PACKAGES";
	public static final String 	MD_SEQUENCES	=	"MD_SEQUENCES";
	public static final String 	DataMove_WONG_NUMBER_OF_THREADS	=	"DataMove.WONG_NUMBER_OF_THREADS";
	public static final String 	Capture_EXCEPTION	=	"Capture.EXCEPTION";
	public static final String 	DataMove_INSERT_ERROR	=	"DataMove.INSERT_ERROR";
	public static final String 	DataMove_CLOSE_CONNECTION_FAILED	=	"DataMove.CLOSE_CONNECTION_FAILED";
	public static final String 	MigrationLogListener_TABLE_FETCH_ERROR	=	"MigrationLogListener.TABLE_FETCH_ERROR";
	public static final String 	Convert_DROPPEDCONSTRAINTINDEX	=	"Convert.DROPPEDCONSTRAINTINDEX";
	public static final String 	DataMap_SAVE_FAILED	=	"DataMap.SAVE_FAILED";
	public static final String 	DataMove_CLONE_CONNECTION_FAILED	=	"DataMove.CLONE_CONNECTION_FAILED";
	public static final String 	GENERATE_INDEXORGANIZEDTABLEPRIMARYKEY	=	"GENERATE.INDEXORGANIZEDTABLEPRIMARYKEY";
	public static final String 	DataMove_ENABLE_CONSTRAINT_FAILED	=	"DataMove.ENABLE_CONSTRAINT_FAILED";
	public static final String 	MigrationLogListener_STORED_PROG_FETCH_ERROR	=	"MigrationLogListener.STORED_PROG_FETCH_ERROR";
	public static final String 	Capture_NO_INDEXES	=	"Capture.NO_INDEXES";
	public static final String 	MD_USERS	=	"MD_USERS";
	public static final String 	MD_MIGR_DEPENDENCY	=	"MD_MIGR_DEPENDENCY";
	public static final String 	DataMove_FAILED_TO_OBTAIN_COUNT	=	"DataMove.FAILED_TO_OBTAIN_COUNT";
	public static final String 	Capture_NO_VALID_CATALOGS	=	"Capture.NO_VALID_CATALOGS";
	public static final String 	Generate_CONSTRAINTNOTCONVERTED	=	"Generate.CONSTRAINTNOTCONVERTED";
	public static final String 	Generate_GENERATECONSTRAINTFAILED	=	"Generate.GENERATECONSTRAINTFAILED";
	public static final String 	DataMove_EXCEPTION	=	"DataMove.EXCEPTION";
	public static final String 	Capture_TYPE_RENAME	=	"Capture.TYPE_RENAME";
	public static final String 	Generate_FAILEDTORETRIEVEOBJECT	=	"Generate.FAILEDTORETRIEVEOBJECT";
	public static final String 	DataMap_SAVE_SUCCESS	=	"DataMap.SAVE_SUCCESS";
	public static final String 	MD_GROUP_PRIVILEGES	=	"MD_GROUP_PRIVILEGES";
	public static final String 	DataMove_MOVE_FAILED	=	"DataMove.MOVE_FAILED";

	/**
	 * Base name handed to the MessagesBase constructor; it equals this class's own fully qualified
	 * name.
	 */
	private static final String BUNDLE_NAME = "oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle";
	
	/**
	 * Created eagerly when the class loads, so every static accessor shares this one instance. The
	 * private constructor keeps any other instance from being made.
	 */
	private static final MigrationLogResourceBundle INSTANCE = new MigrationLogResourceBundle();
	
	private MigrationLogResourceBundle(){
		super(BUNDLE_NAME);
	}

	/**
	 * Forwards to the shared instance; get below is a plain alias for this method.
	 */
	public static String getString(String key){
		return INSTANCE.getStringImpl(key);
	}

	public static String get(String key){
		return getString(key);
	}

	/**
	 * Looks the key up as an image through the shared instance.
	 */
	public static Image getImage(String key){
		return INSTANCE.getImageImpl(key);
	}


	/**
	 * The varargs arrive as an Object array and pass unchanged to formatImpl. With no arguments
	 * that array is empty, not null.
	 */
	public static String format(String key, Object... args) {
		return INSTANCE.formatImpl(key, args);
	}

	/**
	 * Icon and Integer lookups follow the same forwarding pattern as the other accessors.
	 */
	public static Icon getIcon(String key) {
		return INSTANCE.getIconImpl(key);
	}

	public static Integer getInteger(String key) {
		return INSTANCE.getIntegerImpl(key);
	}
}
