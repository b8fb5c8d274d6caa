package oracle.dbtools.migration.command_line;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.ddtestframework.DirOnlyFilter;
import oracle.dbtools.ddtestframework.FileUtil;
import oracle.dbtools.migration.convert.Converter;
import oracle.dbtools.migration.convert.TranslationLogging;
import oracle.dbtools.migration.core.util.MultiLevelLogManager;
import oracle.dbtools.migration.parser.internalapi.ITranslationAll;
import oracle.dbtools.migration.parser.internalapi.TranslateResultWithASTs;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;

/**
 * Translates source files with the plugin matching the translator option and writes the results
 * under the output directory.
 */
public class TranslateCmd extends MigrationCmd {
	public static final String CMDNAME = "translate";
	private TranslateDetails m_translateDetails = null;

	public TranslateCmd(MigrationDetails md, CMDOut cmdo, boolean bStandAloneCmd) {
		super(CMDNAME, md, cmdo, bStandAloneCmd);
		m_translateDetails = new TranslateDetails(md);
	}

	/**
	 * execute the translate command
	 */
	@Override
	protected void executeImpl() throws CMDLineError {

		// A file that cannot be translated is reported and skipped, and the remaining files still
		// run.
		for (File file : getFiles()) {
			String content = readFile(file);
			String translatedContent = translate(content);
			if (translatedContent == null) {
				System.out.println("Cannot translate file:" + file.getPath());
				continue;
			}
			File outputFile = getOutputFile(file);
			saveFile(outputFile, translatedContent);
		}
	}

	/**
	 * get the output file.
	 * 
	 * If input file is file dir1/file then the output file is outdir/file
	 * 
	 * If input file is in sub directory then this is replicated in the output dir if
	 * input file is dir1/dir2/file then output file will be outdir/dir2/file
	 * 
	 * @param file
	 * @return
	 */
	private File getOutputFile(File file) {
		// The first listed directory whose path prefixes the file wins. With dir /src and file
		// /src/a/b.sql, subdir is "/a/b.sql" and the output is outdir/a/b.sql. A file under no
		// listed directory goes to outdir/name.
		File ret_file = null;
		if (m_translateDetails.hasDirList()) {
			ArrayList<File> files = m_translateDetails.getDirList();
			String fileFullPath = file.getAbsolutePath();
			for (File f : files) {
				String filePath = f.getAbsolutePath();
				if (fileFullPath.startsWith(filePath)) {
					int index = fileFullPath.indexOf(filePath);
					// subdir keeps its leading separator, so none is added before it.
					String subdir = fileFullPath.substring(index + filePath.length());
					ret_file = new File(getMigrationDetails().getOutputDir() + subdir);
					return ret_file;
				}
			}
			ret_file = new File(getMigrationDetails().getOutputDir() + File.separator + file.getName());
			return ret_file;
		} else {
			ret_file = new File(getMigrationDetails().getOutputDir() + File.separator + file.getName());
			return ret_file;
		}
	}

