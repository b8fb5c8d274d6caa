package oracle.dbtools.migration.workbench.core.repository;

/**
 * Deletes the selected converted models; a converted model is deleted as a captured one is.
 */
public class DeleteConvertedConnection extends DeleteCapturedConnection {
}
