/*
 * Writes one database's unload commands as a Windows batch file, unload_script.bat in the write
 * directory, then converts it into a bash unload_script.sh beside it. startDatabase opens the
 * writer, println appends lines and endDatabase closes it and runs the conversion, so
 * startDatabase must come first. Table boundaries are ignored. buildCallerScript writes top-level
 * .bat and .sh scripts that check their argument count and then run the unload script in each
 * subdirectory. File encoding comes from the IDE environment options when one is set; otherwise
 * the platform default is used.
 */
package oracle.dbtools.migration.datamove.offline;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.ide.Ide;

public class Offline3rdPartyPrintStream extends OfflineDatamovePrintStream {
	
	/**
	 * Stays null until startDatabase opens the file.
	 */
	private PrintWriter scriptFile;
	/**
	 * Set by startDatabase; endDatabase derives the shell script path from it.
	 */
	private String m_filePath;
	
	public Offline3rdPartyPrintStream(String writeDir,
			String fileName, String fileExt) {
		super(writeDir, fileName, fileExt);
		// writeDir is the value the superclass stored; this makes sure the directory exists.
		setUnloadDir(this.writeDir);
	}
	
	/**
	 * File.mkdir creates only the last path element, so missing parent directories are not
	 * created.
	 */
	private void setUnloadDir(String fileName) {
		if(fileName == null || fileName.trim().length() == 0) {
			return;
		}
		String dir = fileName;
		File f = new File(dir);
		if(!f.exists()) f.mkdir();
		writeDir = dir;
	}

	/**
	 * Left empty because the script has no per-table sections.
	 */
	@Override
	public final void startTable(String tableName) {
	}

	@Override
	public final void endTable() {
	}

	@Override
	public void println(String line) {
		scriptFile.println(line);
	}

	@Override
	public void endDatabase() {
		scriptFile.flush();
		scriptFile.close();
		
		// convert the batch script to a shell script next to it
		String sourcePath = m_filePath;
		// Cuts at the last dot in the whole path, so "out/db1/unload_script.bat" becomes
		// "out/db1/unload_script.sh".
		String destinationPath = m_filePath.substring(0, m_filePath.lastIndexOf(".")) + ".sh"; //$NON-NLS-1$ //$NON-NLS-2$
		stripCR(sourcePath, destinationPath);
	}
	
