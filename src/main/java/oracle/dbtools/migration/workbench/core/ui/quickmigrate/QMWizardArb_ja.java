/*
 * Japanese array resource bundle for the quick migrate wizard. It holds the wizard title, the
 * wizard image path and six step names, each looked up by its position in contents.
 */
package oracle.dbtools.migration.workbench.core.ui.quickmigrate;

import oracle.ide.util.ArrayResourceBundle;

public final class QMWizardArb_ja extends ArrayResourceBundle  {
	
    /**
     * Each constant is an index into contents, so the entries must stay in this order. For
     * example, MAIN_TITLE is index 0 and STEP6 is index 7, the eighth and last entry.
     */
    public static final int MAIN_TITLE = 0;
    public static final int WIZ_IMAGE = 1;

    public static final int STEP1 = 2;
    public static final int STEP2 = 3;
    public static final int STEP3 = 4;
    public static final int STEP4 = 5;
    public static final int STEP5 = 6;
    public static final int STEP6 = 7;
              

      
    protected Object[] getContents() {
        return contents;
    }

    private static final Object[] contents =
        { 
            "クイック移行ウィザード",                                                	// MAIN_TITLE
            "/oracle/dbtools/raptor/images/db.png",	            // WIZ_IMAGE   
            
            "ソース接続",                             // STEP1
            "ターゲット接続",                                           // STEP2
            "リポジトリ選択",                                           // STEP3
            
            "移行準備チェック",                                         // STEP4
            "移行タイプ",                                           // STEP5
            "サマリー",                                              // STEP6
          };
    

    
    

}