	/**
	 * translate the content
	 * 
	 * @param content
	 * @return
	 */
	private String translate(String content) throws CMDLineError {
		String converted;
		Collection<MigrationPlugin> plugins = MigrationAddin.getPlugins();
		MigrationPlugin migrationPlugin = null;
		// Every plugin is checked and the last match wins.
		for (Iterator i = plugins.iterator(); i.hasNext();) {
			MigrationPlugin plugin = (MigrationPlugin) i.next();
			// match the translator name against the end of the platform name,
			// ignoring spaces and case
			String translatortmp = m_translateDetails.getTranslator().toLowerCase().trim();
			// Only the platform name has its spaces removed. "My Platform 2" becomes
			// "myplatform2", which matches translator "Platform2" but not "Platform 2".
			String pntmp = plugin.getPlatformName().replaceAll(" ", "").toLowerCase().trim();
			if (pntmp.endsWith(translatortmp)) {
				migrationPlugin = plugin;
			}
		}

		if (migrationPlugin == null) {
			throw new CMDLineError(CMDNAME, "Cannot find translator:" + m_translateDetails.getTranslator(), null);
		}
		Converter converter = migrationPlugin.getConverter();
		// This cast is outside the try below, so a translator of another type fails the whole
		// command instead of skipping one file.
		ITranslationAll translator = (ITranslationAll) converter.getPlaformTranslator();
		TranslateResultWithASTs translateResultWithASTs = null;
		MultiLevelLogManager mllm = new MultiLevelLogManager();
		// Only the constructor's effect with the log manager matters; the instance is not kept.
		new TranslationLogging(MigrationAddin.getPersistenceManager(), mllm);
		try {
			
			// Any exception here makes translate return null, so the caller skips the file. A
			// missing translator instead throws CMDLineError and stops the run.
			translateResultWithASTs = translator.translateAndGetASTS(content);
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		converted=translateResultWithASTs.getTargetString();
		return converted;
	}

	/**
	 * save the file and create the directory if necessary
	 * 
	 * @param file
	 * @param content
	 */
	private void saveFile(File file, String content) {
		try {
			file.getParentFile().mkdirs();
			// The content is written with appendToFile, so an existing output file is removed
			// first to keep reruns from adding to old output.
			file.delete();
			oracle.dbtools.ddtestframework.FileUtil.appendToFile(file, content);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * read the file
	 * 
	 * @param file
	 * @return
	 */
	private String readFile(File file) {
		return FileUtil.readFile(file.getAbsolutePath());
	}

	/**
	 * Get list of Files. These are either the files specified or all of the files in the directory with the specified
	 * extension
	 * 
	 * @return
	 */
	private ArrayList<File> getFiles() {
		// An explicit file list takes precedence over directories.
		ArrayList<File> files = null;
		if (m_translateDetails.hasFileList()) {
			files = m_translateDetails.getFileList();
		} else if (m_translateDetails.hasDirList()) {
			ArrayList<File> retList = new ArrayList<File>();
			for (File dir : m_translateDetails.getDirList()) {
				retList.addAll(getFiles(dir, m_translateDetails.isRecursive()));
			}
			return retList;
		}
		return files;
	}

	/**
	 * get  list of all files in supplied directory
	 * If recursive is specified then subdirectories are included
	 * 
	 * @param dir 	directory to translate
	 * @param recursive		includes subdirectories if true, excudes otherwise
	 * @return
	 */
	private ArrayList<File> getFiles(File dir, boolean recursive) {
		// Without an ext option every non-directory entry is accepted. With it, the name must end
		// with one of the listed suffixes, compared literally, so "sql" accepts "a.sql" but not
		// "a.SQL".
		ArrayList<File> retList = new ArrayList<File>();
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				File file = new File(dir, name);
				if (!file.isDirectory()) {
					return true;
				}
				return false;
			}
		};
		if (m_translateDetails.hasExtFilter()) {
			// only include files in filter list
			filter = new FilenameFilter() {
				public boolean accept(File dir, String name) {

					File file = new File(dir, name);
					if (file.isDirectory()) {
						return false;
					}
					for (String filterStr : m_translateDetails.getFilterList()) {
						if (name.endsWith(filterStr)) {
							return true;
						}
					}
					return false;
				}
			};
		}
		File[] files = dir.listFiles(filter);
		// listFiles returns null when dir is not a readable directory; the empty list lets the
		// other directories still proceed.
		if (files == null) {
			System.out.println("Cannot find directory:" + dir.getPath());
			return retList;
		}

		List<File> fList = Arrays.asList(files);
		retList.addAll(fList);
		if (recursive) {
			// process subfolders
			File[] subdirs = dir.listFiles(new DirOnlyFilter());

			for (File subdir : subdirs) {
				// recursive call
				retList.addAll(getFiles(subdir, recursive));
			}

		}
		return retList;
	}

	/**
	 * stores the translate arguments
	 *
	 */
	class TranslateDetails {

		MigrationDetails m_details = null;

		TranslateDetails(MigrationDetails md) {
			m_details = md;
		}

		/**
		 * directory list contains files to be translated
		 * 
		 * @return returns list of directories with files to be translated
		 */
		public ArrayList<File> getDirList() {
			ArrayList<File> dirList = new ArrayList<File>();
			String dirString = m_details.get("dir");
			// The dir option is a comma-separated list of directories.
			String[] dirs = dirString.split(",");
			for (String dir : dirs) {
				dirList.add(new File(dir));
			}
			return dirList;
		}

		public String getTranslator() {
			return m_details.get("translator");
		}

		/**
		 * get list of file filters. files in directory are filtered if the filter list is set
		 * 
		 * @return
		 */

		public ArrayList<String> getFilterList() {
			ArrayList<String> filters = new ArrayList<String>();
			if (true) {
				String filterString = m_details.get("ext");
				String[] fs = filterString.split(",");
				filters.addAll(Arrays.asList(fs));
			}
			return filters;
		}

		/**
		 * return true if file filter is set.
		 * 
		 * @return
		 */
		public boolean hasExtFilter() {
			return m_details.contains("ext");
		}

		/**
		 * add subfolders
		 * 
		 * @return
		 */
		public boolean isRecursive() {
			boolean bRecursive = false;
			// r is a flag: its presence alone turns on recursion and any value is ignored.
			if (m_details.contains("r")) {
				bRecursive = true;
			}
			return bRecursive;
		}

		/**
		 * return true if  a directory has been supplied
		 * 
		 * @return
		 */
		public boolean hasDirList() {
			return m_details.contains("dir");
		}

		/**
		 * get the file list being translated
		 * 
		 * @return
		 */
		public ArrayList<File> getFileList() {
			ArrayList<File> fileList = new ArrayList<File>();
			String fileString = m_details.get("file");
			String[] files = fileString.split(",");
			for (String dir : files) {
				fileList.add(new File(dir));
			}
			return fileList;
		}

		/**
		 * return true if file list supplied
		 * @return
		 */
		public boolean hasFileList() {
			return m_details.contains("file");
		}

		

	}
}
