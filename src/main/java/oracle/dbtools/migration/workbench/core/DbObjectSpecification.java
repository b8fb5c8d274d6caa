/*
 * Models a tree of database object specifications, each with a type, a name, a flag asking for
 * creation and a flag recording it. Children are kept in a Hashtable of lists under caller-chosen
 * keys, while the parent is a separate owner reference. addDbObjectSpecification does not set that
 * reference, so callers must pass the owner to the constructor or setter. Both queries climb the
 * owner chain to the root and then walk the whole tree breadth first, so they answer for the
 * entire tree, not just the subtree below this node.
 */
package oracle.dbtools.migration.workbench.core;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/*
 * A tree in which each node owns a list of descendants and a type
 */
public class DbObjectSpecification {

    private String _type = null;
    private String _name = null;

    /**
     * Created on the first add and null until then, which getSubDbObjectSpecifications treats as
     * no children.
     */
    private Hashtable<String, ArrayList<DbObjectSpecification>> _links = null;

    private boolean _createMe;
    private boolean _created;

    private DbObjectSpecification _ownerDbObjectSpecification = null;

    public DbObjectSpecification() {
    }

    /**
     * A new specification always starts with created set to false.
     */
    public DbObjectSpecification(String objectType, String name, boolean createObject,
                                 DbObjectSpecification owner) {
        setType(objectType);
        setName(name);
        setCreateMe(createObject);
        setCreated(false);
        setOwnerDbObjectSpecification(owner);
    }

    /**
     * Appends to the list for the given key, creating that list on first use. The key need not
     * equal the child's own type, and adding the same child twice stores it twice.
     */
    public void addDbObjectSpecification(String type, DbObjectSpecification object) {
        if (_links == null) {
            _links = new Hashtable<String, ArrayList<DbObjectSpecification>>();
        }

        ArrayList<DbObjectSpecification> list;

        if (_links.containsKey(type)) {
            list = (ArrayList<DbObjectSpecification>)_links.get(type);
        } else {
            list = new ArrayList<DbObjectSpecification>();
            _links.put(type, list);
        }

        list.add(object);
    }

    /**
     * Returns the distinct types of every node reachable from the root, root included. The walk
     * needs an acyclic tree, since a cycle through owners or links would never end.
     */
    public Set<String> getObjectTypes() {
        Set<String> retVal = new HashSet<String>();
        // begining queue for work
        ArrayList<DbObjectSpecification> queue = new ArrayList<DbObjectSpecification>();
        ArrayList<DbObjectSpecification> nodes = new ArrayList<DbObjectSpecification>();
        DbObjectSpecification s = this;
        // find the root node
        while (s.getOwnerDbObjectSpecification() != null) {
            s = s.getOwnerDbObjectSpecification();

        }
        // error condition could not find a root node
        if (s == null) {

            return retVal;
        } else {
            queue.add(s);
        }
        // lets track as we are walking the list :-)

        while (queue.size() != 0) {
            // Removing from the front gives first-in, first-out order, so nodes are visited level
            // by level. Example: root A with children B and C, where B has child D, is visited A,
            // then B and C in Hashtable enumeration order, then D.
            DbObjectSpecification node = queue.remove(0);
            for (DbObjectSpecification linked_s : node.getSubDbObjectSpecifications()) {
                queue.add(linked_s);
            }
            nodes.add(node);
            retVal.add(node.getType());
        }
        return retVal;
    }

    /**
     * Matches each node's own type, not the key it was stored under. Every reachable node needs a
     * non-null type or equals throws, and a child added twice is returned twice.
     */
    public ArrayList<DbObjectSpecification> getObjectsForType(String type) {

        // begining queue for work
        ArrayList<DbObjectSpecification> queue = new ArrayList<DbObjectSpecification>();
        ArrayList<DbObjectSpecification> nodes = new ArrayList<DbObjectSpecification>();
        ArrayList<DbObjectSpecification> retVal = new ArrayList<DbObjectSpecification>();
        DbObjectSpecification s = this;
        // find the root node
        while (s.getOwnerDbObjectSpecification() != null) {
            s = s.getOwnerDbObjectSpecification();

        }
        // error condition could not find a root node
        if (s == null) {

            return retVal;
        } else {
            queue.add(s);
        }
        // lets track as we are walking the list :-)

        while (queue.size() != 0) {
            DbObjectSpecification node = queue.remove(0);
            for (DbObjectSpecification linked_s : node.getSubDbObjectSpecifications()) {
                queue.add(linked_s);
            }
            nodes.add(node);
            if (node.getType().equals(type)) {
                retVal.add(node);
            }
        }
        return retVal;
    }

    /**
     * Flattens all link lists into a new list whose order across keys follows the Hashtable
     * enumeration and is not fixed. Changing the returned list does not change the node.
     */
    public ArrayList<DbObjectSpecification> getSubDbObjectSpecifications() {
        if (getLinks() == null)
            return (new ArrayList<DbObjectSpecification>());
        else {
            Enumeration it = getLinks().elements();
            ArrayList<DbObjectSpecification> res = new ArrayList<DbObjectSpecification>();
            while (it.hasMoreElements()) {
                for (DbObjectSpecification s :
                     (ArrayList<DbObjectSpecification>)it.nextElement()) {
                    res.add(s);
                }
            }
            return res;
        }
    }


    public DbObjectSpecification getOwnerDbObjectSpecification() {
        return _ownerDbObjectSpecification;
    }

    public void setOwnerDbObjectSpecification(DbObjectSpecification ownerDbObjectSpecification) {
        this._ownerDbObjectSpecification = ownerDbObjectSpecification;
    }


    public boolean isCreated() {
        return _created;
    }

    public void setCreated(boolean created) {
        this._created = created;
    }

    public boolean isCreateMe() {
        return _createMe;
    }

    public void setCreateMe(boolean createMe) {
        this._createMe = createMe;
    }


    public Hashtable<String, ArrayList<DbObjectSpecification>> getLinks() {
        return _links;
    }

    public void setLinks(Hashtable<String, ArrayList<DbObjectSpecification>> links) {
        this._links = links;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        this._type = type;
    }
}
