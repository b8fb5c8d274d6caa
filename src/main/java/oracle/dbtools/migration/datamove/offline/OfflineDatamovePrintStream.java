/*
 * Base class for offline script streams. The constructor reads the migration configuration, stores
 * the platform name and timestamp, and creates migration directory/timestamp as the first write
 * directory. Callers then redirect output through setWriteDir, and subclasses write the database
 * and table boundary markers.
 */
package oracle.dbtools.migration.datamove.offline;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.logging.Logger;

import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.ide.config.Preferences;

public abstract class OfflineDatamovePrintStream implements OfflineDatamoveOutputStream {
	
	protected String writeDir = "";
	protected String pluginName;
	protected MigrationConfig m_offlineDataMoveOptions;
	protected String streamTimestamp;
	protected Logger m_logger= Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");

	
	public OfflineDatamovePrintStream(String targetPlatformName, String timestamp, String migrationDirName){
		setOfflineDataMoveOptions(MigrationConfig.getInstance(Preferences.getPreferences()));
		this.pluginName = targetPlatformName;
		this.setTimeStamp(timestamp);
		this.setupFileStore(migrationDirName, targetPlatformName, timestamp);
	}
	
	/**
	 * mkdirs creates any missing parent directories for both levels, so the timestamp directory
	 * always has its parent.
	 */
	private void setupFileStore(String migrationDirName, String targetPlatformName, String timestamp){
		String path = migrationDirName;
		File f = new File(path);
		if(!f.exists()){
			f.mkdirs();
		}
		path += File.separator + timestamp;
		f = new File(path);
		if(!f.exists()){
			f.mkdirs();
		}
		this.setWriteDir(path);
	}
	

	/**
	 * Formats the current time in the default time zone with pattern year-month-day
	 * hour:minute:second.
	 */
	public static String getTimeStamp(){
		String returnString = "";
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		returnString = dateFormat.format(calendar.getTime());
		return returnString;
	}
	
	public final void setTimeStamp(String stamp){
		this.streamTimestamp = stamp;
	}
	
	protected final void setOfflineDataMoveOptions(MigrationConfig m){
		this.m_offlineDataMoveOptions = m;
	}
	
	public final String getWriteDir(){
		return writeDir;
	}
	
	/**
	 * Null or blank input is ignored and the previous directory is kept. mkdir creates only the
	 * last path level, so callers set a parent directory before its child, as doWork does with
	 * catalog then schema; the field is updated even if creation fails.
	 */
	public final void setWriteDir(String writeDir){
		if(writeDir == null || writeDir.trim().length() == 0){
			return;
		}
		File f = new File(writeDir);
		if(!f.exists()){
			f.mkdir();
		} 
		this.writeDir = writeDir;
	}
	
	public abstract void startDatabase();
	public abstract void endDatabase();
	public abstract void startTable(String tablename);
	public abstract void endTable();

}
