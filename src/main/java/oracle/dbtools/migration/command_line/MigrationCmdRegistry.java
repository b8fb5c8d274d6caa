/*
 * Maps action names to command classes and builds command instances by reflection. Registration
 * keeps the first class given for a name and ignores null or blank names. Lookup is exact and
 * case-sensitive, and it returns null for an unknown name. Both methods synchronize on the class
 * around the shared static map.
 */
package oracle.dbtools.migration.command_line;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public final class MigrationCmdRegistry
{
  public static final synchronized MigrationCmd getMigrationCmd(String actionName, MigrationDetails details, CMDOut out, boolean isSilent)
    throws Exception
  {
    MigrationCmd cmd = null;
    
    Class<?>[] parms = { MigrationDetails.class, CMDOut.class, Boolean.TYPE };
    
    Object[] args = new Object[3];
    if (_cmdRegistry.get(actionName) != null)
    {
      // getConstructor throws when the class lacks a public (MigrationDetails, CMDOut, boolean)
      // constructor, and the exception goes to the caller.
      Constructor<? extends MigrationCmd> myconstructor = _cmdRegistry.get(actionName).getConstructor(parms);
      args[0] = details;
      args[1] = out;
      args[2] = Boolean.valueOf(isSilent);
      cmd = (MigrationCmd)myconstructor.newInstance(args);
    }
    return cmd;
  }
  
  public static final synchronized void registerMigrationCmd(String commandName, Class<? extends MigrationCmd> cmdClass)
  {
    if ((commandName != null) && (commandName.trim().length() > 0) && 
      (_cmdRegistry.get(commandName) == null)) {
      _cmdRegistry.put(commandName, cmdClass);
    }
  }
  
  private static final HashMap<String, Class<? extends MigrationCmd>> _cmdRegistry = new HashMap();
}
