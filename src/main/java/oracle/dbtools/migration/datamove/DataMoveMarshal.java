package oracle.dbtools.migration.datamove;

/**
 * Interface that provides Data Move specific features
 */
public interface DataMoveMarshal {
    /**
     * Get a reference to the DataMoveDescriptor
     */
    public DataMoveDescriptor getDescriptor();
}
