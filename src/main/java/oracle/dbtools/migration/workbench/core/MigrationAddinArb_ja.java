package oracle.dbtools.migration.workbench.core;

import oracle.ide.util.ArrayResourceBundle;

/**
 * Declared final, so no subclass can swap in a different table under the same constants. The _ja
 * suffix follows the standard Java resource bundle naming for a Japanese-locale variant. All state
 * is static: the 453 constants and the one array they index, numbered 0 to 452.
 */
public final class MigrationAddinArb_ja extends ArrayResourceBundle {
    
    // Return value: Object[]
    @Override
    protected Object[] getContents() {
        // Returns the static contents array itself, the same object on every call, with no copy
        // made. Entries are reached by position, so a constant's value is its array slot; for
        // example MENU_MIGRATION = 11 reaches the twelfth element, the Japanese word for
        // migration.
        return contents;
    }
     
    /**
     * Indices 0 to 10 hold classpath resource paths for icons rather than display text. Each path
     * starts with "/", which, if resolved through Class.getResource, makes it absolute from the
     * classpath root instead of relative to this package. MIGRATION_SCRIPT_ORACLE_ICON at 10 holds
     * the same path as MIGRATION_SCRIPT_GEN_ICON at 8, so both constants load one image.
     */
    public static final int MIGRATION_CAPTURE_ICON = 0;
    public static final int MIGRATION_CONVERT_ICON = 1;
    public static final int MIGRATION_REPOSITORY_ICON = 2;
    public static final int MIGRATION_REPO_CREATE_ICON = 3;
    public static final int MIGRATION_REPO_DELETE_ICON = 4;
    public static final int MIGRATION_REPO_SELECT_ICON = 5;
    public static final int MIGRATION_REPO_DISCONNECT_ICON = 6;
    public static final int MIGRATION_REPO_CLEAR_ICON = 7;
    public static final int MIGRATION_SCRIPT_GEN_ICON = 8;
    public static final int MIGRATION_SCRIPT_DATA_ICON = 9;
    public static final int MIGRATION_SCRIPT_ORACLE_ICON = 10;
    /**
     * From index 11 the table mostly pairs a label with the single letter that follows it: MENU_X
     * sits at an odd index and MNEM_X directly after, for example MENU_CAPTURE 19 then
     * MNEM_CAPTURE 20, which holds "C". Several labels also carry an (&letter) marker inside the
     * text, such as index 15.
     */
    public static final int MENU_MIGRATION = 11;
    public static final int MNEM_MIGRATION = 12;
    public static final int MENU_PREFERENCES = 13;
    public static final int MNEM_PREFERENCES = 14;
    public static final int MENU_QUICKMIGRATION = 15;
    public static final int MNEM_QUICKMIGRATION = 16;
    public static final int MENU_SYNCMODE = 17;
    public static final int MNEM_SYNCMODE = 18;
    public static final int MENU_CAPTURE = 19;
    public static final int MNEM_CAPTURE = 20;
    public static final int MENU_CONVERT = 21;
    public static final int MNEM_CONVERT = 22;
    public static final int MENU_GENERATEREPORT = 23;
    public static final int MNEM_GENERATEREPORT = 24;
    public static final int MENU_GENERATESQL = 25;
    public static final int MNEM_GENERATESQL = 26;
    public static final int MENU_WRITETODB = 27;
    public static final int MNEM_WRITETODB = 28;
    public static final int MENU_GENERATEUNLOAD = 29;
    public static final int MNEM_GENERATEUNLOAD = 30;
    public static final int MENU_DISCONNECTREPO = 31;
    public static final int MNEM_DISCONNECTREPO = 32;
    /**
     * MNEM_SHOWMIGLOG at 33 and MNEM_CAPTURE_DIALOG_TITLE at 34 hold full labels rather than
     * letters, so the MNEM prefix alone does not tell a caller whether it gets a mnemonic or a
     * sentence. The label/letter pairing resumes at 35 and 36.
     */
    public static final int MNEM_SHOWMIGLOG = 33;
    public static final int MNEM_CAPTURE_DIALOG_TITLE = 34;
    public static final int MENU_GETTING_STARTED = 35;
    public static final int MNEM_GETTING_STATRED = 36;
    /**
     * Entries 37 and 39 are patterns with a {0} placeholder, so a repository name has to be
     * supplied at run time; each is followed by its dialog title at 38 and 40. Reading 37 or 39
     * without substituting an argument leaves the literal braces in the text.
     */
    public static final int MIGRATION_DISONNECTED_REPO_MESSAGE = 37;
    public static final int MIGRATION_DISONNECTED_DIALOG_TITLE_MESSAGE = 38;
    public static final int MIGRATION_ASSOCIATED_REPO_MESSAGE = 39;
    public static final int MIGRATION_ASSOCIATED_DIALOG_TITLE_MESSAGE = 40;
    /**
     * Repository management groups do not share a fixed layout. Create runs menu 42, button 43,
     * mnemonic 44, while delete runs menu 45, progress title 46, mnemonic 47, button 48. Any code
     * computing one entry from another by offset would therefore land on the wrong kind of value;
     * each constant has to be named directly.
     */
    public static final int MIGRATION_REPOSITORY_MENU = 41;
    public static final int MIGRATION_CREATE_REPOSITORY_MENU = 42;
    public static final int MIGRATION_CREATE_REPOSITORY_BUTTON = 43;
    /**
     * Value 44 holds the letter C followed by a semicolon, unlike the other mnemonics, which are a
     * single letter; code that takes the first character still gets C.
     */
    public static final int MIGRATION_CREATE_REPOSITORY_MNEM = 44;
    public static final int MIGRATION_DELETE_REPOSITORY_MENU = 45;
    public static final int DELETE_REPO_PROGRESS_TITLE = 46;
    public static final int MIGRATION_DELETE_REPOSITORY_MNEM = 47;
    public static final int MIGRATION_DELETE_REPOSITORY_BUTTON = 48;
    public static final int MIGRATION_SELECT_REPOSITORY_MENU = 49;
    public static final int MIGRATION_SELECT_BUTTON = 50;
    public static final int MIGRATION_SELECT_REPOSITORY_MNEM = 51;
    /**
     * Truncate follows the create layout again: menu 52, button 53, mnemonic 54, then its error
     * text at 55. Index 56 is the message for acting on a repository that is not connected.
     */
    public static final int MIGRATION_TRUNCATE_REPOSITORY_MENU = 52;
    public static final int MIGRATION_TRUNCATE_BUTTON = 53;
    public static final int MIGRATION_TRUNCATE_REPOSITORY_MNEM = 54;
    public static final int MIGRATION_TRUNCATE_ERROR = 55;
    public static final int MIGRATION_REPO_NOT_OPEN = 56;
    public static final int MIGRATION_GENERATE_MENU = 57;
    /**
     * Upgrade texts run 58 to 63. MIGRATION_UPGRADING at 59 and MIGRATION_REPOSITORY_UPGRADE at 60
     * hold identical strings, so the two constants display the same word in this locale even
     * though their names differ.
     */
    public static final int MIGRATION_REPO_UPG_SCRIPT_ERR = 58;
    public static final int MIGRATION_UPGRADING = 59;
    public static final int MIGRATION_REPOSITORY_UPGRADE = 60;
    public static final int MIGRATION_UPGRADED = 61;
    public static final int MIGRATION_TO = 62;
    public static final int MIGRATION_COMPLETE = 63;
    /**
     * Indices 64 to 67 are four answer labels in the order yes, yes to all, no, no to all; the
     * order is by constant only, as nothing here ties them to a dialog's button order.
     */
    public static final int MIGRATION_YES = 64;
    public static final int MIGRATION_YESALL = 65;
    public static final int MIGRATION_NO = 66;
    public static final int MIGRATION_NOALL = 67;
    /**
     * MIGRATION_CAPTURE_DELETE_TEXT ends in a colon followed by a space, and that trailing space
     * is part of the stored value; trimming it would join any text placed after it directly to the
     * colon. Its confirmation title is the next entry, 69.
     */
    public static final int MIGRATION_CAPTURE_DELETE_TEXT = 68;
    public static final int MIGRATION_CAPTURE_DELETE_TITLE = 69;
    /**
     * The ConnectionDialog_ constants use mixed case unlike their neighbours, but they follow the
     * same rule: value equals array slot, 70 to 79, covering user name, password, save-password,
     * four buttons, the driver button and two URL labels.
     */
    public static final int ConnectionDialog_lblUseraname = 70;
    public static final int ConnectionDialog_lblPassword = 71;
    public static final int ConnectionDialog_lblSavePassword = 72;
    public static final int ConnectionDialog_btnHelp = 73;
    public static final int ConnectionDialog_btnTest = 74;
    public static final int ConnectionDialog_btnOK = 75;
    public static final int ConnectionDialog_btnCancel = 76;
    public static final int ConnectionDialog_btnDriver = 77;
    public static final int ConnectionDialog_lblJdbcUrl = 78;
    public static final int ConnectionDialog_lblSampleJdbcUrl = 79;
    /**
     * Capture, convert and store status words run 80 to 85 as pairs of done and in-progress forms,
     * but not in one order: CAPTURED 80 precedes CAPTURING 81, while STORING 84 precedes STORED
     * 85. START_CAPTURE and END_CAPTURE at 86 and 88 have OTHER wedged between them.
     */
    public static final int CAPTURED = 80;
    public static final int CAPTURING = 81;
    public static final int CONVERTED = 82;
    public static final int CONVERTING = 83;
    public static final int STORING = 84;
    public static final int STORED = 85;
    public static final int START_CAPTURE = 86;
    public static final int OTHER = 87;
    public static final int END_CAPTURE = 88;
    /**
     * Migration log texts occupy 89 to 100: preference title, log menu actions, the log window
     * title, four column headings in the order date, message, source, severity, and a root node
     * label at 100.
     */
    public static final int PREF_TITLE = 89;
    public static final int LOG_FILTER = 90;
    public static final int LOG_DELETE = 91;
    public static final int LOG_VIEW = 92;
    public static final int MENU_LOG_DETAILS = 93;
    public static final int LOG_REPORT = 94;
    public static final int MIGRATION_LOG_TITLE = 95;
    public static final int MIGRATION_LOG_COL_DATE = 96;
    public static final int MIGRATION_LOG_COL_MESSAGE = 97;
    public static final int MIGRATION_LOG_COL_SOURCE = 98;
    public static final int MIGRATION_LOG_COL_SEVERITY = 99;
    public static final int MIGRATION_LOG_ROOT_MESSAGE = 100;
    /**
     * Navigator and root labels come in pairs that hold the same text: CAP_NAV_LABEL 101 equals
     * CAP_ROOT_LABEL 102, and CONVERTED_NAV_LABEL 103 equals CONVERTED_ROOT_LABEL 104. The same
     * captured and converted wording appears again at 299, 304 and 305.
     */
    public static final int CAP_NAV_LABEL = 101;
    public static final int CAP_ROOT_LABEL = 102;
    public static final int CONVERTED_NAV_LABEL = 103;
    public static final int CONVERTED_ROOT_LABEL = 104;
    /**
     * Repository create and manage dialog texts run 105 to 113. REPO_REMOVE_FAILED_NO_CONN at 113
     * is a long single string listing three numbered causes inline, since each value here is one
     * string with no line breaks.
     */
    public static final int NEW_REPO_TITLE = 105;
    public static final int EXISTING_REPO_TITLE = 106;
    public static final int NEW_REPO_MESSAGE = 107;
    public static final int EXISTING_REPO_MESSAGE = 108;
    public static final int EXISTING_REPO_CONFIRMATION = 109;
    public static final int REPO_INSTALL_FAILED = 110;
    public static final int REPO_INSTALL_LABEL = 111;
    public static final int REPO_REMOVE_LABEL = 112;
    public static final int REPO_REMOVE_FAILED_NO_CONN = 113;
    /**
     * Conversion step messages mostly pair BEGIN_ and END_ at adjacent indices, but not always.
     * The default-value step runs BEGIN_DEFAULT_TRANSLATE 123, DEFAULT_TRANSLATE_INFO 124,
     * END_DEFAULT_TRANSLATE 125, so END is BEGIN + 2 there and BEGIN + 1 elsewhere, for example
     * 119 and 120.
     */
    public static final int BEGIN_COPY_MODEL = 114;
    public static final int END_COPY_MODEL = 115;
    public static final int BEGIN_IDENTIFIER_TRANSFORM = 116;
    public static final int END_IDENTIFIER_TRANSFORM = 117;
    public static final int IDENT_TRANSFORM_RESULT = 118;
    public static final int BEGIN_DATATYPE_TRANSFORM = 119;
    public static final int END_DATATYPE_TRANSFORM = 120;
    public static final int BEGIN_ROSETTA_TRANSLATE = 121;
    public static final int END_ROSETTA_TRANSLATE = 122;
    public static final int BEGIN_DEFAULT_TRANSLATE = 123;
    public static final int DEFAULT_TRANSLATE_INFO = 124;
    public static final int END_DEFAULT_TRANSLATE = 125;
    public static final int BEGIN_IDENTITY_COLUMN_TRANSFORM = 126;
    public static final int END_IDENTITY_COLUMN_TRANSFORM = 127;
    public static final int DEFAULT_VALUE_TRANSLATION_WARNING = 128;
    /**
     * The platform transform has three outcomes in a row: begin 129, end 130, failed 131.
     * START_CONVERT 132 and END_CONVERT 133 close the conversion group.
     */
    public static final int BEGIN_PLATFORM_TRANSFORM = 129;
    public static final int END_PLATFORM_TRANSFORM = 130;
    public static final int PLATFORM_TRANSFORM_FAILED = 131;
    public static final int START_CONVERT = 132;
    public static final int END_CONVERT = 133;
    /**
     * MD_ entries 134 to 151 name metadata object kinds, one per constant. Their order does not
     * follow any hierarchy; schemas at 141 come after tables at 138, so code should not infer
     * nesting from index order.
     */
    public static final int MD_COLUMNS = 134;
    public static final int MD_TRIGGERS = 135;
    public static final int MD_STORED_PROGRAMS = 136;
    public static final int MD_VIEWS = 137;
    public static final int MD_TABLES = 138;
    public static final int MD_CONSTRAINTS = 139;
    public static final int MD_INDEXES = 140;
    public static final int MD_SCHEMAS = 141;
    public static final int MD_CATALOGS = 142;
    public static final int MD_INDEX_DETAILS = 143;
    public static final int MD_USER = 144;
    public static final int MD_GROUP = 145;
    public static final int MD_GROUP_MEMBERS = 146;
    public static final int MD_CONSTRAINT_DETAILS = 147;
    public static final int MD_PACKAGE = 148;
    public static final int MD_SEQUENCE = 149;
    public static final int MD_PRIVILEGE = 150;
    public static final int MD_SYNONYM = 151;
    /**
     * Runner dialog texts come as title and initial message pairs: convert at 152 and 153, capture
     * at 158 and 159, generate at 167 and 168, data move at 171 and 172. Counts and column
     * headings for the progress tables sit between them.
     */
    public static final int CONVERTRUNNER_TITLE = 152;
    public static final int CONVERTRUNNER_INITIAL_MESSAGE = 153;
    public static final int OBJECT_TYPE = 154;
    public static final int OBJECTS_CONVERTED = 155;
    public static final int EVENT_TYPE = 156;
    public static final int OCCURANCES = 157;
    public static final int CAPTURERUNNER_TITLE = 158;
    public static final int CAPTURERUNNER_INITIAL_MESSAGE = 159;
    public static final int OBJECTS_CAPTURED = 160;
    /**
     * Generate status texts run 161 to 166 in the order begin, end, in-progress, done, failed,
     * object count.
     */
    public static final int BEGIN_GENERATE = 161;
    public static final int END_GENERATE = 162;
    public static final int GENERATING = 163;
    public static final int GENERATED = 164;
    public static final int GENERATE_FAILED = 165;
    public static final int OBJECTS_GENERATED = 166;
    public static final int GENERATERUNNER_TITLE = 167;
    public static final int GENERATERUNNER_INITIAL_MESSAGE = 168;
    /**
     * Model delete and rename texts run 169 to 181, each error message following its title;
     * RENAME_CONNECTION_PROMPT 177 and ENTER_NEW_DEFAULT 179 are prompts for text input.
     */
    public static final int DELETE_MD_CONN_TITLE = 169;
    public static final int MD_CONNECTION_DELETE_ERROR = 170;
    public static final int DATAMOVERUNNER_TITLE = 171;
    public static final int DATAMOVERUNNER_INITIAL_MESSAGE = 172;
    /**
     * MNEM_MDM at 173 sits before the menu label it goes with, MIGRATION_DATA_MOVE_MENU at 174,
     * reversing the label-then-letter order used from 11 onwards.
     */
    public static final int MNEM_MDM = 173;
    public static final int MIGRATION_DATA_MOVE_MENU = 174;
    public static final int RENAME_CONNECTION_TITLE = 175;
    public static final int RENAME_NODE_TITLE = 176;
    public static final int RENAME_CONNECTION_PROMPT = 177;
    public static final int DEFAULT_VALUE_CHANGE_TITLE = 178;
    public static final int ENTER_NEW_DEFAULT = 179;
    public static final int FAILED_RENAME_TITLE = 180;
    public static final int FAILED_RENAME_MESSAGE = 181;
    /**
     * Data type mapping texts run 182 to 195: four column headings, three rule buttons, a filter
     * label, two rule type names, a type heading, a dialog title, a panel title and a tooltip.
     */
    public static final int COLUMN_SOURCE_DATA_TYPE = 182;
    public static final int COLUMN_ORACLE_DATA_TYPE = 183;
    public static final int COLUMN_PRECISION = 184;
    public static final int COLUMN_SCALE = 185;
    public static final int BUTTON_ADD = 186;
    public static final int BUTTON_REMOVE = 187;
    public static final int BUTTON_EDIT = 188;
    public static final int LABEL_FILTER = 189;
    public static final int RULE_TYPE_USER = 190;
    public static final int RULE_TYPE_SYSTEM = 191;
    public static final int COLUMN_TYPE = 192;
    /**
     * NEW_FIELD_TITLE at 193 holds the same text as BUTTON_EDIT at 188.
     */
    public static final int NEW_FIELD_TITLE = 193;
    public static final int DATAMAP_PANEL_TITLE = 194;
    public static final int TABLE_TOOLTIP = 195;
    /**
     * Repository script progress texts run 196 to 210, mostly as a message followed by a window
     * title, such as 196 then 197 for installing and 198 then 199 for dropping.
     */
    public static final int REPOSITORY_LOADING = 196;
    public static final int REPOSITORY_BUILD_TITLE = 197;
    public static final int REPOSITORY_DROPPING = 198;
    public static final int REPOSITORY_DROP_TITLE = 199;
    public static final int REPOSITORY_RUNNING = 200;
    public static final int REPOSITORY_RUN_TITLE = 201;
    public static final int REPOSITORY_ERROR = 202;
    public static final int REPOSITORY_SQL_ERROR = 203;
    public static final int REPOSITORY_SQL_ERROR_GENERIC = 204;
    public static final int REPOSITORY_SQL_ERROR_ADDL_INFO = 205;
    public static final int REPOSITORY_BUILT_GENERIC = 206;
    public static final int REPOSITORY_BUILT = 207;
    public static final int REPOSITORY_FAILED_TO_BUILD = 208;
    public static final int REPOSITORY_REMOVING = 209;
    public static final int REPOSITORY_REMOVED = 210;
    /**
     * REPOSITORY_STAGE0 to REPOSITORY_STAGE4 are consecutive, 211 to 215, so REPOSITORY_STAGE0 + n
     * reaches stage n for n from 0 to 4; for example 211 + 3 = 214, the fourth stage text. A sixth
     * stage would need a new entry, since 216 is the cancel message.
     */
    public static final int REPOSITORY_STAGE0 = 211;
    public static final int REPOSITORY_STAGE1 = 212;
    public static final int REPOSITORY_STAGE2 = 213;
    public static final int REPOSITORY_STAGE3 = 214;
    public static final int REPOSITORY_STAGE4 = 215;
    public static final int REPOSITORY_CANCEL_MESSAGE = 216;
    /**
     * Capture and convert refusal texts run 217 to 222 as title and message pairs;
     * MSG_PLUGIN_NO_LONGER_AVAILABLE at 222 has no title of its own after it.
     */
    public static final int MENUITEM_CAPTURE_SCHEMA = 217;
    public static final int TITLE_CANNOT_CAPTURE = 218;
    public static final int MSG_CANNOT_CAPTURE = 219;
    public static final int TITLE_CANNOT_CONVERT = 220;
    public static final int MSG_CANNOT_CONVERT = 221;
    public static final int MSG_PLUGIN_NO_LONGER_AVAILABLE = 222;
    /**
     * Generate preference texts span 223 to 258 with two parallel sets of labels: a GEN_ set at
     * 226 to 237 and a RADIO_, PANEL_ and CHECK_ set at 238 to 256, several with the same wording,
     * such as GEN_CONTROL_SCRIPT 233 and CHECK_GENERATE_CONTROLLING_SCRIPT 251.
     */
    public static final int IDENTIFIER_PREFERENCES_TITLE = 223;
    public static final int GENERATE_PREFERENCES_TITLE = 224;
    public static final int PANEL_FILEOPTIONS_TITLE = 225;
    public static final int GEN_FILE_CREATION_OPTIONS = 226;
    public static final int GEN_SINGLE_OBJECT = 227;
    public static final int GEN_PRE_OBJECT = 228;
    public static final int GEN_GEN_DIR = 229;
    public static final int GEN_CHOOSE = 230;
    public static final int GEN_GENERAL_OPTIONS = 231;
    public static final int GEN_CHECK_COMMENTS = 232;
    public static final int GEN_CONTROL_SCRIPT = 233;
    public static final int GEN_LEAST_PRIVILEGE = 234;
    public static final int GEN_MAX_LINES = 235;
    public static final int GEN_PREPEND_IDENTIFIER = 236;
    public static final int GEN_TIP_PREPEND_IDENTIFIER = 237;
    /**
     * Radio labels and their mnemonics keep the same order at a fixed distance of 3: RADIO_SINGLE
     * 238 pairs with MNEM_RADIO_SINGLE 241, RADIO_PERDB 239 with 242, RADIO_PEROBJECT 240 with
     * 243.
     */
    public static final int RADIO_SINGLE = 238;
    public static final int RADIO_PERDB = 239;
    public static final int RADIO_PEROBJECT = 240;
    public static final int MNEM_RADIO_SINGLE = 241;
    public static final int MNEM_RADIO_PERDB = 242;
    public static final int MNEM_RADIO_PEROBJECT = 243;
    public static final int PANEL_OUTPUT_DIR = 244;
    public static final int PANEL_OUTPUT_DIR_FILE = 245;
    public static final int BUTTON_CHOOSE = 246;
    public static final int MNEM_BUTTON_CHOOSE = 247;
    public static final int PANEL_GENERAL_OPTIONS = 248;
    /**
     * The four checkbox labels at 249 to 252 pair with mnemonics at 253 to 256, a distance of 4;
     * for example CHECK_MAX_LINES 252 pairs with MNEM_CHECK_MAX_LINES 256, which holds "M".
     */
    public static final int CHECK_CREATE_OR_REPLACE = 249;
    public static final int CHECK_GENERATE_COMMENTS = 250;
    public static final int CHECK_GENERATE_CONTROLLING_SCRIPT = 251;
    public static final int CHECK_MAX_LINES = 252;
    public static final int MNEM_CHECK_CREATE_OR_REPLACE = 253;
    public static final int MNEM_CHECK_GENERATE_COMMENTS = 254;
    public static final int MNEM_CHECK_GENERATE_CONTROLLING_SCRIPT = 255;
    public static final int MNEM_CHECK_MAX_LINES = 256;
    public static final int GENERATE_PREF_FILE_CHOOSER_TITLE_FILE = 257;
    public static final int GENERATE_PREF_FILE_CHOOSER_TITLE_DIR = 258;
    /**
     * Data move option and progress texts run 259 to 272: preference title and thread-count label,
     * dialog title, seven progress column headings at 262 to 268, commit-count label,
     * missing-plugin message and two table list labels.
     */
    public static final int DATAMOVE_PREF_TITLE = 259;
    public static final int DATAMOVE_PREF_PARALLEL_THREAD_LABEL = 260;
    public static final int DATAMOVE_DIALOG_TITLE = 261;
    public static final int DATAMOVE_PROG_THREAD = 262;
    public static final int DATAMOVE_PROG_TABLE = 263;
    public static final int DATAMOVE_PROG_STATE = 264;
    public static final int DATAMOVE_PROG_ROWSDONE = 265;
    public static final int DATAMOVE_PROG_TOTALROWS = 266;
    public static final int DATAMOVE_PROG_CURRENT_ERRORS = 267;
    public static final int DATAMOVE_PROG_TOTAL_ERRORS = 268;
    public static final int DATAMOVE_COMMIT_AFTER = 269;
    public static final int DataMove_PLUGIN_NOT_FOUND = 270;
    public static final int DATAMOVE_CURRENT_TABLES_LABEL = 271;
    public static final int DATAMOVE_COMPLETED_TABLES_LABEL = 272;
    /**
     * MAX is an ordinary entry at 273 whose value is the text "MAX"; it is not a count or an upper
     * bound of the table. The array actually holds 453 entries, the last at MIGPREF_DEFAULT_REP
     * 452, and entries continue after this one.
     */
    public static final int MAX = 273;
    /**
     * Offline data move texts run 274 to 298, including menu label 274 with its mnemonic at 280,
     * several title and text pairs with the title first (281 and 282, 283 and 284), and one pair
     * with the text first, 285 then 286.
     */
    public static final int MIGRATION_OFFLINE_DATA_MOVE_MENU = 274;
    public static final int MIGRATION_OFFLINE_DIR_NOT_EXISTS = 275;
    public static final int MIGRATION_OFFLINE_CHOOSE_DIR = 276;
    public static final int MIGRATION_GENERATE_DATA_MOVE_USER = 277;
    public static final int MIGRATION_OFFLINE_DATA_MOVE_USE_CLOBTOBLOB = 278;
    public static final int MIGRATION_GENERATE_FAILED_OBJECTS = 279;
    public static final int MIGRATION_OFFLINE_DATA_MOVE_MNEM = 280;
    public static final int MIGRATION_OFFLINE_DATA_MOVE_NOCONVID_TITLE = 281;
    public static final int MIGRATION_OFFLINE_DATA_MOVE_NOCONVID_TEXT = 282;
    public static final int OFFLINE_DATA_MOVE_GENDIR_TITLE = 283;
    public static final int OFFLINE_DATA_MOVE_GENDIR_TEXT = 284;
    public static final int MIGRATION_OFFLINE_DATA_NOPLUGIN_TEXT = 285;
    public static final int MIGRATION_OFFLINE_DATA_NOPLUGIN_TITLE = 286;
    /**
     * Offline data file options at 287 to 292 hold labels for the output directory, column and row
     * end delimiters, and timestamp and date masks. The labels carry no default values; only
     * display text is stored here.
     */
    public static final int OFFLINE_DM_GEN_DIR = 287;
    public static final int OFFLINE_DM_OPTIONS_EOC = 288;
    public static final int OFFLINE_DM_OPTIONS_EOR = 289;
    public static final int OFFLINE_DM_TIMESTAMP_MASK = 290;
    public static final int OFFLINE_DM_DATE_MASK = 291;
    public static final int OFFLINE_DM_OPTIONS_TITLE = 292;
    public static final int OFFLINE_DATA_MOVE_DIR_NONEXISTENT = 293;
    public static final int OFFLINE_DATA_MOVE_DIR_PERMISSIONS_ERR = 294;
    public static final int INFO_DATA_MOVE_TITLE = 295;
    public static final int INFO_DATA_MOVE_DETAIL = 296;
    public static final int MIGRATION_GENERATE_ORACLE_SCRIPTS_MENU = 297;
    public static final int MIGRATION_GENERATE_ORACLE_SCRIPTS_MNEM = 298;
    public static final int MIGRATION_CONVERTED_MODEL = 299;
    public static final int PLUGIN_PREFS_PANEL_TITLE = 300;
    /**
     * CONVERT_DEFAULT_TRANSFORM_RESULT 301 and CONVERT_MULTIPLE_LIMITATIONS 303 take two arguments
     * each, {0} and {1}, so callers must pass both or a literal placeholder remains in the shown
     * text.
     */
    public static final int CONVERT_DEFAULT_TRANSFORM_RESULT = 301;
    public static final int FAILED_TO_CONVERT = 302;
    public static final int CONVERT_MULTIPLE_LIMITATIONS = 303;
    public static final int LONGLABEL_CAPTURED_MODEL = 304;
    public static final int LONGLABEL_CONVERTED_MODEL = 305;
    /**
     * Progress bar and offline generation texts run 306 to 312;
     * OfflineGeneration_GENERATION_COMPLETE 309 needs one argument, filled into {0} inside the
     * sentence.
     */
    public static final int MigrationProgressBar_AUTOCLOSE_LABEL = 306;
    public static final int MigrationProgressBar_DISMISSBUTTON_LABEL = 307;
    public static final int MigrationProgressBar_CANCELBUTTON_LABEL = 308;
    public static final int OfflineGeneration_GENERATION_COMPLETE = 309;
    public static final int OfflineGeneration_GENERATION_COMPLETE_TITLE = 310;
    public static final int OfflineGeneration_GENERATION_FAILED = 311;
    public static final int OfflineGeneration_MOREINFORMATION = 312;
    /**
     * Incremental capture texts at 313 to 315 form a title, a label and a button;
     * IncrementalCapture_BUTTON 315 holds the same text as ConnectionDialog_btnOK 75.
     */
    public static final int IncrementalCapture_DIALOGTITLE = 313;
    public static final int IncrementalCapture_LABEL = 314;
    public static final int IncrementalCapture_BUTTON = 315;
    /**
     * Offline capture texts run 316 to 345. Here the mnemonic follows its label, as with
     * OFFLINE_CREATE_SCRIPTS 317 and MNEM_OFFLINE_CREATE_SCRIPTS 318, but
     * MNEM_OFFLINE_CAPOPT_BTN_OK 334 and MNEM_OFFLINE_CAPOPT_BTN_CANCEL 335 have no label entries
     * of their own.
     */
    public static final int OFFLINE_MENU = 316;
    public static final int OFFLINE_CREATE_SCRIPTS = 317;
    public static final int MNEM_OFFLINE_CREATE_SCRIPTS = 318;
    public static final int OFFLINE_LOAD_OUTPUT = 319;
    public static final int MNEM_OFFLINE_LOAD_OUTPUT = 320;
    public static final int OFFLINE_CAPOPT_TITLE = 321;
    public static final int OFFLINE_CAPOPT_LBL_OUTPUT_DIR = 322;
    public static final int OFFLINE_CAPOPT_LBL_OUTPUT_DIR_INITIAL = 323;
    public static final int OFFLINE_CAPOPT_LBL_OUTPUT_DIR_ERROR = 324;
    public static final int OFFLINE_CAPOPT_BTN_BROWSE = 325;
    public static final int MNEM_OFFLINE_CAPOPT_BTN_BROWSE = 326;
    public static final int OFFLINE_CAPOPT_LBL_GENERATE_FOR = 327;
    public static final int OFFLINE_CAPOPT_RDO_WINDOWS = 328;
    public static final int MNEM_OFFLINE_CAPOPT_RDO_WINDOWS = 329;
    public static final int OFFLINE_CAPOPT_RDO_LINUX = 330;
    public static final int MNEM_OFFLINE_CAPOPT_RDO_LINUX = 331;
    public static final int OFFLINE_CAPOPT_LBL_PLATFORM = 332;
    public static final int MNEM_OFFLINE_CAPOPT_LBL_PLATFORM = 333;
    public static final int MNEM_OFFLINE_CAPOPT_BTN_OK = 334;
    public static final int MNEM_OFFLINE_CAPOPT_BTN_CANCEL = 335;
    /**
     * OFFLINE_FILECHOOSER_FILTER_DESC at 336 names the .ocp extension inside the description text;
     * changing the accepted extension elsewhere would leave this text showing the old one.
     */
    public static final int OFFLINE_FILECHOOSER_FILTER_DESC = 336;
    /**
     * Error texts 337, 339 and 341 take the file name as {0}, and 339 also takes an error text as
     * {1}; each is followed by its dialog title.
     */
    public static final int ERR_FILE_MISSING = 337;
    public static final int TITLE_FILE_MISSING = 338;
    public static final int READ_OFFLINE_OUTPUT_FAILED = 339;
    public static final int TITLE_READ_OFFLINE_OUTPUT_FAILED = 340;
    public static final int ERR_FILE_INVALID_FORMAT = 341;
    public static final int TITLE_INVALID_FILE = 342;
    public static final int TITLE_MISSING_OR_INVALID_PLUGIN = 343;
    public static final int ERR_OFFLINE_NOT_SUPPORTED = 344;
    public static final int TITLE_OFFLINE_NOT_SUPPORTED = 345;
    /**
     * Two tab labels, 346 and 358, are HTML fragments that centre the text and split it with a
     * <br>; a leading <html> tag is what Swing components key on to render text as HTML, so
     * removing it would show the tags literally. Short forms of the same two labels sit at 360 and
     * 361.
     */
    public static final int FULLMIGRATION_TAB_CREATEREPO = 346;
    public static final int FULLMIGRATION_TOOLTUP_CREATEREPO = 347;
    public static final int FULLMIGRATION_TAB_CAPTURE = 348;
    public static final int FULLMIGRATION_TOOLTIP_CAPTURE = 349;
    public static final int FULLMIGRATION_TAB_CONVERT = 350;
    public static final int FULLMIGRATION_TOOLTIP_CONVERT = 351;
    public static final int FULLMIGRATION_TAB_GENERATE = 352;
    public static final int FULLMIGRATION_TOOLTIP_GENERATE = 353;
    public static final int FULLMIGRATION_TAB_BUILD = 354;
    public static final int FULLMIGRATION_TOOLTIP_BUILD = 355;
    public static final int FULLMIGRATION_TAB_DATAMOVE = 356;
    public static final int FULLMIGRATION_TOOLTIP_DATAMOVE = 357;
    public static final int FULLMIGRATION_TAB_REMOVEREPO = 358;
    public static final int FULLMIGRATION_TOOLTIP_REMOVEREPO = 359;
    public static final int FULLMIGRATION_TAB_CREATEREPO_ABBREV = 360;
    public static final int FULLMIGRATION_TAB_DROPREP_ABBREV = 361;
    /**
     * Status words at 363, 369, 370, 394, 395 and 396 hold English capitals while their neighbours
     * hold Japanese text, so equal-looking statuses come from different constants, such as FAILED
     * at both 370 and 396.
     */
    public static final int FULLMIGRATION_CONVERT_STATUS_STARTED = 362;
    public static final int FULLMIGRATION_CONVERT_STATUS_COMPLETED = 363;
    public static final int FULLMIGRATION_GENERATE_COLHEADING_EVENT = 364;
    public static final int FULLMIGRATION_GENERATE_COLHEADING_STATUS = 365;
    /**
     * GENERATEEVENT_OBJECTGENERATION at 367 takes two arguments, {0} and {1}, placed before the
     * Japanese verb.
     */
    public static final int GENERATEEVENT_GENERATINGSQL = 366;
    public static final int GENERATEEVENT_OBJECTGENERATION = 367;
    public static final int GENERATEEVENT_STATUS_STARTED = 368;
    public static final int GENERATEEVENT_STATUS_COMPLETED = 369;
    public static final int GENERATEEVENT_STATUS_FAILED = 370;
    public static final int FULLMIGRATION_SCRIPTRUNNER_NAME = 371;
    public static final int FULLMIGRATION_OUTPUTREADER_NAME = 372;
    /**
     * Quick migration dialog texts run 371 to 393; the two add buttons at 381 and 383 hold the
     * same label but different mnemonics, 382 and 384, so only the mnemonic tells them apart.
     */
    public static final int FULLMIGRATION_CONNECTIONSELECTER_TITLE = 373;
    public static final int FULLMIGRATION_CONNECTIONSELECTER_PROMPT = 374;
    public static final int FULLMIGRATION_TITLE = 375;
    public static final int FULLMIGRATION_MIGRATIONTYPE = 376;
    public static final int FULLMIGRATION_MTYPE_TABLE = 377;
    public static final int FULLMIGRATION_MTYPE_TABLEANDDATA = 378;
    public static final int FULLMIGRATION_MTYPE_EVERYTHING = 379;
    public static final int QUICKMIGRATE_DIALOG_TITLE = 380;
    public static final int QUICKMIGRATE_BUTTON_ADD_SOURCE = 381;
    public static final int MNEM_QUICKMIGRATE_BUTTON_ADD_SOURCE = 382;
    public static final int QUICKMIGRATE_BUTTON_ADD_TARGET = 383;
    public static final int MNEM_QUICKMIGRATE_BUTTON_ADD_TARGET = 384;
    public static final int QUICKMIGRATE_BUTTON_VERIFY = 385;
    public static final int MNEM_QUICKMIGRATE_BUTTON_VERIFY = 386;
    public static final int QUICKMIGRATE_BUTTON_MIGRATE = 387;
    public static final int MNEM_QUICKMIGRATE_BUTTON_MIGRATE = 388;
    public static final int MNEM_QUICKMIGRATE_BUTTON_CANCEL = 389;
    /**
     * QUICKMIGRATE_OPTION_CLEANUP at 390 is an HTML fragment without a <head> or <body>, unlike
     * the step descriptions at 400 to 404.
     */
    public static final int QUICKMIGRATE_OPTION_CLEANUP = 390;
    public static final int QUICKMIGRATE_PREREQ_CHECK_HEADING_TESTNAME = 391;
    public static final int QUICKMIGRATE_PREREQ_CHECK_HEADING_STATUS = 392;
    public static final int QUICKMIGRATE_PREREQ_CHECK_HEADING_INFORMATION = 393;
    public static final int QUICKMIGRATE_PREREQ_TEST_STARTED = 394;
    public static final int QUICKMIGRATE_PREREQ_TEST_SUCCESS = 395;
    public static final int QUICKMIGRATE_PREREQ_TEST_FAIL = 396;
    public static final int OFFLINE_SCRIPT_GENERATION_INFO = 397;
    public static final int OFFLINE_SCRIPT_GENERATION_CONTROLLER = 398;
    public static final int OFFLINE_SCRIPT_GENERATION_TITLE = 399;
    /**
     * Entries 400 to 404 are HTML step descriptions whose body style attribute is {0}, so a caller
     * passes CSS text as the first argument; any double quote inside that argument would end the
     * style attribute early.
     */
    public static final int QUICKMIGRATE_TYPE_DESC = 400;
    public static final int QUICKMIGRATE_SOURCE_DESC = 401;
    public static final int QUICKMIGRATE_TARGET_DESC = 402;
    public static final int QUICKMIGRATE_REPO_DESC = 403;
    public static final int QUICKMIGRATE_VERIFY_DESC = 404;
    public static final int QUICKMIGRATE_NO_REPO = 405;
    public static final int QUICKMIGRATE_SINGLE_REPO = 406;
    public static final int QUICKMIGRATE_MULTIPLE_REPO = 407;
    public static final int QUICKMIGRATE_SINGLE_REPO_LABEL = 408;
    /**
     * QUICKMIGRATE_SUMMARY at 409 uses arguments {0} to {5}, with {5} written before {4}; the
     * argument number, not the position in the text, decides which value lands where, so argument
     * 4 shows on the last line and argument 5 on the line above it.
     */
    public static final int QUICKMIGRATE_SUMMARY = 409;
    /**
     * Prerequisite check texts run 410 to 414; 410, 412 and 414 need a connection-related value
     * for {0}, while 411 and 413 take no arguments.
     */
    public static final int QM_PREREQ_CHECKING_SOURCE = 410;
    public static final int QM_PREREQ_LOCATING_PLUGIN = 411;
    public static final int QM_PREREQ_CHECKING_TARGET = 412;
    public static final int QM_PREREQ_CHECKING_REPO = 413;
    public static final int QM_PREREQ_CHECKING_REPO_PERMS = 414;
    public static final int QM_ERROR_PLUGINEXCEPTION_TITLE = 415;
    public static final int QM_ERROR_PLUGINEXCEPTION_MSG = 416;
    public static final int QM_SCRIPTRUN_FAIL = 417;
    public static final int REPO_PERM_INFO = 418;
    public static final int REPO_CONN_INFO = 419;
    public static final int REPO_PERM_UPGRADE_INFO = 420;
    public static final int REPO_CONN_RETRIEVE_ERROR = 421;
    public static final int REPO_CONN_ERR_TITLE = 422;
    public static final int REPO_PURGE_ERROR = 423;
    public static final int REPO_PURGE_SUCCESS = 424;
    public static final int REPO_VSN_FOR_UPGRADE = 425;
    public static final int REPO_PURGED = 426;
    public static final int DMSP_SOURCE_CONNECTION_LABEL = 427;
    public static final int DMSP_SOURCE_COMBO_TOOLTIP = 428;
    public static final int DMSP_TARGET_CONNECTION_LABEL = 429;
    /**
     * Privilege and role messages 444 to 447 wrap {0} in doubled apostrophes. Under
     * java.text.MessageFormat rules two apostrophes print as one, while a single apostrophe would
     * open a quoted section and stop {0} from being replaced.
     */
    public static final int DMSP_TARGET_COMBO_TOOLTIP = 430;
    public static final int DMSP_CONVERTED_CONNECTION_LABEL = 431;
    public static final int DMSP_CHECK_QUALIFED = 432;
    public static final int DMSP_CONVERTED_COMBO_TOOLTIP = 433;
    public static final int DMSP_ONLINE = 434;
    public static final int DMSP_NUM_PARALLEL = 435;
    /**
     * DSMP_ constants at 436 to 439 continue the DMSP_ group from 427 to 435 under a different
     * prefix; the index rule is unchanged, so they are reached only by their exact names.
     */
    public static final int DSMP_NUM_ROWS_COMMIT = 436;
    public static final int DSMP_OFFLINE = 437;
    public static final int DSMP_CHOOSE_OPTION = 438;
    public static final int DSMP_OFFLINE_DATA_SCRIPT_DIR = 439;
    public static final int QUICKMIGRATE_BUILD_FAIL_TITLE = 440;
    public static final int QUICKMIGRATE_BUILD_CHOICE = 441;
    public static final int QM_PREREQ_MULTISCHEMA_PRIVS = 442;
    public static final int QM_PREREQ_MULTISCHEMA_ROLES = 443;
    public static final int QM_NO_PRIV = 444;
    public static final int QM_NO_PRIV_ADMIN = 445;
    public static final int QM_NO_ROLE = 446;
    public static final int QM_NO_ROLE_ADMIN = 447;
    public static final int QM_MULTI_WARN = 448;
    public static final int QM_MULTI_WARN_TITLE = 449;
    public static final int DATAMOVE_NULL_STRING = 450;
    public static final int DATAMOVE_BOTH = 451;
    public static final int MIGPREF_DEFAULT_REP = 452;

