/*
 * Holds an original persistable object and the objects derived from it during conversion, kept in
 * the order they were added. It also holds a flag for preserving that order, which is false until
 * setMaintainOrder changes it.
 */
package oracle.dbtools.migration.convert;

import java.util.ArrayList;

import oracle.dbtools.metadata.persistence.PersistableObject;

public class ConvertResultImpl implements ConvertResult{
	
	
	private PersistableObject m_originalObject;
	private ArrayList<PersistableObject> m_newObjects;
	private boolean m_preserveGenerationOrder;
	


	public ConvertResultImpl (PersistableObject originalObject)
	{
		m_originalObject = originalObject;
		
		//Default to false, can be changed with setMaintainOrder
		m_preserveGenerationOrder = false;
	}
	public void addNewDerivedObject(PersistableObject obj)
	{
		// The list is created on the first add only.
		if (m_newObjects == null)
			m_newObjects = new ArrayList<PersistableObject>();
		m_newObjects.add(obj);
	}
	@Override
	public PersistableObject getOriginal() {
		
		return m_originalObject;
	}

	@Override
	public PersistableObject[] getDerivedObjects() {
		// With no added objects this returns null rather than an empty array; otherwise each call
		// returns a new array.
		if (m_newObjects == null)
			return null;
		return m_newObjects.toArray(new PersistableObject[m_newObjects.size()]);
	}
	
	public void setMaintainOrder(boolean v){
		m_preserveGenerationOrder = v;
	}
	public boolean maintainOrder(){
		return  m_preserveGenerationOrder;
	}


}
