/*
 * Lists the converted models of the migration repository: the superclass runs the query from
 * getModelListQuery, and executeImpl fills the list and then prints it.
 */
package oracle.dbtools.migration.convert;

import oracle.dbtools.migration.command_line.AbstractMigrationRepositoryModelListerCmd;
import oracle.dbtools.migration.command_line.CMDOut;
import oracle.dbtools.migration.command_line.MigrationDetails;

/**
 * Command to list converted models
 */
public class ListConvertedModelsCmd extends AbstractMigrationRepositoryModelListerCmd {

    public static final String CMDNAME = "lsconverted";
    /**
     * Rows with a non-null type are the converted models; ordering by creation time, then id, puts
     * the newest model last.
     */
    private static final String LSTMODELSQL = "select * from md_connections where type IS NOT NULL order by created_on, id";

    public ListConvertedModelsCmd(MigrationDetails details, CMDOut out, boolean isSilent) {
        super(CMDNAME, details, out, isSilent);
    }

    @Override
    public String getModelListQuery() {
        return LSTMODELSQL;
    }

    @Override
    protected void executeImpl() {
        list();
        printModelList();
    }

    public boolean hasSingleConvertedModel() {
        return getModelCount() == 1;
    }

    public Long getLatestConvertedModel() {
        return getModelIdForIndex(getModelCount());
    }
}
