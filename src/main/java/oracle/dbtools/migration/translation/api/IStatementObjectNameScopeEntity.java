package oracle.dbtools.migration.translation.api;

/**
 * An object named in a statement, with its alias, and whether it is a source or a target object.
 */
public interface IStatementObjectNameScopeEntity {
    String getObjectType();

    String getObjectName();

    String getAlias();

    /**
     * False means the object is a target object rather than a source.
     */
    boolean isSource();
}
