/*
 * Stores a table of per-data-type masks in the workbench preferences as one length-prefixed
 * string, and reads it back into a case-insensitive map. save encodes table rows into the string
 * that MigrationConfig keeps as its generic date mask, and loadValues decodes that string.
 * getMatchingRow keeps the decoded map in a shared static cache and loads it on first use. save
 * clears the cache, so the next lookup rereads the stored string.
 */
package oracle.dbtools.migration.workbench.core.preferences;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.TableModel;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.ide.config.Preferences;
import oracle.ide.panels.TraversableContext;
import oracle.javatools.data.PropertyStorage;

public class MaskUtil {

    /**
     * Cache of the last decoded mask map, shared by every caller. Null means getMatchingRow must
     * reload it from preferences. It is read and written only through the synchronized accessors
     * below.
     */
    private static Map<String,String[]> m_lastLoaded = null;
    
    public static synchronized Map<String, String[]> getLastLoaded() {
        return m_lastLoaded;
    }

    public static synchronized void setLastLoaded(Map<String, String[]> loaded) {
        m_lastLoaded = loaded;
    }
    
    /**
     * Returns the two mask values stored for the data type, or null when none is stored. The type
     * is lowercased to match the keys that save writes. A null datatype throws a
     * NullPointerException.
     */
    public static synchronized String[] getMatchingRow(String datatype) {
    	Map<String,String[]> curMasks = getLastLoaded();
		if(curMasks==null) {
			//retrieve from Preferences
    		curMasks = loadValues(Preferences.getPreferences());
    		setLastLoaded(curMasks);
		}
        return curMasks.get(datatype.toLowerCase());
    }
    
    /**
     * Load values from the preferences
     * 
     * @return map with each of the data type masks, keyed case-insensitively by data type
     */
    public static Map<String,String[]> loadValues(TraversableContext context) {
    	return loadValues(context.getPropertyStorage());
    }
    
    /**
     * Load values from the preferences
     * 
     * @return map with each of the data type masks, keyed case-insensitively by data type
     */
    public static Map<String,String[]> loadValues(PropertyStorage propertyStorage) {
    	// Keys compare ignoring case, so "DATE" and "date" share one entry and the later row's
    	// values replace the earlier ones.
    	Map<String,String[]> rowVector = new TreeMap<String,String[]>(new Comparator<String>() {

			@Override
			public int compare(String o1, String o2) {
				if(o1!=null)return o1.compareToIgnoreCase(o2);
				return o2!=null?o2.compareToIgnoreCase(o1):0;
			}});
    	
    	//retrieve from Preferences
    	MigrationConfig options = MigrationConfig.getInstance(propertyStorage);
        String masks = options.getGenericDateOfflineDateMask();
        if(masks==null)masks="";
        int pos = 0;

        try {
            // each row holds three length-prefixed values: "<length>:<value>", or "-1:" for null
            String curInfo = masks+":";
            
            // The extra trailing colon makes the loop stop exactly when pos reaches the end of the
            // stored text. For an empty string the loop never runs and an empty map is returned.
            // Example: "4:date5:DD-MM1:x" moves pos to 6, 13, then 16, which equals the padded
            // length minus one, giving the single row date -> {DD-MM, x}.
            while(pos!=curInfo.length()-1) {
            	String[] row = new String[]{"","",""};
            	for(int i=0;i<3;i++) {
            		int nextDelPos = curInfo.indexOf(':',pos);
            		// Values are cut by their stated length rather than by searching for the next
            		// colon, so a mask may itself contain colons.
            		int preDel = Integer.parseInt(curInfo.substring(pos, nextDelPos));
            		if(preDel==-1) {
            			row[i]=null;
            			pos=nextDelPos+1;
            		} else {
            			row[i]=curInfo.substring(nextDelPos+1,nextDelPos+1+preDel);
            			pos=nextDelPos+1+preDel;
            		}
            		
            	}
            	// The first value becomes the key, and the other two become the stored pair.
            	rowVector.put(row[0], new String[] {row[1],row[2]});
            	setLastLoaded(null);
            }


        } catch (Exception sfe) {
            // A malformed string ends parsing here, but rows decoded before the failure stay in
            // the returned map. The first stack frame is used as the log message.
            Logger.getLogger(MaskUtil.class.getName()).log(Level.WARNING, sfe.getStackTrace()[0].toString(), sfe);
        }
        return rowVector;
    }

    /**
     * Save the tablemodel to the preferences
     *
     * @param model the table of data type masks to save
     * @param context the context whose property storage receives the masks
     */
    public static void save(TableModel model, TraversableContext context) {
        DocumentBuilderFactory.newInstance();

        try {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < model.getRowCount(); i++) {
            	// Each cell is cast to String, so any other cell type throws, the exception is
            	// logged below, and nothing is stored.
            	String[] row = new String[] {(String) model.getValueAt(i, 0), (String) model.getValueAt(
                                                                                                        i, 1), (String) model.getValueAt(i, 2)};
            	// Rows with a blank data type are dropped. The type is lowercased so that stored
            	// keys are consistent.
            	if(row[0]==null||row[0].trim().length()==0)continue;
            	row[0]=row[0].toLowerCase();
            	// Writes the encoding that loadValues reads. For example, the row date, null, x
            	// becomes "4:date-1:1:x".
            	for(String col:row) {
            		if(col!=null) {
            			sb.append(col.length());
            			sb.append(":");
            			sb.append(col);
            		} else {
            			sb.append(-1);
            			sb.append(":");
            		}
            	}
            }

            
            MigrationConfig options = MigrationConfig.getInstance(context.getPropertyStorage());
            options.setGenericDateOfflineDateMask(sb.toString());
        	// Clearing the cache makes the next getMatchingRow decode the newly saved string.
        	setLastLoaded(null);

        } catch (Exception e) {
            Logger.getLogger(MaskUtil.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
    }
}
