/*
 * Adds third-party driver jars to the DBConfig third-party path and saves the IDE preferences. The
 * inner DriverDetails reads the comma-separated "files" option twice: once as plain paths, which
 * must all exist on disk, and once as jar URLs. Jars whose URL path already matches an existing
 * entry, ignoring case, are skipped with a warning. The remaining jars are appended after the
 * current entries.
 */
package oracle.dbtools.migration.command_line;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.ide.config.Preferences;
import oracle.ide.net.URLPath;

public class DriverCmd extends MigrationCmd {
	public static final String CMDNAME = "driver";
	DriverDetails m_driverDetails = null;

	public DriverCmd(MigrationDetails details, CMDOut out, boolean isSilent) {
		super(CMDNAME, details, out, isSilent);
		m_driverDetails = new DriverDetails(details);
	}

	@Override
	protected void executeImpl() throws CMDLineError {
		// save the driver prop to persistence
		DBConfig config = DBConfig.getInstance();

		// Get existing files
		URL[] currentFiles = config.getThirdPartyPath().getEntries();
		// The URLs are built before the existence check, so a malformed entry prints an error here
		// even when the check below then fails.
		URL[] newFiles = m_driverDetails.getDriverPaths();

		// Any missing file throws before the config is touched, so the third-party path stays
		// unchanged.
		onlyAllowFilesWhichExist(m_driverDetails.getDriverNormalPaths());

		// Get those new files not already in the config
		URL[] toAdd = onlyAllowNewDrivers(currentFiles, newFiles);

		// Existing entries keep their order and the new ones go after them.
		URLPath path = new URLPath(currentFiles);
		path.add(toAdd);
		config.setThirdPartyPath(path);
		
		try {
			// setThirdPartyPath only changes the in-memory config; this save is what persists it.
			Preferences.getPreferences().save();
			getCmdout().printResult("Driver Preferences Saved");
		} catch (IOException e) {
			throw (new CMDLineError(getName(), "Problem saving preferences", e));
		}
		
	}
	

	private void onlyAllowFilesWhichExist(String[] paths) throws CMDLineError {
		for (String f : paths) {
			File tmpFile = new File(f);
			if (!tmpFile.exists()) {
				throw (new CMDLineError(getName(), "File does not exist:" + f, null));
			}
		}
	}

	private URL[] onlyAllowNewDrivers(URL[] existing, URL[] newEntries) throws CMDLineError {
		ArrayList<URL> toAdd = new ArrayList<URL>();
		for (URL newVal : newEntries) {
			boolean add = true;
			for (URL existingVal : existing) {
				// Comparison is on URL paths and ignores case, so a jar given as /lib/A.jar counts
				// as already present when /lib/a.jar is on the path. The inner loop does not stop
				// at the first match, so it warns once per matching entry.
				if (newVal.getPath().equalsIgnoreCase(existingVal.getPath())) {
					add = false;
					getCmdout().printMessage("Warning:" + newVal.getPath() + " already exists");
				}
			}
			if (add) {
				toAdd.add(newVal);
			}
		}
		URL[] ret = toAdd.toArray(new URL[toAdd.size()]);
		return ret;
	}

	private class DriverDetails {
		MigrationDetails m_details = null;

		DriverDetails(MigrationDetails details) {
			m_details = details;
		}

		public String[] getDriverNormalPaths() {

			String udFiles = m_details.get("files");

			// Commas are the only separator and entries are not trimmed, so spaces after commas
			// stay part of each path.
			return udFiles.split(",");
		}

		public URL[] getDriverPaths() {

			String udFiles = m_details.get("files");

			String[] files = udFiles.split(",");

			URL[] ret = new URL[files.length];
			int index = 0;
			for (String file : files) {
				// Backslashes become slashes and a leading slash is added. For example
				// C:\drivers\x.jar becomes /C:/drivers/x.jar and then the URL
				// jar:file:/C:/drivers/x.jar!/.
				file = file.replace('\\', '/');
				try {
					if(!file.startsWith("/")){
						file = "/" + file;
					}
					URL f = new URL("jar:file:" + file + "!/");
					ret[index] = f;
				} catch (MalformedURLException e) {
					// A malformed entry only prints an error and leaves its slot null; index still
					// advances, so slots stay aligned with the split entries.
					getCmdout().printError("Problems adding driver:"+file);
				}
				index++;
			}
			return ret;
		}
	}
}
