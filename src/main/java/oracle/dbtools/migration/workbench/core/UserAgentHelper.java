/*
 * Turns a bit mask of source-database platforms into readable names. Each platform version owns
 * one bit constant, and dumpCode tests them in turn. The string overload takes the mask as decimal
 * text, with or without the WORKBENCH_SIG prefix.
 */
package oracle.dbtools.migration.workbench.core;

import java.util.ArrayList;

/**
 * A helper class to decode workbench platform codes into platform names.
 */
public class UserAgentHelper {
	public static final String WORKBENCH_SIG = "MWB_";
	
	public static final int MYSQL_3           = 1 << 0;
	public static final int MYSQL_4           = 1 << 1;
	public static final int MYSQL_5           = 1 << 2;
	
	public static final int SQLSERVER_7       = 1 << 4;
	public static final int SQLSERVER_2000    = 1 << 5;
	public static final int SQLSERVER_2005    = 1 << 6;
	public static final int SQLSERVER_2008    = 1 << 7;
	
	public static final int MSACCESS          = 1 << 9;
	
	public static final int DB2_8             = 1 << 10;
	public static final int DB2_9             = 1 << 11;
	
	public static final int TERADATA_12       = 1 << 12;
	public static final int TERADATA_13       = 1 << 13;

	public static final int SYBASE_12         = 1 << 14;
	public static final int SYBASE_15         = 1 << 15;
	
	/**
	 * Names come out in the order of the if-chain, not in bit order, so Sybase comes before
	 * Teradata. For example, 36 = 4 + 32 sets MYSQL_5 and SQLSERVER_2000 and yields ["MySQL 5",
	 * "SQL Server 2000"], and 0 yields an empty array. The DB2 bits have no test here and add no
	 * name.
	 */
	public static String[] dumpCode(int code) {
		ArrayList names = new ArrayList();
		if ((code & MYSQL_3) != 0)
			names.add("MySQL 3");
		if ((code & MYSQL_4) != 0)
			names.add("MySQL 4");
		if ((code & MYSQL_5) != 0)
			names.add("MySQL 5");
		if ((code & SQLSERVER_7) != 0)
			names.add("SQL Server 7");
		if ((code & SQLSERVER_2000) != 0)
			names.add("SQL Server 2000");
		if ((code & SQLSERVER_2005) != 0)
			names.add("SQL Server 2005");
		if ((code & SQLSERVER_2008) != 0)
			names.add("SQL Server 2008");
		if ((code & MSACCESS) != 0)
			names.add("MS Access");
		if ((code & SYBASE_12) != 0)
			names.add("Sybase 12");
		if ((code & SYBASE_15) != 0)
			names.add("Sybase 15");
		if ((code & TERADATA_12) != 0)
			names.add("Teradata 12");
		if ((code & TERADATA_13) != 0)
			names.add("Teradata 13");
		
		return (String[])names.toArray(new String[names.size()]);
	}
	
	public static void dumpCode(String code) {
		// strip off the MWB_ signature first
		if (code.startsWith(WORKBENCH_SIG))
			code = code.substring(WORKBENCH_SIG.length());
		
		// "MWB_36" becomes "36" and decodes as 36, while "36" without the prefix gives the same
		// result. Non-numeric text makes Integer.valueOf throw NumberFormatException.
		dumpCode(Integer.valueOf(code).intValue());
	}
}
