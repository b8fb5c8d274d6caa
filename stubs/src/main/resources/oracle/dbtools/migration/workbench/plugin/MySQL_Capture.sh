#!/bin/sh
# Stand-in: the offline capture script of the MySQL platform plug-in (MySQLOfflineCapturer). Run it at the source
# site with the mysql client: it writes the offline capture output beside itself, mysql.ocp (load it with
# Tools > Migration > Load Offline Capture Output, or capture -ocp=mysql.ocp) and the data files it names.
# Usage: sh MySQL_Capture.sh <user> <password> [<host> [<port>]]
set -e
[ $# -ge 2 ] || { echo "Usage: sh $0 <user> <password> [<host> [<port>]]" >&2; exit 2; }
cd "$(dirname "$0")"
user=$1 host=${3:-localhost} port=${4:-3306}
export MYSQL_PWD="$2"
m() { mysql -h"$host" -P"$port" -u"$user" "$@"; }
# the user databases, all captured; the load picks among them
dbs=$(m -N -B -e "SELECT SCHEMA_NAME FROM information_schema.SCHEMATA
  WHERE SCHEMA_NAME NOT IN ('information_schema', 'mysql', 'performance_schema', 'sys') ORDER BY 1")
USER_DBS="NOT IN ('information_schema', 'mysql', 'performance_schema', 'sys')"
m -B -e "SELECT VERSION()" >version_info.txt
mysqldump -h"$host" -P"$port" -u"$user" --xml --no-data --skip-lock-tables --skip-triggers --databases $dbs >alldbs.xml
dump() { m --xml -e "$2" >"$1.xml"; echo "$1=$1.xml" >>mysql.ocp.tmp; }
: >mysql.ocp.tmp
dump users "SELECT DISTINCT TABLE_SCHEMA AS DB, GRANTEE FROM information_schema.SCHEMA_PRIVILEGES
  WHERE TABLE_SCHEMA $USER_DBS ORDER BY 1, 2"
dump tables "SELECT TABLE_SCHEMA AS DB, TABLE_NAME AS TAB FROM information_schema.TABLES
  WHERE TABLE_SCHEMA $USER_DBS AND TABLE_TYPE = 'BASE TABLE' ORDER BY 1, 2"
dump columns "SELECT C.TABLE_SCHEMA AS DB, C.TABLE_NAME AS TAB, C.COLUMN_NAME, C.DATA_TYPE,
  LEAST(COALESCE(C.CHARACTER_MAXIMUM_LENGTH, C.NUMERIC_PRECISION, 0), 2147483647) AS PRECISION_,
  COALESCE(C.NUMERIC_SCALE, 0) AS SCALE_, IF(C.IS_NULLABLE = 'YES', 'Y', 'N') AS NULLABLE,
  NULLIF(C.COLUMN_DEFAULT, 'NULL') AS DEFAULT_VALUE,
  IF(LOCATE('auto_increment', C.EXTRA) > 0, GREATEST(1, COALESCE(T.AUTO_INCREMENT, 0)), NULL) AS SEEDVALUE
  FROM information_schema.COLUMNS C JOIN information_schema.TABLES T
  ON T.TABLE_SCHEMA = C.TABLE_SCHEMA AND T.TABLE_NAME = C.TABLE_NAME
  WHERE C.TABLE_SCHEMA $USER_DBS AND T.TABLE_TYPE = 'BASE TABLE' ORDER BY 1, 2, C.ORDINAL_POSITION"
dump indexes "SELECT TABLE_SCHEMA AS DB, TABLE_NAME AS TAB, INDEX_NAME,
  IF(NON_UNIQUE = 0, 'UNIQUE', 'NON UNIQUE') AS INDEX_TYPE, COLUMN_NAME FROM information_schema.STATISTICS
  WHERE TABLE_SCHEMA $USER_DBS AND INDEX_NAME <> 'PRIMARY' ORDER BY 1, 2, 3, SEQ_IN_INDEX"
dump constraints "SELECT K.TABLE_SCHEMA AS DB, K.TABLE_NAME AS TAB, K.CONSTRAINT_NAME,
  IF(T.CONSTRAINT_TYPE = 'PRIMARY KEY', 'PK', 'FOREIGN KEY') AS CONSTRAINT_TYPE, K.COLUMN_NAME, K.ORDINAL_POSITION,
  K.REFERENCED_TABLE_SCHEMA AS REF_DB, K.REFERENCED_TABLE_NAME AS REF_TABLE, K.REFERENCED_COLUMN_NAME AS REF_COLUMN,
  NULL AS CONSTRAINT_TEXT FROM information_schema.KEY_COLUMN_USAGE K JOIN information_schema.TABLE_CONSTRAINTS T
  ON T.CONSTRAINT_SCHEMA = K.CONSTRAINT_SCHEMA AND T.TABLE_NAME = K.TABLE_NAME AND T.CONSTRAINT_NAME = K.CONSTRAINT_NAME
  WHERE K.TABLE_SCHEMA $USER_DBS AND T.CONSTRAINT_TYPE IN ('PRIMARY KEY', 'FOREIGN KEY')
  UNION ALL SELECT CONSTRAINT_SCHEMA, TABLE_NAME, CONSTRAINT_NAME, 'CHECK', NULL, 1, NULL, NULL, NULL, CHECK_CLAUSE
  FROM information_schema.CHECK_CONSTRAINTS WHERE CONSTRAINT_SCHEMA $USER_DBS ORDER BY 1, 2, 3, 6"
dump views "SELECT TABLE_SCHEMA AS DB, TABLE_NAME AS TAB, CONCAT('CREATE VIEW ', TABLE_NAME, ' AS\n', VIEW_DEFINITION)
  AS NATIVE_SQL FROM information_schema.VIEWS WHERE TABLE_SCHEMA $USER_DBS ORDER BY 1, 2"
dump routines "SELECT R.ROUTINE_SCHEMA AS DB, R.ROUTINE_NAME AS TAB, R.ROUTINE_TYPE, CONCAT('CREATE ', R.ROUTINE_TYPE,
  ' ', R.ROUTINE_NAME, '(', COALESCE((SELECT GROUP_CONCAT(TRIM(CONCAT(IF(R.ROUTINE_TYPE = 'PROCEDURE',
  P.PARAMETER_MODE, ''), ' ', P.PARAMETER_NAME, ' ', P.DTD_IDENTIFIER)) ORDER BY P.ORDINAL_POSITION SEPARATOR ', ')
  FROM information_schema.PARAMETERS P WHERE P.SPECIFIC_SCHEMA = R.ROUTINE_SCHEMA AND P.SPECIFIC_NAME = R.SPECIFIC_NAME
  AND P.ORDINAL_POSITION > 0), ''), ')', IF(R.ROUTINE_TYPE = 'FUNCTION', CONCAT(' RETURNS ', R.DTD_IDENTIFIER), ''),
  '\n', R.ROUTINE_DEFINITION) AS NATIVE_SQL FROM information_schema.ROUTINES R WHERE R.ROUTINE_SCHEMA $USER_DBS
  ORDER BY 1, 2"
dump triggers "SELECT EVENT_OBJECT_SCHEMA AS DB, EVENT_OBJECT_TABLE AS TAB, TRIGGER_NAME, CONCAT('CREATE TRIGGER ',
  TRIGGER_NAME, ' ', ACTION_TIMING, ' ', EVENT_MANIPULATION, ' ON ', EVENT_OBJECT_TABLE, ' FOR EACH ',
  ACTION_ORIENTATION, '\n', ACTION_STATEMENT) AS NATIVE_SQL FROM information_schema.TRIGGERS
  WHERE EVENT_OBJECT_SCHEMA $USER_DBS ORDER BY 1, 2, ACTION_ORDER"
hostname=$(m -N -B -e "SELECT @@hostname")
{
    echo "OfflinePluginIdentifier=oracle.dbtools.migration.workbench.plugin.MySQLPlugin"
    echo "hostname=$hostname"
    echo "url=jdbc:mysql://$host:$port/"
    echo "version_info=version_info.txt"
    echo "alldbsfile=alldbs.xml"
    cat mysql.ocp.tmp
} >mysql.ocp
rm mysql.ocp.tmp
echo "Offline capture output written to $(pwd)/mysql.ocp"
