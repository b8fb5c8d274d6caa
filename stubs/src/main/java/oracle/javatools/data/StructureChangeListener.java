// Stand-in for the IDE host API (oracle.javatools.data): listener told of HashStructure value changes.
package oracle.javatools.data;

public abstract class StructureChangeListener {
    public abstract void structureValuesChanged(StructureChangeEvent event);
}