	/**
	 * Copies the batch file line by line, writing "\n" endings; readLine drops the original
	 * terminators, which removes any carriage returns. Each line is rewritten for bash before it
	 * is written. Any existing destination file is deleted first. A missing source is logged and
	 * nothing is written.
	 */
	private void stripCR(String inName, String outName) {
		boolean exceptionOccurred = false;
		
		try {			
			String encoding = Ide.getEnvironOptions().getEncoding();
			
			File f1 = new File(inName);
			File f2 = new File(outName);
			String sCurrentLine = ""; //$NON-NLS-1$
			BufferedReader reader = null;
			BufferedWriter writer = null;
			try {
				if (f1.exists()) {
					if(f2.exists()) 
						f2.delete();
					if (encoding != null) {
						reader = new BufferedReader(new InputStreamReader(new FileInputStream(f1), encoding));
						writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f2), encoding));
					}
					else {
						reader = new BufferedReader(new FileReader(f1));
						writer = new BufferedWriter(new FileWriter(f2));
					}
					
					writer.append("#!/bin/bash" + "\n" + "\n");  //$NON-NLS-1$//$NON-NLS-2$
					while ((sCurrentLine = reader.readLine()) != null) {
						// The regex "\\\\" matches one backslash, so "dir\sub" becomes "dir/sub".
						sCurrentLine = sCurrentLine.replaceAll("\\\\","/"); //$NON-NLS-1$ //$NON-NLS-2$
						sCurrentLine = sCurrentLine.replaceAll(" & "," && ");  //$NON-NLS-1$//$NON-NLS-2$
						
						// Uses indexOf > 0, so a line whose only '%' is its first character is
						// left unchanged. Otherwise every '%' becomes '$', turning "call x.bat %1"
						// into "call x.bat $1".
						if(sCurrentLine.indexOf('%') > 0) {
							char[] carray = sCurrentLine.toCharArray();
							for(int i=0; i<carray.length; i++) {
								if(carray[i] == '%') {
									carray[i] = '$';
								}
							}
							sCurrentLine = new String(carray);
						}
						
						// Only lines that start with "mkdir " after trimming qualify, but replace
						// changes every "mkdir " in that line.
						if(sCurrentLine.trim().indexOf("mkdir ") == 0) { //$NON-NLS-1$
							sCurrentLine = sCurrentLine.replace("mkdir ", "mkdir -p ");  //$NON-NLS-1$//$NON-NLS-2$
						}
						
						writer.append(sCurrentLine + "\n");  //$NON-NLS-1$
					}
				}
				else {
					m_logger.log(Level.SEVERE, Messages.getString("Offline3rdPartyPrintStream.3")); //$NON-NLS-1$
					// The finally block still runs, and because exceptionOccurred is false the
					// second SEVERE message is not logged.
					return;
				}
			} catch (FileNotFoundException e) {
				exceptionOccurred = true;
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			} catch (IOException e) {
				exceptionOccurred = true;
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			} finally {
				// Each flush and close has its own try, so a failure in one does not skip the
				// others.
				try {
					if(writer!=null){
						writer.flush();
					}
				} catch (IOException e) {
					exceptionOccurred = true;
					Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
				}
				try {
					if(writer!=null){
						writer.close();
					}
				} catch (IOException e) {
					exceptionOccurred = true;
					Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
				}
				try {
					if(reader!=null){
						reader.close();
					}
				} catch (IOException e) {
					exceptionOccurred = true;
					Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
				}
			}
			
		} catch (Exception e) {
			exceptionOccurred = true;
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
		
		// One summary message covers every failure recorded above.
		if(exceptionOccurred) {
			m_logger.log(Level.SEVERE, Messages.getString("Offline3rdPartyPrintStream.4")); //$NON-NLS-1$
		}
	}

	/*
	 * (non-Javadoc)
	 * @see oracle.dbtools.migration.datamove.offline.OfflineDatamovePrintStream#startDatabase()
	 */
	@Override
	public void startDatabase() {
		try {
			String encoding = Ide.getEnvironOptions().getEncoding();
			m_filePath = getWriteDir() + File.separator + "unload_script.bat"; //$NON-NLS-1$
			// Either constructor creates or truncates the file. If the file cannot be opened or
			// the charset is unknown, the error is logged and scriptFile stays null.
			scriptFile = encoding==null ? new PrintWriter(m_filePath) : new PrintWriter(m_filePath, encoding);
		} catch (FileNotFoundException e) {
			m_logger.log(Level.SEVERE, Messages.getString("Offline3rdPartyPrintStream.6"), new Object[] { m_filePath, e.getMessage() }); //$NON-NLS-1$
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		} catch (UnsupportedEncodingException e) {
			m_logger.log(Level.SEVERE, Messages.getString("Offline3rdPartyPrintStream.7"), new Object[] { m_filePath, e.getMessage() }); //$NON-NLS-1$
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
	}
		
	@Override
	public void finished() {
	}
	
	/**
	 * Writes unload_script.bat and unload_script.sh directly in writeDir, overwriting any existing
	 * files, with one call per subdirectory. Any exception ends the method without logging, and
	 * the finally block still closes both writers.
	 */
	void buildCallerScript() {
		String dirPath = writeDir;
		File dirFile = new File(dirPath);
		File[] dirList = null;
		PrintWriter genWriter1 = null;
		PrintWriter genWriter2 = null;
		
		try {
			// dirList stays null if writeDir is not a directory, so only the argument check and
			// error section are written.
			if(dirFile.isDirectory()) dirList = dirFile.listFiles();
			genWriter1 = new PrintWriter(dirPath + File.separator + "unload_script.bat"); //$NON-NLS-1$
			genWriter2 = new PrintWriter(dirPath + File.separator + "unload_script.sh"); //$NON-NLS-1$
			genWriter2.println("#!/bin/bash" + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
			
			// if the script is not fed enough arguments, basically if we don't have what we need for logging in, error out
			checkScriptArgs(genWriter1, true, 2);
			checkScriptArgs(genWriter2, false, 2);
			
			if(dirList!=null) {
				for(int i=0; i<dirList.length; i++) {
					if(dirList[i].isDirectory()) {
						// For a subdirectory db1 the lines are "pushd db1 & call unload_script.bat
						// %1 %2 %3 & popd" and "pushd db1 && sh unload_script.sh $@ && popd".
						genWriter1.println("pushd " + dirList[i].getName() + " & " + "call unload_script.bat %1 %2 %3" + " & popd"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						genWriter2.println("pushd " + dirList[i].getName() + " && " + "sh unload_script.sh $@" + " && popd"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					}
				}
			}
			// target of the argument check above
			argErrorSection(genWriter1, true);
			argErrorSection(genWriter2, false);
		}
		catch(Exception e) {
			return;
		}
		finally {
			if(genWriter1 != null) {
				genWriter1.flush();
				genWriter1.close();
			}
			if(genWriter2 != null) {
				genWriter2.flush();
				genWriter2.close();
			}
		}
	}
	
	/**
	 * line is the number of required arguments. With 2 the batch form writes IF tests for "%1" and
	 * "%2" that jump to INPUT_ERROR, and the bash form writes one "$# -lt 2" test that prints
	 * usage and exits with status 1.
	 */
	private void checkScriptArgs(PrintWriter writer, boolean windows, int line) {
		if (windows) {
			for (int i = 0; i < line; i++) {
				writer.println("IF \"" + "%" + (i + 1) + "\"" + "==" + "\"\" goto INPUT_ERROR"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
		} else {
			writer.println("if [[ $# -lt " + line + " ]]; then"); //$NON-NLS-1$ //$NON-NLS-2$
			writer.println("   echo \"Usage: sh unload_script.sh <server> <user> <password>\""); //$NON-NLS-1$
			writer.println("   exit 1;"); //$NON-NLS-1$
			writer.println("fi"); //$NON-NLS-1$
		}
	}
	
	/**
	 * Only the batch form needs this: "goto EXIT" skips the INPUT_ERROR label on the normal path.
	 * The bash check exits inline.
	 */
	private void argErrorSection(PrintWriter writer, boolean windows) {
		if (windows) {
			writer.println("goto EXIT"); //$NON-NLS-1$
			writer.println(":INPUT_ERROR"); //$NON-NLS-1$
			writer.println("   echo Usage: unload_script.bat [server] [user] [password]"); //$NON-NLS-1$
			writer.println(":EXIT"); //$NON-NLS-1$
		}
	}
	
	/**
	 * Returns null until startDatabase has run.
	 */
	public String getFilePathAndName() {
		return this.m_filePath;
	}
	
	public String getDirectoryPath() {
		return this.getWriteDir();
	}
}
