// Stand-in for the IDE host API (oracle.javatools.data): anything holding a preferences tree.
package oracle.javatools.data;

public interface PropertyStorage {
    HashStructure getProperties();
}
