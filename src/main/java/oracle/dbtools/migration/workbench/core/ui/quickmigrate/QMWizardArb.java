/*
 * Static access to the wizard's resource bundle. The string constants name entries in the bundle,
 * and each static method delegates its lookup to one private instance built from the bundle name
 * and this class's class loader. Callers such as the project page pass a constant to getString to
 * get localized labels, messages and step titles.
 */
package oracle.dbtools.migration.workbench.core.ui.quickmigrate;

import java.awt.Image;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

 /**
  * Each constant's value equals its own name, so the field name is exactly the bundle key; a
  * renamed value must be renamed in the bundle too.
  */
 public class  QMWizardArb  extends MessagesBase
{
    public static final String ProjectNameLabel = "ProjectNameLabel";
    public static final String PrivilegeWarning = "PrivilegeWarning";
    public static final String InvalidOutputDir = "InvalidOutputDir";
    public static final String ChooseConnection = "ChooseConnection";
    public static final String SourceSelector_NoPluginFound = "SourceSelector_NoPluginFound";
    public static final String GenDir2 = "GenDir2";
    public static final String Trunc = "Trunc";
    /**
     * The STEP keys supply step titles; the project page adds and removes its commit page using
     * the STEP2 text, so that entry's text identifies the page.
     */
    public static final String STEP9 = "STEP9";
    public static final String ProceedToSummaryLabel = "ProceedToSummaryLabel";
    public static final String STEP8 = "STEP8";
    public static final String STEP7 = "STEP7";
    public static final String TruncateRepos = "TruncateRepos";
    public static final String STEP6 = "STEP6";
    public static final String DataMove = "DataMove";
    public static final String STEP5 = "STEP5";
    public static final String STEP4 = "STEP4";
    public static final String MoveDataOfflineOverview = "MoveDataOfflineOverview";
    public static final String STEP3 = "STEP3";
    public static final String DriverNotAvailable = "DriverNotAvailable";
    public static final String STEP2 = "STEP2";
    public static final String TargetDBSelectionOnlineOverview = "TargetDBSelectionOnlineOverview";
    public static final String STEP1 = "STEP1";
    public static final String STEP0 = "STEP0";
    public static final String DTMapCustomized = "DTMapCustomized";
    public static final String CapturePageOverview = "CapturePageOverview";
    public static final String OfflineFile = "OfflineFile";
    public static final String AvailableDB = "AvailableDB";
    public static final String Skip = "Skip";
    public static final String MovingData = "MovingData";
    public static final String DropDB = "DropDB";
    public static final String ScriptGenerationOverview = "ScriptGenerationOverview";
    public static final String Yes = "Yes";
    public static final String RepoConnBad = "RepoConnBad";
    public static final String GenDir = "GenDir";
    public static final String OnlineCapture = "OnlineCapture";
    public static final String IdColTranslation = "IdColTranslation";
    public static final String ScriptDir = "ScriptDir";
    public static final String SourceConnection = "SourceConnection";
    public static final String ProjectOutDirLabel = "ProjectOutDirLabel";
    public static final String ScriptGenMode = "ScriptGenMode";
    public static final String OfflineDSD = "OfflineDSD";
    public static final String ConvertOption = "ConvertOption";
    public static final String SelectedDB = "SelectedDB";
    public static final String CaptureControlFileInvalid = "CaptureControlFileInvalid";
    public static final String DataMoveOption = "DataMoveOption";
    public static final String SourceDBSelectionOverviewOn = "SourceDBSelectionOverviewOn";
    public static final String MoveTarget = "MoveTarget";
    public static final String InvalidTgtConnection = "InvalidTgtConnection";
    public static final String CaptDbNode = "CaptDbNode";
    public static final String TargetConnection = "TargetConnection";
    public static final String Introduction = "Introduction";    
    public static final String RepoConnName = "RepoConnName";
    public static final String ProjectOverview = "ProjectOverview";
    public static final String AccessMigrOverview = "AccessMigrOverview";
    public static final String AdvanceOptions = "AdvanceOptions";
    public static final String EmptyDbList = "EmptyDbList";
    public static final String ColumnDefaultTrans = "ColumnDefaultTrans";
    public static final String PlatformTrans = "PlatformTrans";
    public static final String DataTypeTransform = "DataTypeTransform";
    public static final String GoToSummary = "GoToSummary";
    public static final String SupportedPlatforms = "SupportedPlatforms";
    public static final String ProjectDescriptionLabel = "ProjectDescriptionLabel";
    public static final String Project = "Project";
    public static final String TranslatorOptions = "TranslatorOptions";
    public static final String ObjectNaming = "ObjectNaming";
    public static final String RepoOverview = "RepoOverview";
    public static final String ChooseFile = "ChooseFile";
    public static final String TruncData = "TruncData";
    public static final String ChooseDir = "ChooseDir";
    public static final String BuildingCM = "BuildingCM";
    public static final String CheckForUpdate = "CheckForUpdate";
    public static final String MoveSource = "MoveSource";
    public static final String IdentMapCustomized = "IdentMapCustomized";
    public static final String Translating = "Translating";
    public static final String DatatypeMapping = "DatatypeMapping";
    public static final String ConvertOverview = "ConvertOverview";
    public static final String CreateProj = "CreateProj";
    public static final String TranslationOption = "TranslationOption";
    public static final String Actions = "Actions";
    public static final String InvalidProjectName = "InvalidProjectName";
    public static final String No = "No";
    public static final String Repository = "Repository";        
    public static final String Mode = "Mode";
    public static final String ProjectNamePanel_projectNameLabel = "ProjectNamePanel_projectNameLabel";
    public static final String NoInfomationAvailable = "NoInfomationAvailable";
    public static final String IdentifierOptions = "IdentifierOptions";
    public static final String OfflineCapture = "OfflineCapture";
    public static final String ScriptGenOption = "ScriptGenOption";
    public static final String AccessExtension = "AccessExtension";
    public static final String AddPlatform = "AddPlatform";
    public static final String MAIN_TITLE = "MAIN_TITLE";
    public static final String Browse = "Browse";
    public static final String DirInvalid = "DirInvalid";
    public static final String InvalidSrcConnection = "InvalidSrcConnection";
    public static final String InvalidSelDBList = "InvalidSelDBList";
    public static final String MoveDataOnlineOverview = "MoveDataOnlineOverview";
    public static final String WIZ_IMAGE = "WIZ_IMAGE";
    public static final String TransformId = "TransformId";
    public static final String TargetDBSelectionOfflineOverview = "TargetDBSelectionOfflineOverview";
    public static final String CreateRepo = "CreateRepo";
    public static final String OcpExtension = "OcpExtension";
    public static final String Capturing = "Capturing";
    public static final String Generated = "Generated";
    public static final String DMGenMode = "DMGenMode";
    public static final String Generating = "Generating";
    public static final String SourceDBSelectionOverviewOff = "SourceDBSelectionOverviewOff";

