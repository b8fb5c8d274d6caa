@echo off
rem Stand-in: the offline capture script of the MySQL platform plug-in (MySQLOfflineCapturer), for Windows. Run it
rem at the source site with the mysql client: it writes the offline capture output beside itself, mysql.ocp (load it
rem with Tools ^> Migration ^> Load Offline Capture Output, or capture -ocp=mysql.ocp) and the data files it names.
rem Usage: MySQL_Capture.bat ^<user^> ^<password^> [^<host^> [^<port^>]]
setlocal
if "%~2"=="" (echo Usage: %~nx0 user password [host [port]] & exit /b 2)
cd /d "%~dp0"
set "MUSER=%~1"
set "MYSQL_PWD=%~2"
set "MHOST=%~3"
if "%MHOST%"=="" set "MHOST=localhost"
set "MPORT=%~4"
if "%MPORT%"=="" set "MPORT=3306"
set "M=mysql -h%MHOST% -P%MPORT% -u%MUSER%"
set "USER_DBS=NOT IN ('information_schema', 'mysql', 'performance_schema', 'sys')"
rem the user databases, all captured; the load picks among them
set "DBS="
for /f "usebackq delims=" %%d in (`%M% -N -B -e "SELECT SCHEMA_NAME FROM information_schema.SCHEMATA WHERE SCHEMA_NAME %USER_DBS% ORDER BY 1"`) do call set "DBS=%%DBS%% %%d"
%M% -B -e "SELECT VERSION()" > version_info.txt || exit /b 1
mysqldump -h%MHOST% -P%MPORT% -u%MUSER% --xml --no-data --skip-lock-tables --skip-triggers --databases%DBS% > alldbs.xml || exit /b 1
%M% --xml -e "SELECT DISTINCT TABLE_SCHEMA AS DB, GRANTEE FROM information_schema.SCHEMA_PRIVILEGES WHERE TABLE_SCHEMA %USER_DBS% ORDER BY 1, 2" > users.xml || exit /b 1
%M% --xml -e "SELECT TABLE_SCHEMA AS DB, TABLE_NAME AS TAB FROM information_schema.TABLES WHERE TABLE_SCHEMA %USER_DBS% AND TABLE_TYPE = 'BASE TABLE' ORDER BY 1, 2" > tables.xml || exit /b 1
%M% --xml -e "SELECT C.TABLE_SCHEMA AS DB, C.TABLE_NAME AS TAB, C.COLUMN_NAME, C.DATA_TYPE, LEAST(COALESCE(C.CHARACTER_MAXIMUM_LENGTH, C.NUMERIC_PRECISION, 0), 2147483647) AS PRECISION_, COALESCE(C.NUMERIC_SCALE, 0) AS SCALE_, IF(C.IS_NULLABLE = 'YES', 'Y', 'N') AS NULLABLE, NULLIF(C.COLUMN_DEFAULT, 'NULL') AS DEFAULT_VALUE, IF(LOCATE('auto_increment', C.EXTRA) > 0, GREATEST(1, COALESCE(T.AUTO_INCREMENT, 0)), NULL) AS SEEDVALUE FROM information_schema.COLUMNS C JOIN information_schema.TABLES T ON T.TABLE_SCHEMA = C.TABLE_SCHEMA AND T.TABLE_NAME = C.TABLE_NAME WHERE C.TABLE_SCHEMA %USER_DBS% AND T.TABLE_TYPE = 'BASE TABLE' ORDER BY 1, 2, C.ORDINAL_POSITION" > columns.xml || exit /b 1
%M% --xml -e "SELECT TABLE_SCHEMA AS DB, TABLE_NAME AS TAB, INDEX_NAME, IF(NON_UNIQUE = 0, 'UNIQUE', 'NON UNIQUE') AS INDEX_TYPE, COLUMN_NAME FROM information_schema.STATISTICS WHERE TABLE_SCHEMA %USER_DBS% AND INDEX_NAME <> 'PRIMARY' ORDER BY 1, 2, 3, SEQ_IN_INDEX" > indexes.xml || exit /b 1
%M% --xml -e "SELECT K.TABLE_SCHEMA AS DB, K.TABLE_NAME AS TAB, K.CONSTRAINT_NAME, IF(T.CONSTRAINT_TYPE = 'PRIMARY KEY', 'PK', 'FOREIGN KEY') AS CONSTRAINT_TYPE, K.COLUMN_NAME, K.ORDINAL_POSITION, K.REFERENCED_TABLE_SCHEMA AS REF_DB, K.REFERENCED_TABLE_NAME AS REF_TABLE, K.REFERENCED_COLUMN_NAME AS REF_COLUMN, NULL AS CONSTRAINT_TEXT FROM information_schema.KEY_COLUMN_USAGE K JOIN information_schema.TABLE_CONSTRAINTS T ON T.CONSTRAINT_SCHEMA = K.CONSTRAINT_SCHEMA AND T.TABLE_NAME = K.TABLE_NAME AND T.CONSTRAINT_NAME = K.CONSTRAINT_NAME WHERE K.TABLE_SCHEMA %USER_DBS% AND T.CONSTRAINT_TYPE IN ('PRIMARY KEY', 'FOREIGN KEY') UNION ALL SELECT CONSTRAINT_SCHEMA, TABLE_NAME, CONSTRAINT_NAME, 'CHECK', NULL, 1, NULL, NULL, NULL, CHECK_CLAUSE FROM information_schema.CHECK_CONSTRAINTS WHERE CONSTRAINT_SCHEMA %USER_DBS% ORDER BY 1, 2, 3, 6" > constraints.xml || exit /b 1
%M% --xml -e "SELECT TABLE_SCHEMA AS DB, TABLE_NAME AS TAB, CONCAT('CREATE VIEW ', TABLE_NAME, ' AS\n', VIEW_DEFINITION) AS NATIVE_SQL FROM information_schema.VIEWS WHERE TABLE_SCHEMA %USER_DBS% ORDER BY 1, 2" > views.xml || exit /b 1
%M% --xml -e "SELECT R.ROUTINE_SCHEMA AS DB, R.ROUTINE_NAME AS TAB, R.ROUTINE_TYPE, CONCAT('CREATE ', R.ROUTINE_TYPE, ' ', R.ROUTINE_NAME, '(', COALESCE((SELECT GROUP_CONCAT(TRIM(CONCAT(IF(R.ROUTINE_TYPE = 'PROCEDURE', P.PARAMETER_MODE, ''), ' ', P.PARAMETER_NAME, ' ', P.DTD_IDENTIFIER)) ORDER BY P.ORDINAL_POSITION SEPARATOR ', ') FROM information_schema.PARAMETERS P WHERE P.SPECIFIC_SCHEMA = R.ROUTINE_SCHEMA AND P.SPECIFIC_NAME = R.SPECIFIC_NAME AND P.ORDINAL_POSITION > 0), ''), ')', IF(R.ROUTINE_TYPE = 'FUNCTION', CONCAT(' RETURNS ', R.DTD_IDENTIFIER), ''), '\n', R.ROUTINE_DEFINITION) AS NATIVE_SQL FROM information_schema.ROUTINES R WHERE R.ROUTINE_SCHEMA %USER_DBS% ORDER BY 1, 2" > routines.xml || exit /b 1
%M% --xml -e "SELECT EVENT_OBJECT_SCHEMA AS DB, EVENT_OBJECT_TABLE AS TAB, TRIGGER_NAME, CONCAT('CREATE TRIGGER ', TRIGGER_NAME, ' ', ACTION_TIMING, ' ', EVENT_MANIPULATION, ' ON ', EVENT_OBJECT_TABLE, ' FOR EACH ', ACTION_ORIENTATION, '\n', ACTION_STATEMENT) AS NATIVE_SQL FROM information_schema.TRIGGERS WHERE EVENT_OBJECT_SCHEMA %USER_DBS% ORDER BY 1, 2, ACTION_ORDER" > triggers.xml || exit /b 1
for /f "usebackq delims=" %%h in (`%M% -N -B -e "SELECT @@hostname"`) do set "MHOSTNAME=%%h"
(
echo OfflinePluginIdentifier=oracle.dbtools.migration.workbench.plugin.MySQLPlugin
echo hostname=%MHOSTNAME%
echo url=jdbc:mysql://%MHOST%:%MPORT%/
echo version_info=version_info.txt
echo alldbsfile=alldbs.xml
echo users=users.xml
echo tables=tables.xml
echo columns=columns.xml
echo indexes=indexes.xml
echo constraints=constraints.xml
echo views=views.xml
echo routines=routines.xml
echo triggers=triggers.xml
) > mysql.ocp
echo Offline capture output written to %CD%\mysql.ocp
