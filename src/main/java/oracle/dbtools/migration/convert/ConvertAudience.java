/*
 * Keeps an ordered list of convert event listeners and passes each fired event to them in the
 * order they were added.
 */
package oracle.dbtools.migration.convert;

import java.util.ArrayList;
import java.util.Iterator;

public class ConvertAudience {
	
	 private ArrayList<ConvertEventListener> m_listeners;
	

	
    public void fireListeners(ConvertEvent ce)
    {
    	Iterator<ConvertEventListener> iter = this.getListeners().iterator();
    	while (iter.hasNext()) {
    	
    		iter.next().raiseEvent(ce) ;
    	}
    }

    protected ArrayList<ConvertEventListener> getListeners()
    {
    	// The list is created on first use, so firing with no listeners simply iterates an empty
    	// list.
    	if (m_listeners == null)
    		m_listeners = new ArrayList<ConvertEventListener>();
        return m_listeners;
    }

    public void addListener(ConvertEventListener nel)
    {
       getListeners().add(nel);
    }

}
