/*
 * Parameter object attached to a LogRecord to tie the message to a source object, a phase label,
 * an optional line and column, extra arguments and nested child records. MigrationFileHandler
 * looks for exactly one LogInfo among a record's parameters and writes its child records inside
 * the parent record.
 */
package oracle.dbtools.migration.workbench.core.logging;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.LogRecord;

import oracle.dbtools.metadata.persistence.PersistableObject;

public class LogInfo {
    private Object _sourceObject = null;
    private String _strPhase;
    private List<Object> _argumentList;
    private List<LogRecord> _childRecordsList;
    /**
     * -1 means no position is known; the constructors that take only a phase keep both values at
     * -1.
     */
    private int _lineNo = -1;
    private int _colNo = -1;
    
    public LogInfo(String phase) {
        this(null, phase, -1, -1);
    }    
    public LogInfo(Object sourceObject, String phase) {
       this(sourceObject,phase, -1, -1);
    }
    public LogInfo(Object sourceObject, int lineNo, int colNo) {
       this(sourceObject, "", lineNo, colNo);
    }
    public LogInfo(Object sourceObject, String phase, int lineNo,
    int colNo) {
        super();
        _lineNo = lineNo;
        _colNo = colNo;
        _sourceObject = sourceObject;
        _strPhase = phase;
        _argumentList = new ArrayList<Object>();
        _childRecordsList = new ArrayList<LogRecord>();
    }

    /**
     * A PersistableObject source prints as name, type and key separated by commas; any other
     * source uses its own toString. The phase is appended with no separator, so source "T1" with
     * phase "Capture" gives "T1Capture". When there is no source, Object's default text is
     * returned.
     */
    public String toString() {
		if(_sourceObject != null){
	        StringBuffer string = new StringBuffer();
	    	if (_sourceObject instanceof PersistableObject)
	    	{
	            PersistableObject obj = (PersistableObject)_sourceObject;
	    		string.append(obj.getObjectName()).append(", ").append(obj.getObjectType()).append(", ").append(obj.getKey()) ;
	    			
	    	} else {
				
	    		string.append(_sourceObject.toString()) ;
	    	}
	    	if (_strPhase != null) string.append(_strPhase) ;
	    		
	    	return string.toString() ; 
		}else{
			return super.toString();
		}
    }

    public int getColNo(){
        return _colNo;
    }
    
    public int getLineNo(){
        return _lineNo;
    }
    public Object getSourceObject() {
        return _sourceObject;
    }

    public void addSupplementaryInfo(Object obj) {
        
        _argumentList.add(obj);
    }

    public List<Object> getSupplementaryInfo() {
        return _argumentList;
    }
    public void addChild(LogRecord record){
        _childRecordsList.add(record);
    }
    public List<LogRecord> getChildRecords(){
        return _childRecordsList;
    }
    public boolean hasChildren(){
        return _childRecordsList.size() > 0;
    }
    public String getSourceDisplayString(){
    	return _strPhase ;
    }
}
