package oracle.dbtools.migration.datamove.offline;

import java.io.File;
import java.util.ArrayList;

import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;

import org.antlr.stringtemplate.CommonGroupLoader;
import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;
import org.antlr.stringtemplate.language.AngleBracketTemplateLexer;

/**
 * Renders SQL*Loader control files and the platform scripts that run them, using the plugin's
 * template when it has one and otherwise the bundled "offlineCommands" group.
 */
public class OfflineSQLLoaderGenerator {
	
	private StringTemplateGroup templateGroup = null;
	
	public OfflineSQLLoaderGenerator () {

	}
			
	public boolean generateCtl (String sourceTableName, String targetTableName, MdColumn[] srcColumns, MdColumn[] targetColumns, String dataFile, OfflineSQLLoaderPrintStream ps, MigrationPlugin plugin) {
		StringTemplate loadCtlStatement = plugin.getLoadCtlStatementTemplate();
		if (loadCtlStatement==null){
			loadCtlStatement = this.getTemplateGroup().getInstanceOf("LoadCtlStatement"); //$NON-NLS-1$
		}
		try {
						
			loadCtlStatement.setAttribute("infile", dataFile); //$NON-NLS-1$
			loadCtlStatement.setAttribute("rowDelimiter", plugin.getDataMoveRowDelimiter()); //$NON-NLS-1$
			loadCtlStatement.setAttribute("table", targetTableName); //$NON-NLS-1$
			loadCtlStatement.setAttribute("fieldTerminator", plugin.getDataMoveColumnDelimiter()); //$NON-NLS-1$

			String[] colList = new String[targetColumns.length];
			for (int i = 0, n = targetColumns.length; i < n; i++) {
				// Columns are paired by index, so srcColumns must be at least as long as
				// targetColumns; a shorter array throws here and the method returns false.
				colList[i] = (formatCol(srcColumns[i], targetColumns[i], plugin));
			}
			loadCtlStatement.setAttribute("colList", colList); //$NON-NLS-1$
			// Sending the print stream the interpolated ctl, and a prefered name.
			String baseWriteDir = ps.getWriteDir();
			String controlFileDir = baseWriteDir+File.separator+"control"; //$NON-NLS-1$
			ps.setWriteDir(controlFileDir);
			ps.setWriteDir(baseWriteDir);
			ps.startTable(targetTableName);		
			ps.println(loadCtlStatement.toString());
			ps.endTable();
		
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	private StringTemplateGroup getTemplateGroup() {
		// Loaded once per instance on first use.
		if (templateGroup == null) {
			templateGroup = loadTemplates("oracle/dbtools/migration/datamove/offline/templates"); //$NON-NLS-1$
		}
		return templateGroup;
	}

	private static StringTemplateGroup loadTemplates(String path) {
		// Both registrations are static on StringTemplateGroup, so they apply to every group
		// loaded afterwards in the process.
		StringTemplateGroup.registerGroupLoader(new CommonGroupLoader(path,
				null));
		StringTemplateGroup.registerDefaultLexer(AngleBracketTemplateLexer.class);
		return StringTemplateGroup.loadGroup("offlineCommands");
	}

	/**
	 * Will replace the LOB column name with the synthetic name that
	 * goes from backfilling to the blob column.
	 * @param sourceColumn
	 * @param targetColumn
	 * @param plugin
	 * @return
	 */
	private String formatCol(MdColumn sourceColumn, MdColumn targetColumn, MigrationPlugin plugin) {
		String n=plugin.maybeQuoteSqlldrFieldReference(sourceColumn, targetColumn);

		String formatSQLLoaderColumn = plugin.formatSQLLoaderColumn(sourceColumn, targetColumn);
		// Now, handle the BLOB special case.
		if (plugin.usesClobToBlob() && MigrationAddin.getMigrationConfig().getGenerateClobToBlob() && targetColumn.getColumnType().toUpperCase().equals("BLOB")) { //$NON-NLS-1$
			// This replaces the quoted name, so a BLOB target at column order 3 gives
			// "SQLDEVELOPER_CLOB_3 " plus the plugin's field format.
			n = "SQLDEVELOPER_CLOB_"+targetColumn.getColumnOrder(); //$NON-NLS-1$
		}	
		return n+" "+formatSQLLoaderColumn ; //$NON-NLS-1$
	}
	
	/**
	 * Method generates a script file for Windows and Unix Platforms.
	 * @param dataFileNames 
	 * 
	 * @return
	 */
	public boolean generateScriptCtl(ArrayList<String> dataFileNames, OfflineSQLLoaderPrintStream ps, boolean forWin) {
			
		try {
			// Needed for both.
			setNLSHeader(ps, forWin);
			  
				 if (forWin){ 
					   for (String filename : dataFileNames){
					    	// Windows scripts take user and password as %1/%2, Unix ones as $1/$2;
					    	// "EMP" becomes "control=control\EMP.ctl log=log\EMP.log".
					    	ps.println("sqlldr %1/%2 control=control\\"+filename+".ctl "+ //$NON-NLS-1$ //$NON-NLS-2$
									"log=log\\"+filename+".log"); //$NON-NLS-1$ //$NON-NLS-2$
					   }
				 }
				 else
				 { 
					 
				     for (String filename : dataFileNames){
				    	ps.println( 
									"sqlldr $1/$2 control=control/"+filename+".ctl "+ //$NON-NLS-1$ //$NON-NLS-2$
									"log=log/"+filename+".log"); //$NON-NLS-1$ //$NON-NLS-2$
								
				     }
				
				 }
		} catch (Exception e) {
			return false;
		}
		
		// This is outside the try, so a failure here propagates instead of returning false.
		StringTemplate chkTemplate = this.getTemplateGroup().getInstanceOf("chkCommandLineArg"); //$NON-NLS-1$
		chkTemplate.setAttribute("platformWindows", forWin); //$NON-NLS-1$
		ps.println(chkTemplate.toString());

		return true;
	}
	
	/**
	 * This writes the header for the NLS related details. 
	 * @param ps
	 * @param platformWindows
	 */
	private void setNLSHeader(OfflineSQLLoaderPrintStream ps, boolean platformWindows) {
		
		StringTemplate oraHeaderInstance = this.getTemplateGroup().getInstanceOf("OracleHeader");   //$NON-NLS-1$
		oraHeaderInstance.setAttribute("platformWindows", platformWindows); //$NON-NLS-1$
		ps.println(oraHeaderInstance.toString());
	}

}
