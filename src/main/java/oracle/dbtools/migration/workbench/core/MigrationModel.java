/*
 * Keeps a named collection of database objects grouped by the type string each one reports,
 * creating one set per type when the first object of that type arrives. Callers can read the
 * types, one type's objects, or a merged set.
 */
package oracle.dbtools.migration.workbench.core;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import oracle.javatools.db.DBObject;

public class MigrationModel
{
  private String _name;
  private Map <String, Set<DBObject>> _storedObjects;

  public MigrationModel(String modelName)
    {
      _storedObjects = new Hashtable<String, Set<DBObject>>();

      _name = modelName;
    }

  public void addDBObject(DBObject object)
    {
      String objectType = object.getType();
      Set<DBObject> objectsOfType;

      // A Hashtable rejects null keys, so an object whose getType() is null throws
      // NullPointerException here. An equal object added twice is kept once.
      if (_storedObjects.containsKey(objectType))
        objectsOfType = _storedObjects.get(objectType);
      else
        {
          objectsOfType = new HashSet<DBObject>();
          _storedObjects.put(objectType, objectsOfType);
        }

      objectsOfType.add(object);
    }

  public Set<String> getObjectTypes()
    {
      return _storedObjects.keySet();
    }

  public Set<DBObject> getDBObjects()
    {
      HashSet<DBObject> allObjects = new HashSet<DBObject>();

      for (String objectType : _storedObjects.keySet())
        {
          Set<DBObject> objects;

          objects = getDBObjectsForType(objectType);

          allObjects.addAll(objects);
        }

      return allObjects;
    }

  public String getName()
    {
      return _name;
    }

  public Set<DBObject> getDBObjectsForType(String objectType)
    {
      // An unknown type returns null, not an empty set.
      if (!_storedObjects.containsKey(objectType))
        return null;

      return _storedObjects.get(objectType);
    }
}