  /**
   * Private, so INSTANCE is the only object; the class loader passed is the one that loaded this
   * class, which is where the bundle is looked up.
   */
  private QMWizardArb() {
    super(BUNDLE_NAME, QMWizardArb.class.getClassLoader());
  }

  /**
   * Main lookup used throughout the wizard pages; returns the localized text for a key constant.
   */
  public static String getString(String key) {
    return INSTANCE.getStringImpl(key);
  }

  /**
   * Same result as getString, under a shorter name.
   */
  public static String get(String key) {
    return getString(key);
  }

  public static Image getImage(String key) {
    return INSTANCE.getImageImpl(key);
  }
    
  /**
   * Fills the key's message pattern with the given arguments; the caller must pass them in the
   * order the pattern's placeholders expect.
   */
  public static String format(String key, Object... args)
  {
    return INSTANCE.formatImpl(key, args);
  }

  public static Icon getIcon(String key) {
    return INSTANCE.getIconImpl(key);
  }  

  /**
   * Reads the key's entry as an Integer through the base class.
   */
  public static Integer getInteger(String key) {
    return INSTANCE.getIntegerImpl(key);
  }
   
  /**
   * A compile-time constant naming this class's own package and name, so the bundle is found next
   * to the class.
   */
  private static final String BUNDLE_NAME = "oracle.dbtools.migration.workbench.core.ui.quickmigrate.QMWizardArb";
  /**
   * Created during class initialization, so the first call to any static method loads the bundle;
   * BUNDLE_NAME is a constant, so it is already set when the constructor runs.
   */
  private static final QMWizardArb INSTANCE = new QMWizardArb();
}