    private static final Object[] contents = {
    /* 000 */  "/oracle/dbtools/migration/workbench/core/images/capture_16.png",
    /* 001 */  "/oracle/dbtools/migration/workbench/core/images/convert_16.png",
    /* 002 */  "/oracle/dbtools/migration/workbench/core/images/repository.png",
    /* 003 */  "/oracle/dbtools/migration/workbench/core/images/createRepository.png",
    /* 004 */  "/oracle/dbtools/migration/workbench/core/images/deleteRepository.png",
    /* 005 */  "/oracle/dbtools/migration/workbench/core/images/selectRepository.png",
    /* 006 */  "/oracle/dbtools/migration/workbench/core/images/disconnectRepository.png",
    /* 007 */  "/oracle/dbtools/migration/workbench/core/images/clearRepository.png",
    /* 008 */  "/oracle/dbtools/migration/workbench/core/images/scriptGen.png",
    /* 009 */  "/oracle/dbtools/migration/workbench/core/images/scriptData.png",
    /* 010 */  "/oracle/dbtools/migration/workbench/core/images/scriptGen.png",
    /* 011 */  "移行",
    /* 012 */  "M",
    /* 013 */  "プリファレンス",
    /* 014 */  "P",
    /* 015 */  "クイック移行(&Q)..",
    /* 016 */  "Q",
    /* 017 */  "同期モード",
    /* 018 */  "S",
    /* 019 */  "取得",
    /* 020 */  "C",
    /* 021 */  "変換",
    /* 022 */  "O",
    /* 023 */  "レポートの生成",
    /* 024 */  "G",
    /* 025 */  "SQLの生成",
    /* 026 */  "S",
    /* 027 */  "データベースへの書込み",
    /* 028 */  "W",
    /* 029 */  "アンロード・スクリプトの生成",
    /* 030 */  "U",
    /* 031 */  "リポジトリの切断(&R)",
    /* 032 */  "D",
    /* 033 */  "移行ログ",
    /* 034 */  "ソース・データベースの取得",
    /* 035 */  "「スタート・ガイド」の表示",
    /* 036 */  "E",
    /* 037 */  "切断された移行リポジトリ: {0}",
    /* 038 */  "リポジトリの切断",
    /* 039 */  "関連付けられた移行リポジトリ: {0}",
    /* 040 */  "リポジトリの関連付け",
    /* 041 */  "リポジトリ管理(&R)",
    /* 042 */  "リポジトリの作成(&C)",
    /* 043 */  "作成",
    /* 044 */  "C;",
    /* 045 */  "リポジトリの削除(&D)",
    /* 046 */  "リポジトリの削除",
    /* 047 */  "D",
    /* 048 */  "削除",
    /* 049 */  "現在のリポジトリの選択(&S)",
    /* 050 */  "選択",
    /* 051 */  "S",
    /* 052 */  "リポジトリの切捨て(&T)",
    /* 053 */  "切捨て",
    /* 054 */  "T",
    /* 055 */  "リポジトリの切捨て中にエラーが発生しました",
    /* 056 */  "リポジトリが接続されていません。リポジトリに接続して再試行してください。",
    /* 057 */  "スクリプト生成(&S)",
    /* 058 */  "一貫性のある完全なアップグレード・パスを作成できません。",
    /* 059 */  "アップグレード中",
    /* 060 */  "アップグレード中",
    /* 061 */  "リポジトリのアップグレード",
    /* 062 */  "に",
    /* 063 */  "完了",
    /* 064 */  "はい",
    /* 065 */  "すべてはい",
    /* 066 */  "いいえ",
    /* 067 */  "すべてにいいえ",
    /* 068 */  "削除してもよろしいですか: ",
    /* 069 */  "削除の確認",
    /* 070 */  "ユーザー名",
    /* 071 */  "パスワード",
    /* 072 */  "パスワードの保存",
    /* 073 */  "ヘルプ",
    /* 074 */  "テスト",
    /* 075 */  "OK",
    /* 076 */  "取消",
    /* 077 */  "ドライバ",
    /* 078 */  "JDBC URL",
    /* 079 */  "サンプルURL",
    /* 080 */  "取得済",
    /* 081 */  "取得中",
    /* 082 */  "変換済",
    /* 083 */  "変換中",
    /* 084 */  "格納中",
    /* 085 */  "保存",
    /* 086 */  "取得の開始中",
    /* 087 */  "その他",
    /* 088 */  "取得完了",
    /* 089 */  "移行プリファレンス",
    /* 090 */  "ログのフィルタ",
    /* 091 */  "ログの削除",
    /* 092 */  "オブジェクトの表示",
    /* 093 */  "詳細の表示",
    /* 094 */  "レポートの生成",
    /* 095 */  "移行ログ",
    /* 096 */  "日付-時間",
    /* 097 */  "メッセージ",
    /* 098 */  "ソース",
    /* 099 */  "重大度",
    /* 100 */  "ルート",
    /* 101 */  "取得済モデル",
    /* 102 */  "取得済モデル",
    /* 103 */  "変換済モデル",
    /* 104 */  "変換済モデル",
    /* 105 */  "リポジトリの作成",
    /* 106 */  "リポジトリの管理",
    /* 107 */  "この接続にリポジトリを作成しますか。",
    /* 108 */  "この接続にはリポジトリがすでに存在します。削除しますか。",
    /* 109 */  "既存のリポジトリがSQL Developerに登録されています",
    /* 110 */  "リポジトリのインストールに失敗しました。登録しているユーザーを確認し、同じ名前のオブジェクトが存在しないことを確認してください",
    /* 111 */  "作成",
    /* 112 */  "削除",
    /* 113 */  "移行リポジトリの削除は完了しましたが、削除で問題が発生しました。これには複数の理由が考えられます。(1)接続が開いていない。(2)リポジトリが破損している。(3)この接続にリポジトリが存在しない。dbオブジェクトが削除されていない可能性があります。登録済の接続は、移行リポジトリのリストから削除されました",
    /* 114 */  "モデルのコピー中",
    /* 115 */  "正常にコピーされました",
    /* 116 */  "識別子の変換中",
    /* 117 */  "正常に変換されました",
    /* 118 */  "変換結果",
    /* 119 */  "データ型の変換中",
    /* 120 */  "正常に変換されました",
    /* 121 */  "言語翻訳中",
    /* 122 */  "翻訳",
    /* 123 */  "デフォルト値の変換中",
    /* 124 */  "デフォルト値の変換中",
    /* 125 */  "デフォルト値が正常に変換されました",
    /* 126 */  "アイデンティティ列の変換",
    /* 127 */  "アイデンティティ列が変換されました",
    /* 128 */  "デフォルト値変換の警告",
    /* 129 */  "プラットフォーム変換",
    /* 130 */  "プラットフォーム変換が完了しました",
    /* 131 */  "プラットフォーム変換に失敗しました",
    /* 132 */  "変換の開始中",
    /* 133 */  "変換完了",
    /* 134 */  "列",
    /* 135 */  "トリガー",
    /* 136 */  "ストアド・プロシージャ",
    /* 137 */  "表示",
    /* 138 */  "表",
    /* 139 */  "制約",
    /* 140 */  "索引",
    /* 141 */  "スキーマ",
    /* 142 */  "カタログ",
    /* 143 */  "索引詳細",
    /* 144 */  "ユーザー",
    /* 145 */  "グループ",
    /* 146 */  "グループ・メンバー",
    /* 147 */  "制約の詳細",
    /* 148 */  "パッケージ",
    /* 149 */  "順序",
    /* 150 */  "権限",
    /* 151 */  "シノニム",
    /* 152 */  "データベースの変換中",
    /* 153 */  "データベースの変換",
    /* 154 */  "オブジェクト・タイプ",
    /* 155 */  "変換されたオブジェクト数",
    /* 156 */  "イベント・タイプ",
    /* 157 */  "発生",
    /* 158 */  "データベースの取得",
    /* 159 */  "データベースの取得",
    /* 160 */  "取得されたオブジェクト数",
    /* 161 */  "生成開始",
    /* 162 */  "生成完了",
    /* 163 */  "生成中",
    /* 164 */  "生成済",
    /* 165 */  "生成の失敗",
    /* 166 */  "生成されたオブジェクト数",
    /* 167 */  "Oracle SQLの生成中",
    /* 168 */  "スキーマの生成中",
    /* 169 */  "モデルの削除エラー",
    /* 170 */  "モデルの削除に失敗しました。",
    /* 171 */  "データをOracleに移動中",
    /* 172 */  "データの移動中",
    /* 173 */  "Z",
    /* 174 */  "データの移行(&D)",
    /* 175 */  "モデル名の変更",
    /* 176 */  "データベース項目名の変更",
    /* 177 */  "新しい名前を入力してください",
    /* 178 */  "デフォルト値の変更",
    /* 179 */  "新しいデフォルト値を入力してください",
    /* 180 */  "モデル名の変更失敗",
    /* 181 */  "モデル名の変更に失敗しました",
    /* 182 */  "ソース・データ型",
    /* 183 */  "Oracleデータ型",
    /* 184 */  "精度",
    /* 185 */  "スケール",
    /* 186 */  "新規ルールの追加",
    /* 187 */  "ルールの削除",
    /* 188 */  "ルールの編集",
    /* 189 */  "ソース・モデルで使用されるデータ型のみ表示",
    /* 190 */  "ユーザー",
    /* 191 */  "システム",
    /* 192 */  "タイプ",
    /* 193 */  "ルールの編集",
    /* 194 */  "データ・マップの設定",
    /* 195 */  "ソースとOracle Database間のタイプ・マッピングを表示します",
    /* 196 */  "リポジトリ・オブジェクトを新規リポジトリにインストールしています。",
    /* 197 */  "リポジトリのインストール中",
    /* 198 */  "古いリポジトリからリポジトリ・オブジェクトを削除しています。",
    /* 199 */  "リポジトリの削除中",
    /* 200 */  "準備済スクリプトの実行中です。",
    /* 201 */  "スクリプトの実行中",
    /* 202 */  "スクリプト実行でエラーが発生しました。",
    /* 203 */  "スクリプト実行でSQLエラーが発生しました。これはすでにリポジトリですか。",
    /* 204 */  "スクリプト実行でSQLエラーが発生しました。",
    /* 205 */  "リポジトリを作成する前にリポジトリの削除を試行してください。",
    /* 206 */  "スクリプトが正常に完了しました",
    /* 207 */  "リポジトリが正常に作成されました",
    /* 208 */  "スクリプトの実行に失敗しました。再試行する前にリポジトリを手動で削除してください。 ",
    /* 209 */  "リポジトリの削除中",
    /* 210 */  "リポジトリが削除されました",
    /* 211 */  "表の作成中",
    /* 212 */  "トリガーの作成中",
    /* 213 */  "変換パッケージの作成中",
    /* 214 */  "移行パッケージの作成中",
    /* 215 */  "表の挿入中",
    /* 216 */  "ユーザーは現在の操作を取り消しました",
    /* 217 */  "スキーマの取得",
    /* 218 */  "取得できません",
    /* 219 */  "移行リポジトリが開いていません。取得を試行する前に移行リポジトリに接続してください。",
    /* 220 */  "変換できません",
    /* 221 */  "取得されたデータから使用できるプラグイン情報はありません。これがないと変換は行われません。",
    /* 222 */  "このモデルの取得に使用されるプラグインは使用できません。プラグインを再インストールし、変換前に再試行してください。",
    /* 223 */  "識別子オプション",
    /* 224 */  "生成オプション",
    /* 225 */  "ファイル生成オプション",
    /* 226 */  "ファイル作成オプション",
    /* 227 */  "単一オブジェクト",
    /* 228 */  "オブジェクト当たり",
    /* 229 */  "生成ディレクトリ",
    /* 230 */  "選択..",
    /* 231 */  "一般オプション",
    /* 232 */  "コメントのチェック",
    /* 233 */  "制御スクリプトの生成",
    /* 234 */  "最小権限スキーマ移行",
    /* 235 */  "ファイル当たりの最大行数",
    /* 236 */  "すべての識別子名に付加",
    /* 237 */  "変換時に表、トリガー、ビュー、プロシージャ、...名前に付加",
    /* 238 */  "単一ファイル",
    /* 239 */  "データベース当たり1ファイル",
    /* 240 */  "オブジェクト当たり1ファイル",
    /* 241 */  "S",
    /* 242 */  "D",
    /* 243 */  "O",
    /* 244 */  "出力ディレクトリ",
    /* 245 */  "出力ファイル",
    /* 246 */  "選択..",
    /* 247 */  "C",
    /* 248 */  "一般オプション",
    /* 249 */  "'CREATE'を'CREATE OR REPLACE'として実装",
    /* 250 */  "コメントの生成",
    /* 251 */  "制御スクリプトの生成",
    /* 252 */  "最大行数",
    /* 253 */  "I",
    /* 254 */  "G",
    /* 255 */  "S",
    /* 256 */  "M",
    /* 257 */  "出力ファイルの選択",
    /* 258 */  "出力ディレクトリの選択",
    /* 259 */  "データ移動オプション",
    /* 260 */  "パラレル・データ移動ストリーム数",
    /* 261 */  "データ移動の詳細",
    /* 262 */  "スレッド",
    /* 263 */  "表",
    /* 264 */  "都道府県",
    /* 265 */  "行",
    /* 266 */  "行の合計",
    /* 267 */  "エラー",
    /* 268 */  "エラー数合計",
    /* 269 */  "後でコミットされる行数",
    /* 270 */  "ソース・プラグインは使用できません",
    /* 271 */  "現在のアクティビティ",
    /* 272 */  "完了した表",
    /* 273 */  "MAX",
    /* 274 */  "データ移動スクリプトの生成(&S)",
    /* 275 */  "ディレクトリは存在しません。別のディレクトリを選択してください",
    /* 276 */  "ディレクトリの選択",
    /* 277 */  "データ移動ユーザーの生成",
    /* 278 */  "移行BLOBオフラインのストアド・プロシージャの生成",
    /* 279 */  "障害オブジェクトの生成",
    /* 280 */  "D",
    /* 281 */  "変換済モデル選択エラー",
    /* 282 */  "データ・ファイルの生成に使用する変換済モデルを選択してください",
    /* 283 */  "オフライン生成エラー - 宛先ディレクトリ",
    /* 284 */  "オフライン・データ移動スクリプトを生成するディレクトリを選択してください。",
    /* 285 */  "オフライン・データ・ファイルを生成するためのプラグインが見つかりません",
    /* 286 */  "オフライン・データ移動生成エラー ",
    /* 287 */  "オフライン・データ・スクリプト・ディレクトリ",
    /* 288 */  "列デリミタの終わり",
    /* 289 */  "行デリミタの終わり",
    /* 290 */  "タイムスタンプ・マスク",
    /* 291 */  "日付マスク",
    /* 292 */  "オフラインデータ移動",
    /* 293 */  "ディレクトリは存在しません。既存のディレクトリ・パスを入力してください。",
    /* 294 */  "選択したディレクトリの読取り/書込み権限が拒否されました。適切な権限を持つディレクトリを入力してください。",
    /* 295 */  "データ移動情報",
    /* 296 */  "ダイアログの項目ごとに有効な選択を行う必要があります。変換済モデルがないなど、選択するものがない場合、データ移動プロセスを完了することはできません。",
    /* 297 */  "Oracle DDLの生成(&D)",
    /* 298 */  "O",
    /* 299 */  "変換済モデル",
    /* 300 */  "プラグイン・プリファレンス",
    /* 301 */  "デフォルト値{0}は{1}に置換されました",
    /* 302 */  "変換に失敗しました",
    /* 303 */  "{0} {1}に対する複数の制限",
    /* 304 */  "取得済モデル",
    /* 305 */  "変換済モデル",
    /* 306 */  "ダイアログを自動的に閉じる",
    /* 307 */  "閉じる",
    /* 308 */  "取消",
    /* 309 */  "生成が完了しました。ファイルは{0}に生成されました",
    /* 310 */  "生成の完了",
    /* 311 */  "生成の失敗",
    /* 312 */  "詳細は移行ログを参照してください",
    /* 313 */  "ターゲット・モデルの選択",
    /* 314 */  "取得先",
    /* 315 */  "OK",
    /* 316 */  "サード・パーティ・データベース・オフライン取得(&O)",
    /* 317 */  "データベース取得スクリプトの作成(&C)",
    /* 318 */  "C",
    /* 319 */  "データベース取得スクリプト出力のロード(&L)",
    /* 320 */  "O",
    /* 321 */  "オフライン・オプションの選択",
    /* 322 */  "出力ディレクトリ",
    /* 323 */  "(選択するには参照をクリック)",
    /* 324 */  "(無効なディレクトリ)",
    /* 325 */  "参照..",
    /* 326 */  "B",
    /* 327 */  "生成",
    /* 328 */  "Windowsバッチ・ファイル",
    /* 329 */  "W",
    /* 330 */  "Linuxシェル・スクリプト",
    /* 331 */  "L",
    /* 332 */  "プラットフォーム",
    /* 333 */  "P",
    /* 334 */  "O",
    /* 335 */  "C",
    /* 336 */  "オフライン取得プロパティ・ファイル(*.ocp)",
    /* 337 */  "選択したファイル({0})はファイル・システム上に存在しません",
    /* 338 */  "ファイルのオープン・エラー",
    /* 339 */  "{0}からのデータの読取りに失敗しました(エラー: {1})",
    /* 340 */  "ファイル読取りエラー",
    /* 341 */  "選択したファイル({0})は、オフライン取得プロセスによって生成されていないようです。",
    /* 342 */  "認識されていないファイル形式",
    /* 343 */  "プラグインがないか、無効です",
    /* 344 */  "ファイルに指定されたプラグインはオフライン取得をサポートしていません",
    /* 345 */  "ファイルの内容のエラー",
    /* 346 */  "<html><p align=\"center\">リポジトリの<br>作成</html>",
    /* 347 */  "リポジトリの作成",
    /* 348 */  "取得",
    /* 349 */  "イベントの取得",
    /* 350 */  "変換",
    /* 351 */  "イベントの変換",
    /* 352 */  "生成",
    /* 353 */  "イベントの生成",
    /* 354 */  "ビルド",
    /* 355 */  "ビルド・イベント",
    /* 356 */  "データ移動",
    /* 357 */  "データ移動イベント",
    /* 358 */  "<html><p align=\"center\">リポジトリの<br>削除</html>",
    /* 359 */  "リポジトリの削除",
    /* 360 */  "作成",
    /* 361 */  "削除",
    /* 362 */  "開始",
    /* 363 */  "COMPLETED",
    /* 364 */  "イベント",
    /* 365 */  "ステータス",
    /* 366 */  "SQLの生成中",
    /* 367 */  "{0} {1}の生成中",
    /* 368 */  "開始",
    /* 369 */  "COMPLETED",
    /* 370 */  "FAILED",
    /* 371 */  "移行実行スレッド",
    /* 372 */  "出力リーダーの生成",
    /* 373 */  "生成接続の選択",
    /* 374 */  "生成されたSQLスクリプトの実行に使用する接続を選択してください",
    /* 375 */  "クイック移行",
    /* 376 */  "移行タイプ",
    /* 377 */  "表の移行",
    /* 378 */  "表およびデータの移行",
    /* 379 */  "すべて移行",
    /* 380 */  "クイック移行",
    /* 381 */  "新規..",
    /* 382 */  "N",
    /* 383 */  "新規..",
    /* 384 */  "E",
    /* 385 */  "検証",
    /* 386 */  "V",
    /* 387 */  "移行",
    /* 388 */  "M",
    /* 389 */  "C",
    /* 390 */  "<html>リポジトリを保持する場合は、ここをチェックします。それ以外の場合は、完了時にリポジトリが削除されます。</html>",
    /* 391 */  "テスト",
    /* 392 */  "ステータス",
    /* 393 */  "情報",
    /* 394 */  "STARTED",
    /* 395 */  "SUCCESS",
    /* 396 */  "FAILED",
    /* 397 */  "次のスクリプトが生成されました",
    /* 398 */  "制御スクリプトは{0}です",
    /* 399 */  "スクリプト生成の完了",
    /* 400 */  "<html><head></head><body style=\"{0}\"><b>移行タイプの選択</b> 実行する移行のタイプを選択します。<BR><UL><LI>表のみ移行<LI>表およびデータの移行<LI>すべて移行</UL></body></html>",
    /* 401 */  "<html><head></head><body style=\"{0}\"><b>ステップ1 - ソース接続</b> 移行元の接続を選択します。サード・パーティの接続を使用できる場合は、「新規」をクリックして新しい接続を作成します。</body></html>",
    /* 402 */  "<html><head></head><body style=\"{0}\"><b>ステップ2 - ターゲット接続</b> データベースの移行に使用するターゲットのOracle接続を選択します。<b>注意:</b> 単一のスキーマを移行する場合、このユーザーのデータベースに新しいオブジェクトが作成されます。このユーザーには次の権限が必要です:<ol><li>RESOURCE</li><li>CREATE SESSION</li><li>CREATE VIEW</li></ol>複数のスキーマを移行する場合、このユーザーを使用してターゲット・データベースを作成し、次の追加権限が必要になります<i></i>:<ol><li>CREATE USER</li><li>ALTER ANY TRIGGER</li></ol></body></html>",
    /* 403 */  "<html><head></head><body style=\"{0}\"><b>ステップ3 - リポジトリ</b> 取得および変換されたメタデータを保存するために、移行時にリポジトリが必要です。</body></html>",
    /* 404 */  "<html><head></head><body style=\"{0}\"><b>ステップ4 - 移行前のチェック</b>  前提条件が満たされていることを確認し、結果を表示するには、「検証」をクリックします。</body></html>",
    /* 405 */  "リポジトリは使用できません。ターゲット接続にリポジトリが作成されます",
    /* 406 */  "OK: {0}の使用中 ",
    /* 407 */  "次に示すリポジトリから選択してください。",
    /* 408 */  "OK: {0}の使用中",
    /* 409 */  "<html><head></head><body style=\"{0}\"><b>サマリー</b><UL><li>ソース接続: {1}</li><li>ターゲット接続: {2}</li><li>リポジトリ接続: {3}</li><li>リポジトリの保持: {5}</li><li>移行タイプ: {4}</li></UL></body></html>",
    /* 410 */  "ソース接続{0}のチェック中",
    /* 411 */  "ソース・プラグインの検索中",
    /* 412 */  "ターゲット接続{0}のチェック中",
    /* 413 */  "リポジトリのチェック中",
    /* 414 */  "{0}にリポジトリを作成するための権限を確認してください",
    /* 415 */  "移行できません",
    /* 416 */  "移行中に致命的なエラーが発生しました。詳細はログを参照してください。",
    /* 417 */  "スクリプト{0}の実行に失敗しました。報告されたエラーは{1}です",
    /* 418 */  "この接続には、リポジトリを作成するために必要なシステム権限がありません。少なくともCONNECTロールおよびRESOURCEロールがあり、CREATE VIEW権限がユーザーに割り当てられていることを確認してください。",
    /* 419 */  "SQL Developerは、移行リポジトリをインストールするために指定された接続を開けません。",
    /* 420 */  "この接続には、この接続の現在のリポジトリをアップグレードするために必要なシステム権限がありません。少なくともCONNECTロールおよびRESOURCEロールがあり、CREATE VIEW権限がユーザーに割り当てられていることを確認してください。",
    /* 421 */  "接続が選択した情報を取得できません。",
    /* 422 */  "リポジトリへの接続エラー",
    /* 423 */  "この接続でのリポジトリのパージ中に問題が発生しました。これは、接続が使用できないか、パージするこの接続にリポジトリがインストールされていない可能性があります。",
    /* 424 */  "取得および変換済のすべてのモデルがリポジトリから正常に削除されました",
    /* 425 */  "リポジトリの現在のバージョンを識別できません。アップグレードは異常終了します。",
    /* 426 */  "すべてのモデルがリポジトリから削除されました",
    /* 427 */  "ソース接続",
    /* 428 */  "データの取得元のソース・データベースを選択してください。",
    /* 429 */  "ターゲット接続",
    /* 430 */  "データ移動のターゲットOracle接続を選択してください。",
    /* 431 */  "変換済モデル",
    /* 432 */  "挿入には変換済モデルの修飾名を使用してください",
    /* 433 */  "データ移動に使用する変換済モデルを選択してください",
    /* 434 */  "オンライン",
    /* 435 */  "パラレル・データ移動ストリーム数",
    /* 436 */  "後でコミットされる行数",
    /* 437 */  "オフライン",
    /* 438 */  "選択..",
    /* 439 */  "オフライン・データ・スクリプト・ディレクトリ",
    /* 440 */  "スクリプトの実行に失敗しました",
    /* 441 */  "ビルド・ステップが失敗しました。スクリプトをSQLワークシートで開きますか。",
    /* 442 */  "複数スキーマ権限のチェック中",
    /* 443 */  "複数スキーマ・ロールのチェック中",
    /* 444 */  "権限''{0}''は存在しません",
    /* 445 */  "権限''{0}''はadminオプション付きでは付与されません",
    /* 446 */  "ロール''{0}''は存在しません",
    /* 447 */  "ロール''{0}''はadminオプション付きでは付与されません",
    /* 448 */  "複数スキーマの移行に必要ないくつかの権限が付与されていないか、adminオプションがありません。これは単一スキーマの移行には影響しませんが、複数スキーマのクイック移行を実行する場合は、追加の権限が必要かどうかを確認するために結果を確認する必要があります。",
    /* 449 */  "権限警告",
    /* 450 */  "長さゼロの文字列のOracle表現",
    /* 451 */  "長さゼロの文字列データ移動",
    /* 452 */  "デフォルト・リポジトリ"
    };

    
}
