/*
 * Prints command-line help text from a StringTemplate group named MigrationCmdHelp, which is
 * loaded from a classpath templates directory on every call. usages prints one template per
 * requested action, usage prints one named template, and help prints the general "help" template
 * followed by the registered action names from MigrationDetails.
 */
package oracle.dbtools.migration.command_line;

import org.antlr.stringtemplate.CommonGroupLoader;
import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;

public class MigrationCmdHelp
{
  public static final String HELP = "help";
  
  public static void usages(String[] actions, CMDOut out)
  {
    StringTemplateGroup mymp = getMigrCmdHelp();
    for (String action : actions) {
      try {
        // The lookup is only an existence check: if it throws, the action is reported as having no
        // help and is skipped.
        mymp.lookupTemplate(action);
      } catch (Exception ex) {
        out.printError("There is no help for \"" + action + "\"");
        continue;
      }
      print(action, mymp, out);
    }
  }
  
  public static void usage(String key, CMDOut out)
  {
    print(key, getMigrCmdHelp(), out);
  }
  
  public static void help(MigrationDetails migrationDetails, CMDOut out)
  {
    print(HELP, getMigrCmdHelp(), out);
    migrationDetails.printRegisteredActions();
  }
  
  private static StringTemplateGroup getMigrCmdHelp()
  {
    StringTemplateGroup.registerGroupLoader(new CommonGroupLoader("oracle/dbtools/migration/command_line/templates", null));
    return StringTemplateGroup.loadGroup("MigrationCmdHelp");
  }
  
  private static void print(String template, StringTemplateGroup mymp, CMDOut out)
  {
    StringTemplate st = mymp.getInstanceOf(template);
    out.printHelp(st.toString());
  }
}
