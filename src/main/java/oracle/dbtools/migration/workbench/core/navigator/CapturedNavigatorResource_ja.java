/*
 * Japanese resource bundle for the captured-databases navigator. It maps the users label key to
 * Japanese text and maps the users folder and users icon keys to image resource paths.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import java.util.ListResourceBundle;

public  class CapturedNavigatorResource_ja extends ListResourceBundle {

	@Override
    public Object[][] getContents() {
		return contents;
    }
    
    static final Object[][] contents =
        { 
          {"USERS_LABEL","ユーザー"},
          {"USERS_FOLDER_ICON","/oracle/dbtools/raptor/images/schema_folder.png"},
          {"USERS_ICON","/oracle/dbtools/raptor/images/schema.png"}
          };
    
    /**
     * These constants must equal the keys in the first column of contents, or lookups through them
     * find no entry.
     */
    public static final String USERS_LABEL 	 		  = "USERS_LABEL";
	public static final String USERS_FOLDER_ICON = "USERS_FOLDER_ICON";
	public static final String USERS_ICON 	 	  = "USERS_ICON";

}
